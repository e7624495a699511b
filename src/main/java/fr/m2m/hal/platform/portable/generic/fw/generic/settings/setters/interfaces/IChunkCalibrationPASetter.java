package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Set values relative to the calibration of analog signal gain in the phase array block
 *
 */
public interface IChunkCalibrationPASetter {
    void set_staticParam_pa_gain_value(int gainIndex, int gain);

    /**
     * Count of gain values, the range of gainIndex in the setter.
     */
    int count_staticParam_pa_gain_values();
}
