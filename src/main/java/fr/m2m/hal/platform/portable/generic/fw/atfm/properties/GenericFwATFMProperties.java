/*
 * Reads ATFM firmware limits from a properties file and the firmware version and timestamp from a
 * separate version file, then caches them in fields that the getters return. load must run before
 * the getters; until then numeric fields are zero and the sampling list is null. A read failure on
 * either file becomes a HALInternalException naming that file's path. The main file's values are
 * assigned before the version file is opened, so a version-file failure leaves them updated while
 * version and timestamp keep their old values. Frame version, salvo count and time-slot count are
 * constants and do not depend on either file.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.properties;

import fr.m2m.capture.properties.PropertiesHelper;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class GenericFwATFMProperties extends PropertiesHelper implements
		IGenericFwATFMProperties {

	/* Defines properties name list */
	public static enum PropertyNames {
		/**
		 * These constants are passed to PropertiesHelper as lookup keys, so renaming one changes
		 * which property is read.
		 */
		FrameSizeMax, DigitWindowMinCapacity, DigitWindowMaxCapacity, SamplingPeriodList, ATFMAmplitudeMinValue, ATFMAmplitudeMaxValue, ATFMAmplitudeRefValue, PAPipeDelay, ATFMSampleCountMax, ATFMTofCountRef, VERSION, TIMESTAMP
	}

	/**
	 * Returned by getFrameVersion regardless of what the loaded files contain.
	 */
	private static final int FRAME_VERSION = 12;

	private int frameSizeMax;
	private int digitWindowMinCapacity;
	private int digitWindowMaxCapacity;
	private List<Integer> samplingperiodList;
	private double atfmAmplitudeMinValue;
	private double atfmAmplitudeMaxValue;
	private double atfmAmplitudeRefValue;
	private double paPipeDelay;
	private int atfmSampleCountMax;
	private int atfmTofCountRef;
	private int version;
	private int timestamp;

	/**
	 * Load properties from the properties file and the version file
	 */
	@Override
	public void load(File file, File verFile) {
		// A separate helper does the parsing; this object's own inherited PropertiesHelper state
		// is not filled by load.
		PropertiesHelper properties = new PropertiesHelper();
		try {
			properties.load(file);
		} catch (IOException e) {
			throw new HALInternalException(
					"Fail to load ATFM Properties file \""
							+ file.getAbsolutePath() + "\" !");
		}

		// Each value is read through a typed getter; ints, doubles and the sampling list use the
		// helper's default number format.
		this.frameSizeMax = properties.getInt(PropertyNames.FrameSizeMax);
		this.digitWindowMinCapacity = properties
				.getInt(PropertyNames.DigitWindowMinCapacity);
		this.digitWindowMaxCapacity = properties
				.getInt(PropertyNames.DigitWindowMaxCapacity);
		this.samplingperiodList = properties
				.getIntList(PropertyNames.SamplingPeriodList);
		this.atfmAmplitudeMinValue = properties
				.getDouble(PropertyNames.ATFMAmplitudeMinValue);
		this.atfmAmplitudeMaxValue = properties
				.getDouble(PropertyNames.ATFMAmplitudeMaxValue);
		this.atfmAmplitudeRefValue = properties
				.getDouble(PropertyNames.ATFMAmplitudeRefValue);
		this.paPipeDelay = properties.getDouble(PropertyNames.PAPipeDelay);
		this.atfmSampleCountMax = properties
				.getInt(PropertyNames.ATFMSampleCountMax);
		this.atfmTofCountRef = properties.getInt(PropertyNames.ATFMTofCountRef);

		PropertiesHelper versionProps = new PropertiesHelper();

		try {
			// Only VERSION and TIMESTAMP are taken from the version file.
			versionProps.load(new FileInputStream(verFile));
		} catch (IOException e) {
			throw new HALInternalException(
					"Fail to load ATFM Properties file \""
							+ verFile.getAbsolutePath() + "\" !");
		}

		// Both identity values are parsed as hexadecimal, unlike the values in the main file.
		this.version = versionProps.getInt(PropertyNames.VERSION,NumericFormat.HEXADECIMAL);
		this.timestamp = versionProps.getInt(PropertyNames.TIMESTAMP,NumericFormat.HEXADECIMAL);

	}

	/**
	 * Get FW Version
	 */
	@Override
	public int getFwVersion() {
		return this.version;
	}

	/**
	 * Get FW timestamp
	 */
	@Override
	public int getFwTimestamp() {
		return this.timestamp;
	}
	/**
	 * Get Frame Version
	 */
	@Override
	public int getFrameVersion() {
		return FRAME_VERSION;
	}
	
	public int getCountOfSalvoMax() {
		// Fixed at one salvo.
		return 1;
	}
	
	public int getCountOfTimeSlotMax() {
		// Evaluates to 2048.
		return 8192/4;
	}
	

	@Override
	public int getFrameSizeMax() {
		return this.frameSizeMax;
	}

	/**
	 * Get minimum capacity for Digit Window
	 */
	public int getDigitWindowMinCapacity() {
		return this.digitWindowMinCapacity;
	}

	/**
	 * Get maximum capacity for Digit Window
	 */
	public int getDigitWindowMaxCapacity() {
		return this.digitWindowMaxCapacity;
	}

	/**
	 * Get a list of all authorized sampling periods
	 */
	public List<Integer> getSamplingPeriodList() {
		return this.samplingperiodList;
	}

	public double getATFMAmplitudeMinValue() {
		return this.atfmAmplitudeMinValue;
	}

	public double getATFMAmplitudeMaxValue() {
		return this.atfmAmplitudeMaxValue;
	}

	public double getATFMAmplitudeRefValue() {
		return this.atfmAmplitudeRefValue;
	}

	@Override
	public double getPAPipeDelay() {
		return this.paPipeDelay;
	}

	public int getATFMSampleCountMax() {
		return this.atfmSampleCountMax;
	}

	public int getATFMTofCountRef() {
		return this.atfmTofCountRef;
	}

}
