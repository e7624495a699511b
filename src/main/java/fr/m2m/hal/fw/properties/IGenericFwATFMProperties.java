package fr.m2m.hal.fw.properties;

/**
 * The properties of an ATFM firmware.
 */
public interface IGenericFwATFMProperties extends IHALFirmwareProperties {

    double getATFMAmplitudeMinValue();

    double getATFMAmplitudeMaxValue();

    double getATFMAmplitudeRefValue();

    /**
     * @return the pipe delay of the phased array channels.
     */
    double getPAPipeDelay();
}
