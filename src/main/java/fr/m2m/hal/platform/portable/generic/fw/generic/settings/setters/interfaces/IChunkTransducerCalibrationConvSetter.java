package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Set values relative to the calibration of analog signal gain in the converter block.
 *
 */
public interface IChunkTransducerCalibrationConvSetter {
    /**
     * Gain is keyed by physical channel voie_physique.
     */
    void set_staticParam_cg_gain_channel_conv(int voie_physique, double gain_channel);
}
