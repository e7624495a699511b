package fr.m2m.hal.platform.portable.generic.fw.tfm.properties;

import fr.m2m.capture.properties.PropertiesHelper;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Firmware limits and calibration values for TFM, read from a generic properties file and a
 * version file by load. Until load runs, every getter returns 0 or null, except getFrameVersion
 * and getFMCMaxChannelCount, which never depend on load.
 */
public class GekkoGenericFwTFMProperties
		extends PropertiesHelper
		implements IGekkoFwTFMProperties {

	/**
	 * The generic property names.
	 */
	public enum PropertyNames {
		/** The maximum count of PA channel. **/
		CountOfPAChannelMax,

		/** The maximum count of TFM salvoes. **/
		CountOfSalvoMax,

		/** The maximum count of time slots. **/
		CountOfTimeSlotMax,

		/** The maximum frame size. **/
		FrameSizeMax,

		/** The acquired data max storage speed. **/
		StorageSpeedMax,

		/** The reserved free space size for the data storage. **/
		StorageReservedFreeSpaceSize,

		/** The minimum digit shift window capacity. **/
		DigitWindowMinCapacity,

		/** The maximum digit shift window capacity. **/
		DigitWindowMaxCapacity,

		/** The PA pipe delay. **/
		PAPipeDelay,

		/** The PA offset emission. **/
		PAOffsetEmission_A,

		/** The PA offset emission. **/
		PAOffsetEmission_B,

		/** List of available sampling periods. **/
		SamplingPeriodList,

		/** The PA analog gain offset. **/
		PAGainAnaOffset,

		/** The PA Num1 gain offset. **/
		PAGainNum1Offset,

		/** The PA element minimum amplitude value registered in the FW. **/
		PAElemAmplitudeMinValue,

		/** The PA element maximum amplitude value registered in the FW. **/
		PAElemAmplitudeMaxValue,

		/** The PA element amplitude reference value registered in the FW. **/
		PAElemAmplitudeRefValue,

		/** The TFM analog gain offset. **/
		TFMGainAnaOffset,

		/** The TFM Num1 gain offset. **/
		TFMGainNum1Offset,

		/** The TFM minimum amplitude value registered in the FW. **/
		TFMAmplitudeMinValue,

		/** The TFM maximum amplitude value registered in the FW. **/
		TFMAmplitudeMaxValue,

		/** The TFM amplitude reference value registered in the FW. **/
		TFMAmplitudeRefValue,

		/** The TFM TofCount reference value. **/
		TFMTofCountRef,

		/** The TFM TofCount maximum value. **/
		TFMTofCountMax,

		/** The TFM TofFwCount maximum value. **/
		TFMTofFwCountMax,

		/** The TFM sample count maximum value. **/
		TFMSampleCountMax,

		/** The list of resolution factor supported. **/
		TFMResolutionFactorList,

		/** The TFM scale-factor maximum value to encode the amplitude in the digital signal. **/
		TFMDataScaleFactorMaxValue,

		/** The TFM scale-factor value to encode the amplitude in the digital signal at 0 dB. **/
		TFMDataScaleFactor0dBValue,

		/** FW version number. */
		VERSION,

		/** FW compilation date. */
		TIMESTAMP
	}

	/**
	 * Every call to load overwrites all the fields below.
	 */
	private int countOfSalvoMax;
	private int countOfTimeSlotMax;
	private int frameSizeMax;
	private int digitWindowMinCapacity;
	private int digitWindowMaxCapacity;
	private double paPipeDelay;
	private double paOffsetEmission_A;
	private double paOffsetEmission_B;
	private List<Integer> samplingperiodList;
	private double paGainAnaOffset;
	private double paGainNum1Offset;
	private double tfmGainAnaOffset;
	private double tfmGainNum1Offset;
	private double tfmAmplitudeMinValue;
	private double tfmAmplitudeMaxValue;
	private double tfmAmplitudeRefValue;
	private List<Double> resolutionFactorList;
	private int tfmTofCountRef;
	private int tfmTofCountMax;
	private int tfmTofFwCountMax;
	private int tfmSampleCountMax;
	private double paElemAmplitudeMinValue;
	private double paElemAmplitudeMaxValue;
	private double paElemAmplitudeRefValue;
	private int tfmDataScaleFactorMaxValue;
	private int tfmDataScaleFactor0dBValue;
	private int version;
	private int timestamp;

	/**
	 * Set once at construction; load never changes it.
	 */
	private final int frameVersion;

	/**************************************************************/
	/**************************************************************/
	/** Constructor(s) ***********************************************/
	public GekkoGenericFwTFMProperties(final int frameVersion) {
		// Keep parameters
		this.frameVersion = frameVersion;
	}

	/**************************************************************/
	/**************************************************************/
	/** User Interface *******************************************/
	@Override
	public void load(final File genericFile,
			final File versionFile) {
		final PropertiesHelper genericProps = new PropertiesHelper();
		// A read failure here throws before any field changes. A failure on the version file below
		// comes after the generic fields have already been replaced.
		try {
			genericProps.load(genericFile);
		} catch (IOException e) {
			throw new HALInternalException("Fail to load generic properties file \""
					+ genericFile.getAbsolutePath() + "\" !");
		}

		// Load generic FW properties.
		countOfSalvoMax = genericProps.getInt(PropertyNames.CountOfSalvoMax);
		countOfTimeSlotMax = genericProps
				.getInt(PropertyNames.CountOfTimeSlotMax);
		frameSizeMax = genericProps.getInt(PropertyNames.FrameSizeMax);

		digitWindowMinCapacity = genericProps
				.getInt(PropertyNames.DigitWindowMinCapacity);
		digitWindowMaxCapacity = genericProps
				.getInt(PropertyNames.DigitWindowMaxCapacity);
		paPipeDelay = genericProps.getDouble(PropertyNames.PAPipeDelay);
		paOffsetEmission_A = genericProps
				.getDouble(PropertyNames.PAOffsetEmission_A);
		paOffsetEmission_B = genericProps
				.getDouble(PropertyNames.PAOffsetEmission_B);
		samplingperiodList = genericProps
				.getIntList(PropertyNames.SamplingPeriodList);
		paGainAnaOffset = genericProps.getDouble(PropertyNames.PAGainAnaOffset);
		paGainNum1Offset = genericProps
				.getDouble(PropertyNames.PAGainNum1Offset);
		tfmGainAnaOffset = genericProps
				.getDouble(PropertyNames.TFMGainAnaOffset);
		tfmGainNum1Offset = genericProps
				.getDouble(PropertyNames.TFMGainNum1Offset);
		tfmAmplitudeMinValue = genericProps
				.getDouble(PropertyNames.TFMAmplitudeMinValue);
		tfmAmplitudeMaxValue = genericProps
				.getDouble(PropertyNames.TFMAmplitudeMaxValue);
		tfmAmplitudeRefValue = genericProps
				.getDouble(PropertyNames.TFMAmplitudeRefValue);
		tfmTofCountRef = genericProps.getInt(PropertyNames.TFMTofCountRef);
		tfmTofCountMax = genericProps.getInt(PropertyNames.TFMTofCountMax);
		tfmSampleCountMax = genericProps
				.getInt(PropertyNames.TFMSampleCountMax);
		tfmTofFwCountMax = genericProps.getInt(PropertyNames.TFMTofFwCountMax);
		paElemAmplitudeMinValue = genericProps
				.getDouble(PropertyNames.PAElemAmplitudeMinValue);
		paElemAmplitudeMaxValue = genericProps
				.getDouble(PropertyNames.PAElemAmplitudeMaxValue);
		paElemAmplitudeRefValue = genericProps
				.getDouble(PropertyNames.PAElemAmplitudeRefValue);
		// Wrapped read-only, so callers of getTFMResolutionFactorList cannot change it. The
		// sampling period list is kept exactly as getIntList returns it.
		resolutionFactorList = Collections
				.unmodifiableList(genericProps
						.getDoubleList(PropertyNames.TFMResolutionFactorList));
		tfmDataScaleFactorMaxValue = genericProps
				.getInt(PropertyNames.TFMDataScaleFactorMaxValue);
		tfmDataScaleFactor0dBValue = genericProps
				.getInt(PropertyNames.TFMDataScaleFactor0dBValue);

		// Load the other properties.
		final PropertiesHelper versionProps = new PropertiesHelper();
		// Only VERSION and TIMESTAMP are taken from this file, and both are parsed as hexadecimal.
		try {
			versionProps.load(new FileInputStream(versionFile));
		} catch (IOException e) {
			throw new HALInternalException("Fail to load generic properties file \""
					+ versionFile.getAbsolutePath() + "\" !", e);
		}

		// Load other properties.
		version = versionProps.getInt(
				PropertyNames.VERSION,
				PropertiesHelper.NumericFormat.HEXADECIMAL);
		timestamp = versionProps.getInt(
				PropertyNames.TIMESTAMP,
				PropertiesHelper.NumericFormat.HEXADECIMAL);
	}

	@Override
	public int getFwVersion() {
		return this.version;
	}

	@Override
	public int getFwTimestamp() {
		return this.timestamp;
	}

	/**************************************************************/
	/**************************************************************/
	/** IGekkoFwTFMProperties implementation ****************************/
	@Override
	public int getFrameVersion() {
		return frameVersion;
	}

	public int getCountOfSalvoMax() {
		return countOfSalvoMax;
	}

	public int getCountOfTimeSlotMax() {
		return countOfTimeSlotMax;
	}

	@Override
	public int getFrameSizeMax() {
		return frameSizeMax;
	}

	public int getDigitWindowMinCapacity() {
		return digitWindowMinCapacity;
	}

	public int getDigitWindowMaxCapacity() {
		return digitWindowMaxCapacity;
	}

	@Override
	public double getPAPipeDelay() {
		return paPipeDelay;
	}

	@Override
	public double getPAOffsetEmission_A() {
		return paOffsetEmission_A;
	}

	@Override
	public double getPAOffsetEmission_B() {
		return paOffsetEmission_B;
	}

	public List<Integer> getSamplingPeriodList() {
		return samplingperiodList;
	}

	public double getPAGainAnaOffset() {
		return paGainAnaOffset;
	}

	public double getPAGainNum1Offset() {
		return paGainNum1Offset;
	}

	@Override
	public double getTFMGainAnaOffset() {
		return tfmGainAnaOffset;
	}

	@Override
	public double getTFMGainNum1Offset() {
		return tfmGainNum1Offset;
	}

	@Override
	public double getTFMAmplitudeMinValue() {
		return tfmAmplitudeMinValue;
	}

	@Override
	public double getTFMAmplitudeMaxValue() {
		return tfmAmplitudeMaxValue;
	}

	@Override
	public double getTFMAmplitudeRefValue() {
		return tfmAmplitudeRefValue;
	}

	@Override
	public List<Double> getTFMResolutionFactorList() {
		return resolutionFactorList;
	}

	public int getTFMTofCountRef() {
		return tfmTofCountRef;
	}

	@Override
	public int getTFMTofCountMax() {
		return tfmTofCountMax;
	}

	public int getTFMSampleCountMax() {
		return tfmSampleCountMax;
	}

	@Override
	public int getTFMTofFwCountMax() {
		return tfmTofFwCountMax;
	}

	public double getPAElemAmplitudeMinValue() {
		return paElemAmplitudeMinValue;
	}

	public double getPAElemAmplitudeMaxValue() {
		return paElemAmplitudeMaxValue;
	}

	public double getPAElemAmplitudeRefValue() {
		return paElemAmplitudeRefValue;
	}

	@Override
	public int getTFMDataScaleFactorMaxValue() {
		return tfmDataScaleFactorMaxValue;
	}

	@Override
	public int getTFMDataScaleFactor0dBValue() {
		return tfmDataScaleFactor0dBValue;
	}

	/**
	 * A constant that is not read from either properties file.
	 */
	public int getFMCMaxChannelCount() {
		return 64;
	}
}
