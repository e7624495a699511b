package fr.m2m.hal.settings.data.interfaces.base;

/**
 * A zone (water or material) of an ATFM image.
 */
public interface IATFMZone {

    /**
     * @return the width (mm).
     */
    double getSizeX();

    /**
     * @return the depth (mm).
     */
    double getSizeZ();

    double getRawStepX();

    double getRawStepZ();

    double getCenterX();

    double getCenterZ();

    /**
     * @return the speed of sound (m/s).
     */
    double getSpeed();

    /**
     * @return the interpolation factor along X: 1, 2, 4 or 8.
     */
    int getInterpolationX();

    /**
     * @return the interpolation factor along Z: 1, 2, 4 or 8.
     */
    int getInterpolationZ();

    /**
     * Spelled "Envelop" here, so an implementation's override must use this exact name to compile.
     */
    boolean isEnvelopEnabled();
}
