/*
 * Counts and writes the numbered pa_gain_value_N calibration fields. The value index is placed in
 * the field name unchanged, and each value is written at index 0.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;

public class ChunkCalibrationPASetter
  implements IChunkCalibrationPASetter
{
  private final IBufferMapper bufferMapper;

  public ChunkCalibrationPASetter(IBufferMapper bufferMapper)
  {
    this.bufferMapper = bufferMapper;
  }

  public int count_staticParam_pa_gain_values()
  {
    // The name carries a \d* suffix, so every numbered pa_gain_value field is counted. The result
    // gives the range of valueIndex accepted by the setter below.
    return this.bufferMapper.countParam("pa_gain_value_\\d*");
  }

  public void set_staticParam_pa_gain_value(int valueIndex, int gain_value_cv)
  {
    this.bufferMapper.setUnsignedValue(String.format("pa_gain_value_%d", new Object[] { Integer.valueOf(valueIndex) }), 0, gain_value_cv);
  }
}
