/*
 * Extends the gain setter with one extra value, a scale factor keyed by a TFM identifier.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkGainTFMSetter extends IChunkGainSetter {
  void set_dynamicParam_tfm_data_scale_factor(int tfm_id, double tfm_scale_factor);
}
