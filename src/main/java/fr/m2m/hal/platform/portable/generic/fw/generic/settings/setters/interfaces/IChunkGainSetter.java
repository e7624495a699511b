/*
 * Declares per-slot dynamic setters for a DAC offset, a digital gain value and a separate gain
 * adjustment value.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkGainSetter {
  void set_dynamicParam_daca_offset(int slot, double offset_dac);

  void set_dynamicParam_dg_gain_value(int stateSlot, double gain);
  void set_dynamicParam_dg_gain_ajust_value(int stateSlot, double adjust);
}
