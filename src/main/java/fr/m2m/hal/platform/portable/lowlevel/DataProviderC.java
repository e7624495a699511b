/*
 * Java face of a JNI binding whose native methods are all implemented in the "Dispatcher" library,
 * which the static block loads when the class is first initialized. It holds no Java state, so
 * every call goes straight to native code. Its calls cover session open and close, acquisition and
 * coder control, settings exchange, the display, stream and record data paths, firmware flash
 * slots, K7 and board sensor readings, test controls and EPROM reads and writes. The int constants
 * give the status codes, EPROM location indices, coder flag bits and session codes used with these
 * calls.
 */
package fr.m2m.hal.platform.portable.lowlevel;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class DataProviderC {
	public @interface unused {};

	static { System.loadLibrary("Dispatcher"); }

	// #region Constants

	// Fw update statuses
	public static final int STATUS_FULL= -3;
	public static final int STATUS_RETRY= -2;
	public static final int STATUS_FAILURE= -1;
	/**
	 * Success is zero and each failure is negative; the four values are the same as the STATUS_*
	 * constants in IAcquisitionManagerConstants.
	 */
	public static final int STATUS_SUCCESS= 0;

	// EPROM locations
	public static final int EPROM_PROBE= 0;
	/**
	 * Four location indices, 0 to 3, meant for the location argument of writeEprom and readEprom.
	 */
	public static final int EPROM_CHANNELS_0_31= 1;
	public static final int EPROM_CHANNELS_32_63= 2;
	public static final int EPROM_OTHER= 3;

	// Area flags
	public static final int FLAG_CODER_1= 1 << 0;
	public static final int FLAG_CODER_2= 1 << 1;
	public static final int FLAG_CODER_3= 1 << 2;
	public static final int FLAG_CODER_TIME= 1 << 3;
	public static final int FLAG_CODER_EXT= 1 << 4;
	/**
	 * Combines the five coder bits, 1 | 2 | 4 | 8 | 16 = 31, so all five low bits are set.
	 */
	public static final int FLAG_CODER_ALL= FLAG_CODER_1 | FLAG_CODER_2 | FLAG_CODER_3 | FLAG_CODER_TIME | FLAG_CODER_EXT;

	// Session codes
	public static final int SESSION_NOERROR= 0;
	/**
	 * Zero means no error and each failure is negative; the DDR code (-3) is lower than the
	 * generic code (-2), while IDataProvider.EDPCSessionError declares its DDR error before its
	 * generic one.
	 */
	public static final int SESSION_FPGA_ERROR= -1;
	public static final int SESSION_GENERIC_ERROR= -2;
	public static final int SESSION_DDR_ERROR= -3;

	// #endregion

	// #region LLPlatform

	public native int openSession(int platformId, int cpuRevision, int processId, int slot, boolean force);

	public native boolean closeSession();

	// #endregion

	// #region LLAcquisition

	public native boolean startAcquisition();

	public native boolean stopAcquisition();

	public native int timerAcquisition();

	public native boolean resetStorageManager();

	public native boolean getCoderValues(ByteBuffer dataBuffer);

	/**
	 * The flags argument is a bit mask built from the FLAG_CODER_* constants above, for example
	 * FLAG_CODER_1 | FLAG_CODER_TIME = 9.
	 */
	public native boolean setCoderValues(ByteBuffer dataBuffer, int flags);

	public native boolean triggerAcquisition();

	// #endregion

	// #region LLData

	public native boolean updateSettings(
		ByteBuffer presetsBuffer_IN,
		int presetsFields_IN,
		int presetsCntBytes_IN,
		ByteBuffer neuralSettingsBuffer_IN,
		int neuralSettingsFields_IN,
		int neuralSettingsCntBytes_IN,
		ByteBuffer presetsBuffer_OUT,
		int presetsFields_OUT,
		int presetsCntBytes_OUT);

	public native boolean beginDisplay();

	public native boolean endDisplay();

	public native int requestDisplay(ByteBuffer dataBuffer);

	public native int checkDisplay();

	public native boolean monitorDisplay(FloatBuffer monitoring);

	public native boolean beginStream(ByteBuffer buffer);

	public native boolean endStream();

	public native int updateStream(int bufferIndex);

	public native int checkStream();

	public native boolean monitorStream(FloatBuffer monitoring);

	public native boolean openRecord(String nameDatFile, long recordHeader);

	public native boolean closeRecord();

	public native boolean beginRecord();

	public native boolean endRecord();

	public native int checkRecord();

	public native boolean monitorRecord(FloatBuffer monitoring);

	// #endregion

	// #region LLFirmware

	public native int getVersion();

	public native int getTimestamp();

	public native int getFwAbilities();

	public native int getFlashVersion(int flashBlock);

	public native int getFlashTimestamp(int flashBlock);

	public native boolean setFlashBootSlot(int flashBlock);

	public native boolean uploadFlashSlot(int flashBlock, String localPath, String remotePath);

	// #endregion

	// #region LLRTFirmware

	public native boolean K7Reset();

	public native boolean K7Configure();

	public native boolean K7Initialize();

	public native boolean isK7Ready();

	public native int getK7Version();

	public native int getK7Timestamp();

	// #endregion

	// #region LLSensors

	public native int getK7Temperature();

	public native int getK7Vccint();

	public native int getK7Vccaux();

	public native int getK7Vccbram();

	public native int getTemperature();

	public native int getVccint();

	public native int getVccaux();

	// #endregion

	// #region LLTest

	public native boolean isAcquisitionPaused();

	public native boolean setAcquisitionPause(boolean pause);

	public native boolean setAcquisitionPauseResumeFromCoderEnable(boolean pauseResumefromCoderEnable);

	public native boolean startStopCoder(boolean startStop);

	public native boolean startStopTimer(boolean startStop);

	public native boolean resetCoder(int mask);

	public native boolean incrementCoder(int index, int increment);

	public native boolean decrementCoder(int index, int decrement);

	// #endregion

	// #region LLEPROM

	public native boolean writeEprom(int location, ByteBuffer dataBuffer, int dataOffset, int dataLen);

	public native boolean readEprom(int location, ByteBuffer dataBuffer, int dataOffset, int dataLen);

	// #endregion
}
