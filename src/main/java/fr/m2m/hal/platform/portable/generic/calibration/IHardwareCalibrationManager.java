/*
 * Entry point for all hardware calibrations: implementations must initialize before linearizing,
 * checking or configuring, and refresh reloads everything.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;

public interface IHardwareCalibrationManager {
	boolean initialize();

	boolean hasBeenInitialized();
	
	/**
	 * Rebuilds every calibration from scratch and returns whether the new initialize succeeded.
	 */
	boolean refresh();

	/**
	 * Throws if any calibration range falls outside platform or generator limits.
	 */
	void checkCalibration(ISettingsGeneratorPortable settingsGenerator);

	double linearizeConvHT(int groupIdx, double value);

	double linearizePaHT(int channelIdx, double value);

	void configureLinearizationSettings(IChunkCalibrationPASetter chunk);
	


	double linearizeConvAnalogicGain(int groupIdx, double value);
	
	void configureLinearizationSettings(IChunkCalibrationConvSetter chunk);
}
