/*
 * Counts and writes per-converter gain calibration values, held in the buffer mapper as numbered
 * fields. The zero-based converter index becomes a one-based name, while the value index goes into
 * the name exactly as given.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;

public class ChunkCalibrationConvSetter
  implements IChunkCalibrationConvSetter
{
  private final IBufferMapper bufferMapper;

  public ChunkCalibrationConvSetter(IBufferMapper bufferMapper)
  {
    this.bufferMapper = bufferMapper;
  }

  public int count_staticParam_conv_gain_values(int convIndex)
  {
    // For convIndex 0 the name passed is conv1_gain_value_\d*, so the count covers every numbered
    // gain field of that converter. It can serve as the bound for valueIndex in the setter below.
    return this.bufferMapper.countParam(String.format("conv%d_gain_value_\\d*", new Object[] { Integer.valueOf(convIndex + 1) }));
  }

  public void set_staticParam_conv_gain_value(int convIndex, int valueIndex, int gain_value_cv)
  {
    this.bufferMapper.setUnsignedValue(String.format("conv%d_gain_value_%d", new Object[] { Integer.valueOf(convIndex + 1), Integer.valueOf(valueIndex) }), 0, gain_value_cv);
  }
}
