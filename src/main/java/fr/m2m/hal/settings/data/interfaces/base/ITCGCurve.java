package fr.m2m.hal.settings.data.interfaces.base;

import java.util.List;

/**
 * A time corrected gain curve.
 */
public interface ITCGCurve {

    List<ITCGPoint> getPoints();

    /**
     * @return the gain (dB) added to the whole curve.
     */
    double getGainOffset();
}
