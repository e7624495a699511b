package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Set values relative to the calibration of analog signal gain in the converter block.
 *
 */
public interface IChunkCalibrationConvSetter {
  void set_staticParam_conv_gain_value(int i, int j, int gainValue);

  /**
   * Count of gain values under index i, matching the j of the setter.
   */
  int count_staticParam_conv_gain_values(int i);
}
