/*
 * Calibration whose only job after loading is writing its linearization settings into a
 * conventional calibration chunk.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;

public interface IHardwareCalibrationConv extends IHardwareCalibration {

	
	void configureLinearizationSettings(IChunkCalibrationConvSetter chunk);
}
