/*
 * Stores the FMC lossless address and size, the sum_vm flag and per-voie_mixage apertures in the
 * buffer mapper. Address, size and flag go to index 0.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFMCSetter;

public class ChunkFMCSetter
  implements IChunkFMCSetter
{
  private final IBufferMapper bufferMapper;

  public ChunkFMCSetter(IBufferMapper bufferMapper)
  {
    this.bufferMapper = bufferMapper;
  }

  public void set_staticParam_addr_fmc_lossless(int addr_fmc_lossless)
  {
    this.bufferMapper.setUnsignedValue("addr_fmc_lossless", 0, addr_fmc_lossless);
  }

  public void set_staticParam_size_fmc_lossless(int size_fmc_lossless)
  {
    this.bufferMapper.setUnsignedValue("size_fmc_lossless", 0, size_fmc_lossless);
  }

  public void set_staticParam_sum_vm(boolean sum_vm)
  {
    this.bufferMapper.setBoolean("sum_vm", 0, sum_vm);
  }

  public void set_dynamicParam_vm_aperture(int voie_mixage, int aperture)
  {
    // The aperture is written as given at the voie_mixage index, unlike sum_aperture in the PA
    // setter, which is reduced by one first.
    this.bufferMapper.setUnsignedValue("vm_aperture", voie_mixage, aperture);
  }
}
