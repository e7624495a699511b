/*
 * Calibration that linearizes values per channel index and exposes the input range each channel's
 * table covers.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

public interface IHardwareCalibrationChannel extends IHardwareCalibration{
	
	int getChannelCount();
	
	String getChannelName(int channelIdx);
	
	double linearizeValue(int channelIdx, double value);

	double getMinValue(int channelIdx);

	double getMaxValue(int channelIdx);
}
