package fr.m2m.hal.fw.properties;

/**
 * The properties of a TFM firmware.
 */
public interface IGekkoFwTFMProperties extends IHALFirmwareProperties {

    double getTFMAmplitudeMinValue();

    double getTFMAmplitudeMaxValue();

    double getTFMAmplitudeRefValue();
}
