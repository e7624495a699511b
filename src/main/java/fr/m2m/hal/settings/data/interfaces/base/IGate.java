package fr.m2m.hal.settings.data.interfaces.base;

/**
 * The settings of a gate of a salvo.
 */
public interface IGate {

    int getId();

    /**
     * @return the decimation factors for which the gate may record its signal.
     */
    Iterable<Integer> getDecimationFactors();

    /**
     * @return true when the signal is recorded with this decimation factor.
     */
    boolean isSignalEnabled(int decimationFactor);

    /**
     * @return the start of the gate (us) from the first digitized sample, in this timeslot.
     */
    double getStart(int timeslot);

    /**
     * @return the length of the gate (us) in this timeslot.
     */
    double getLength(int timeslot);

    /**
     * @return true when the peak of the gate is recorded.
     */
    boolean isPeakEnabled();

    /**
     * @return the threshold of the peak detection, in % of the amplitude max.
     */
    double getThreshold();
}
