package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Parameters are addressed by name; the per-timeslot accessors take the index of the timeslot to
 * read or write.
 */
public interface IBufferMapper {

	void initializeWithDefaultValues();

	/**
	 * Return the size of the whole settings bloc
	 */
	int getSettingsSize();

	/**
	 * Return the size of the whole extra available settings bloc
	 */
	int getExtraSettingsSize();

	/**
	 * Return the offset of the extra settings bloc
	 */
	int getExtraSettingsOffset();

	/**
	 * Return the number of time slot supported
	 */
	int getTimeslotCount();
	
	int countParam(String param);
	/**
	 * Tools uses this width to know how many channels one bit-field word holds.
	 */
	int getParamSizeInBit(String name);
	SettingType getParamType(String name);
	
	/**
	 * Tools reads flag words with getSignedParam and writes them back with setSignedValue, so all
	 * 32 raw bits must round-trip.
	 */
	void setSignedValue(String name, int timeslotIndex, int value);
	int getSignedParam(String name, int timeslotIndex);

	void setUnsignedValue(String name, int timeslotIndex, int value);
	int getUnsignedParam(String name, int timeslotIndex);
	
	void setFloatValue(String name, int timeslotIndex, float value);

	void setBoolean(String name, int timeslotIndex, boolean state);

	/**
	 * Array setters take no timeslot index and write the whole array at once.
	 */
	void setFloatArray(String name, double[] value) ;
	
	void setSignedArray(String name, int[] value) ;
	
	void setUnsignedArray(String name, int[] value);

	/**
	 * Export the buffer to a text file to be later reloaded
	 */
	void exportSettingsInTxtFormat(File file, String... groupsToIgnore) throws IOException;

	/**
	 * Export the buffer to a text file to be later reloaded with old scheme
	 */
	void exportSettingsInTxtFormatOld(File file, String... groupsToIgnore) throws IOException;

	/**
	 * Export to binary file
	 */
	void exportSettingsInBinaryFile(File file) throws IOException;

	/**
	 * Return the data buffer
	 */
	ByteBuffer getBuffer();

	int round(double x, double lsb_value);
	
}
