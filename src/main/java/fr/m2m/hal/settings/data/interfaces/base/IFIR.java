package fr.m2m.hal.settings.data.interfaces.base;

/**
 * The band-pass filter of the reception.
 */
public interface IFIR {

    boolean isEnabled();

    /**
     * @return the low cut-off frequency (MHz).
     */
    double getFrequencyMin();

    /**
     * @return the high cut-off frequency (MHz).
     */
    double getFrequencyMax();
}
