/*
 * Lifecycle of a calibration: load with initialize, then query hasBeenInitialized.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

public interface IHardwareCalibration {
    boolean initialize();

    boolean hasBeenInitialized();
}
