/*
 * Writes the lossless block selection flag into the buffer mapper at index 0. It is written as the
 * unsigned value 1 or 0 rather than through the mapper's setBoolean.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkBlockSelectSetter;

public class ChunkBlockSelectSetter
  implements IChunkBlockSelectSetter
{
  private final IBufferMapper bufferMapper;

  public ChunkBlockSelectSetter(IBufferMapper bufferMapper)
  {
    this.bufferMapper = bufferMapper;
  }

  public void set_staticParam_fb_lossless_block_select(boolean fb_lossless_block_select)
  {
    this.bufferMapper.setUnsignedValue("fb_lossless_block_select", 0, fb_lossless_block_select ? 1 : 0);
  }
}
