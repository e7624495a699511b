package fr.m2m.hal.settings.data.interfaces.base;

/**
 * A salvo: a sequence of timeslots (shots) with one emission and one reception transducer.
 */
public interface ISalvoBase {

    /**
     * Valid indices for getTimeslot run from 0 to this count minus one.
     */
    int getTimeslotCount();

    /**
     * Implementations may narrow the return type; SalvoTFM returns ITimeslotTFM.
     */
    ITimeslotBase getTimeslot(int index);

    ITransducerEmission getTransducerEmission();

    ITransducerReception getTransducerReception();

    /**
     * @return the pulse repetition frequency (MHz).
     */
    double getPRF();

    /**
     * @return the delay (us) between the shot and the first sample.
     */
    double getSamplingDelay();

    /**
     * @return the delay (us) added to the sampling delay.
     */
    double getSamplingDelayOffset();

    /**
     * @return the digitized length (us).
     */
    double getSamplingDepth();

    /**
     * @return the analog gain (dB) of each element.
     */
    double getAnalogicGainOnElementaryChannel();

    /**
     * @return the digital gain (dB) on the sum.
     */
    double getFirstNumericGainOnSum();

    /**
     * @return the digital adjust gain (dB) on the sum.
     */
    double getSecondNumericGainOnSum();

    boolean isIirFilterEnabled();

    /**
     * @return the band-pass filter of the reception.
     */
    IFIR getFIR();
}
