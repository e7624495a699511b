/*
 * Pulser calibration that writes its linearization settings into a pulser calibration chunk.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;

public interface IHardwareCalibrationPA extends IHardwareCalibration {


    void configureLinearizationSettings(IChunkCalibrationPASetter chunk);
}
