package fr.m2m.hal.fw.properties;

/**
 * The properties of a standard firmware.
 */
public interface IGekkoGenericFwStandardProperties extends IHALFirmwareProperties {

    /**
     * @return the count max of gates recording their signal in a timeslot.
     */
    int getSignalGateCountMax();

    /**
     * @return the pipe delay of the conventional channels.
     */
    double getConvPipeDelay();

    double getConvOffsetEmission_A();

    double getConvOffsetEmission_B();

    double getConvAmplitudeMinValue();

    double getConvAmplitudeMaxValue();

    double getConvAmplitudeRefValue();

    /**
     * @return the pipe delay of the phased array channels.
     */
    double getPAPipeDelay();

    double getPAOffsetEmission_A();

    double getPAOffsetEmission_B();

    double getPASumAmplitudeMinValue();

    double getPASumAmplitudeMaxValue();

    double getPASumAmplitudeRefValue();
}
