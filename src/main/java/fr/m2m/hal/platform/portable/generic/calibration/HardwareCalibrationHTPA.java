/*
 * Abstract base for pulser high-voltage calibration, where subclasses supply only the group names.
 * The constructor sizes one table slot per name, and initialize fills each slot from a CSV file
 * named after its group. initialize must run before linearizeValue, getMaxValue or toString, which
 * read those slots. A channel index is used directly as the table index after a range check.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import fr.m2m.hal.exceptions.HALInternalException;

import java.io.File;

public abstract class HardwareCalibrationHTPA implements IHardwareCalibrationChannel {
	/**
	 * Joined directly to the group name, so group "grp_1" loads paHTgrp_1.csv.
	 */
	private static String DEFAULT_CALIB_FILE_NAME = "paHT";


	private boolean initialized = false;
	public final File calibrationFileRoot;
	private final LinearizationTool[] linearizationTool;
	private double[] cacheResult;
	private final boolean fromCalibration;
	private final String[] groupName;
	private final double TABLE_STEP = 1;
	private final double TABLE_PRECISION = 1;


	public HardwareCalibrationHTPA(String[] groupName, File calibrationFileRoot) {
		this.calibrationFileRoot = calibrationFileRoot;
		linearizationTool = new LinearizationTool[groupName.length];
		fromCalibration = false;
		this.groupName = groupName;
	}
	
	@Override
	public boolean initialize() {
		for (int i = 0; i < linearizationTool.length; i++) {
			DefaultCalibrationValuesShort dcvs = new DefaultCalibrationValuesShort(new File(calibrationFileRoot, DEFAULT_CALIB_FILE_NAME + groupName[i] + ".csv"));
			linearizationTool[i] = new LinearizationTool(dcvs.getData(), TABLE_STEP,  TABLE_PRECISION);
		}
		initialized = true;
		return true;
	}

	@Override
	public boolean hasBeenInitialized() {
		return initialized;
	}

	@Override
	public int getChannelCount() {
		return groupName.length;
	}

	@Override
	public String getChannelName(int i) {
		return groupName[i];
	}
	
	private int getTableIdx(int group) {
		// Identity mapping with a bounds check: with two groups, 0 and 1 pass while 2 or -1
		// throws.
		if(group >= 0 && group < groupName.length)
			return group;
		else
			throw new HALInternalException("Invalid HT group \"" + group + "\"");
	}

	@Override
	public double linearizeValue(int channelIdx, double value) {
		int tableIdx = getTableIdx(channelIdx);
		cacheResult = linearizationTool[tableIdx].getValueLinearized(value, cacheResult);
		// A positive second slot from the tool marks an input outside the table; it becomes an
		// exception instead of returning slot 0.
		if(cacheResult[1] > 0)
			throw new HALInternalException("PA HT value out of calibration table! <channelIdx=" + channelIdx + ",value=" + value + ">");
		return cacheResult[0];
	}

	@Override
	public double getMinValue(int channelIdx){
		return 0;
	}

	@Override
	public double getMaxValue(int channelIdx){
		int tableIdx = getTableIdx(channelIdx);

		// Inputs run from 0 in steps of TABLE_STEP, so the last index times the step is the top of
		// the range.
		return (linearizationTool[tableIdx].getCalibrationTable().length - 1)*TABLE_STEP;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < linearizationTool.length; i++) {
			builder.append("pa HT #");
			builder.append(groupName[i]);
			builder.append(fromCalibration ? " [CALIB]" : " [DEFAULT]");
			builder.append(" = {");
			if(linearizationTool[i].getCalibrationTable() != null) {
				for (short s : linearizationTool[i].getCalibrationTable()) {
					builder.append(" ");
					builder.append(s);
				}
			}
			builder.append(" }\n");
		}
		return builder.toString();
	}

}
