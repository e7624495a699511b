/*
 * Reports a disabled filter with both cut-off frequencies at 0; it holds no state, so any instance
 * gives the same answers.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.IFIR;

/**
 * No band-pass filter.
 */
public class FIROff implements IFIR {

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public double getFrequencyMin() {
        return 0;
    }

    @Override
    public double getFrequencyMax() {
        return 0;
    }
}
