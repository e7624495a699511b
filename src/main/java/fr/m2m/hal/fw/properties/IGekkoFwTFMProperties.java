package fr.m2m.hal.fw.properties;

import java.util.List;

/**
 * The properties of a TFM firmware.
 */
public interface IGekkoFwTFMProperties extends IHALFirmwareProperties {

    double getTFMAmplitudeMinValue();

    double getTFMAmplitudeMaxValue();

    double getTFMAmplitudeRefValue();

    /**
     * @return the pipe delay of the phased array channels.
     */
    double getPAPipeDelay();

    double getPAOffsetEmission_A();

    double getPAOffsetEmission_B();

    double getTFMGainAnaOffset();

    double getTFMGainNum1Offset();

    List<Double> getTFMResolutionFactorList();

    /**
     * @return the count max of times of flight of a grid.
     */
    int getTFMTofCountMax();

    /**
     * @return the count max of times of flight of a grid line of the firmware.
     */
    int getTFMTofFwCountMax();

    int getTFMDataScaleFactorMaxValue();

    int getTFMDataScaleFactor0dBValue();
}
