package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.base.IATFMZone;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;

/**
 * The settings of an ATFM acquisition: one transducer, a water zone and a material zone.
 */
public interface IFullSettingsDataATFM extends IFullSettingsData {

    ITrigger getTrigger();

    /**
     * The host tests return null here and use a timer trigger.
     */
    ICoder getCoder();

    /**
     * @return the coder simulation, or null when the coders are not simulated.
     */
    ICoderSimu getCoderSimu();

    ITransducerEmission getTransducerEmission();

    ITransducerReception getTransducerReception();

    ITransducerCalibration getTransducerCalibration();

    /**
     * @return the pulse repetition frequency (MHz).
     */
    double getPRF();

    /**
     * @return the delay (us) between the shot and the first sample.
     */
    double getSamplingDelay();

    /**
     * @return the digitized length (us).
     */
    double getSamplingDepth();

    /**
     * These three gains are in dB; the host tests use 20, 6 and 0.
     */
    double getAnalogicGainOnElementaryChannel();

    double getFirstNumericGainOnSum();

    double getSecondNumericGainOnSum();

    /**
     * The fourth gain, 3 dB in the host tests.
     */
    double getNumericGainOnSumOfProfil();

    double getSignalInterpolation();

    /**
     * @return the pitch (mm) of the transducer elements.
     */
    double getTransducerPitch();

    /**
     * @return the tilt (degrees) of the transducer.
     */
    double getTransducerTilt();

    double getProfilerAmplitudeThreshold();

    double getProfilerBypassDepth();

    /**
     * The host tests use a range of 17 and an order of 2.
     */
    int getProfilerPolynomRange();

    int getProfilerPolynomeOrder();

    /**
     * Both zones share the IATFMZone shape and differ mainly in speed. The host tests use 1480 m/s
     * for water and 5900 m/s for the material.
     */
    IATFMZone getWaterZone();

    IATFMZone getMaterialZone();
}
