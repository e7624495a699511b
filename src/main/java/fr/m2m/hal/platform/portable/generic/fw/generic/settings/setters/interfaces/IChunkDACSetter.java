/*
 * Declares DAC setters: a per-slot offset, curve selection, enable and mode flags, and a method
 * that stores a curve given as separate time and gain arrays at an insert position.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkDACSetter {
    void set_dynamicParam_dacd_offset(int numDACd, double offset);

    void set_dac_curve(int insertPosition, double[] tab_dacd_times, double[] tab_dacd_gains);

    void set_dynamicParam_dacd_curve_id(int numDACd, int idCourbe);

    void set_dynamicParam_dacd_e(int stateSlot, boolean enable);

    void set_dynamicParam_dacd_mode(int stateSlot, boolean mode);
}
