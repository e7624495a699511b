/*
 * Pulser high-voltage calibration with four groups, grp_1 to grp_4.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import java.io.File;

public class HardwareCalibrationHTPAGroup16 extends HardwareCalibrationHTPA {


	public HardwareCalibrationHTPAGroup16(File calibrationFileRoot) {
		super(new String[]{"grp_1", "grp_2", "grp_3", "grp_4"}, calibrationFileRoot);
	}

	@Override
	public double linearizeValue(int channelIdx, double value) {
		// Index is reduced modulo 16 before the range check: 17 becomes 1 (grp_2), while 20
		// becomes 4 and throws.
		return super.linearizeValue(channelIdx % 16, value);
	}
}
