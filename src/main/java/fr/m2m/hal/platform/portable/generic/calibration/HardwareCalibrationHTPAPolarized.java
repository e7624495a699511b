/*
 * Pulser high-voltage calibration with two groups, "+" and "-", read from paHT+.csv and paHT-.csv.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import java.io.File;

public class HardwareCalibrationHTPAPolarized extends HardwareCalibrationHTPA {


	public HardwareCalibrationHTPAPolarized(File calibrationFileRoot) {
		super(new String[]{"+", "-"}, calibrationFileRoot);
	}

}
