package fr.m2m.hal.fw.tools.tfm;

/**
 * The digital gains (dB) of a TFM salvo.
 */
public interface ITFMDigitalGains {

    /**
     * @return the gain applied by the processing of the frames.
     */
    double getPostProcessingGain();

    /**
     * @return the gain applied by the firmware.
     */
    double getScaleAdjustGain();
}
