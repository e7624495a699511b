package fr.m2m.hal.settings.data.interfaces.base;

/**
 * A point of a time corrected gain curve.
 */
public interface ITCGPoint {

    /**
     * @return the gain (dB).
     */
    double getGain();

    /**
     * @return the time (us).
     */
    double getTime();
}
