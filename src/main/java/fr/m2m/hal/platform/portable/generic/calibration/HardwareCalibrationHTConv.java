/*
 * Converts raw conventional high-voltage values through per-group calibration tables loaded from
 * CSV files under a root directory. initialize must run first, because it builds one
 * LinearizationTool per group and every table slot is null until then. linearizeValue maps a
 * channel index to its group's table, runs the tool and rejects out-of-table results. getMinValue
 * and getMaxValue report the table's input range, and toString dumps each table.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import fr.m2m.hal.exceptions.HALInternalException;

import java.io.File;

public class HardwareCalibrationHTConv implements IHardwareCalibrationChannel {
	/**
	 * Prefix of each table file; combined with convertGroupToCh, group 0 loads convHT_1-2.csv.
	 */
	private static String DEFAULT_CALIB_FILE_NAME = "convHT_";

	private boolean initialized = false;
	public final File calibrationFileRoot;
	private final LinearizationTool[] linearizationTool;
	/**
	 * Result array from the last linearization, passed back into the tool on the next call and
	 * shared across calls on this instance; slot 0 holds the value and a positive slot 1 marks an
	 * out-of-table input.
	 */
	private double[] cacheResult;
	private final boolean fromCalibration;
	private final double TABLE_STEP = 1;
	private final double TABLE_PRECISION = 1;


	public HardwareCalibrationHTConv(int groupConvHTCount, File file) {
		calibrationFileRoot = file;
		linearizationTool = new LinearizationTool[groupConvHTCount];
		fromCalibration = false;
	}
	
	@Override
	public boolean initialize() {
		for (int i = 0; i < linearizationTool.length; i++) {
			DefaultCalibrationValuesShort dcvs = new DefaultCalibrationValuesShort(new File(calibrationFileRoot, DEFAULT_CALIB_FILE_NAME + convertGroupToCh(i) + ".csv"));
			linearizationTool[i] = new LinearizationTool(dcvs.getData(), TABLE_STEP,  TABLE_PRECISION);
		}
		initialized = true;
		return true;
	}

	@Override
	public boolean hasBeenInitialized() {
		return initialized;
	}

	private String convertGroupToCh(int group) {
		// Each group covers two consecutive one-based channels: group 1 gives channel 3, so the
		// label is "3-4".
		int channel = group * 2 + 1;
		return "" + channel + "-" + (channel+1);
	}
	
	private static int getTableIdx(int channelIdx) {
		int tableIdx;
		switch (channelIdx) {
			case 0:
			case 1:
				tableIdx = 0;
				break;
			case 2:
			case 3:
				tableIdx = 1;
				break;
			default:
				throw new HALInternalException("Invalid conventional channel \"" + channelIdx + "\"");
		}
		return tableIdx;
	}

	@Override
	public double linearizeValue(int channelIdx, double value) {
		int tableIdx = getTableIdx(channelIdx);
		cacheResult = linearizationTool[tableIdx].getValueLinearized(value, cacheResult);
		if(cacheResult[1] > 0)
			throw new HALInternalException("Conv HT value out of calibration table! <channelIdx=" + channelIdx + ",value=" + value + ">");
		return cacheResult[0];
	}



	@Override
	public double getMinValue(int channelIdx){
		return 0;
	}

	@Override
	public double getMaxValue(int channelIdx){
		int tableIdx = getTableIdx(channelIdx);

		// Entries are one TABLE_STEP apart starting at 0, so a 201-entry table gives a maximum
		// input of 200.
		return (linearizationTool[tableIdx].getCalibrationTable().length - 1)*TABLE_STEP;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < linearizationTool.length; i++) {
			builder.append("conv HT #");
			builder.append(i);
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

	@Override
	public int getChannelCount() {
		return linearizationTool.length;
	}

	@Override
	public String getChannelName(int i) {
		return "" + (i + 1);
	}

}
