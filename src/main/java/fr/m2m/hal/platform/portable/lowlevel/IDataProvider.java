package fr.m2m.hal.platform.portable.lowlevel;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

//Interface to support various implementation of data provider
//- JNI dispatcher
//- Java emulator (no C++ dependency)
//Some supported bitfields:
//setCoderValues:  1 << 0: enable coder_1
//                 1 << 1: enable coder_2
//                 1 << 2: enable coder_r
//                 1 << 3: enable coder_t
//                 1 << 4: enable coder_x
//resetCoder:      1 << 0: reset coder_1
//                 1 << 1: reset coder_2
//                 1 << 2: reset coder_r
public interface IDataProvider {

	// #region Info

	public int getVersion();

	public int getTimestamp();

	public int getFlashVersion(int flashSlotIdx);

	public int getFlashTimestamp(int flashSlotIdx);

	// #endregion

	// #region Session & Acquisition

	/**
	 * Initialize all API for acquisition. Must be done at application start.
	 * @param processId id of the process opening the session.
	 * @param slot flash slot of the firmware to start.
	 * @param force whether to force switching to that firmware.
	 * @return the session error code
	 */
	public EDPCSessionError openSession(int processId, int slot, boolean force);

	/**
	 * Used by HAL to know if a session is still FPGA-wise opened.
	 *
	 * @return true if still opened.
	 */
	public boolean isSessionOpened();

	/**
	 * Closes any connection and free all resources.
	 */
	public boolean closeSession();

	/**
	 * Returns true if acquisition was started using successful startAcquisition call.
	 */
	public boolean isAcquisitionStarted();

	/**
	 * Starts an acquisition.
	 */
	public boolean startAcquisition();

	public boolean triggerAcquisition();

	public boolean stopAcquisition();

	/**
	 * Duration of last stream in ms.
	 *
	 * @return timer value (on C: in ms), negative number if error
	 */
	public int timerAcquisition();

	/**
	 * Reset internal storage manager.
	 */
	public boolean resetStorageManager();

	/**
	 * Used by Gekko FW dispatcher to set internal coders values after a record, to be used later in other operations like Update Stream.
	 * Such values are then returned by get coder values.
	 * Store value in dataBuffer, to be retrieved by dispatcher.
	 *
	 * @param values
	 *            buffer where to store values.
	 */
	public boolean getCoderValues(ByteBuffer values);

	/**
	 * Used by Gekko FW dispatcher to get back coder values while streaming data.
	 * Each enabled bit in mask positions gives a coder to update.
	 * Get values from coderValues, previously got by getCoderValues.
	 *
	 * @param values
	 *            buffer where to retrieve datas.
	 * @param mask
	 *            valid bits to store values.
	 */
	public boolean setCoderValues(ByteBuffer values, int mask);

	/**
	 * Used by Gekko FW dispatcher on reception of "disable/enable amplifiers" command.
	 *
	 * @param enable
	 *            enable amplifiers if true; else disable amplifiers.
	 */
	public boolean setAcquisitionPauseResumeFromCoderEnable(boolean enable);

	// #endregion

	// #region Settings

	/**
	 * Serializes Settings into the given structures.
	 *
	 * @return true with success; otherwise false
	 */
	public boolean updateSettings(
		ByteBuffer presetsBuffer_IN,
		int presetsFields_IN,
		int presetsCntBytes_IN,
		ByteBuffer neuralSettingsBuffer_IN,// neural settings
		int neuralSettingsFields_IN,
		int neuralSettingsCntBytes_IN);
	// #endregion

	// #region Stream

	public boolean beginStream(ByteBuffer absBuffer);

	public boolean endStream();

	public int updateStream(int lastTreatedBufferIndex);

	public int checkStream();

	// Monitoring OUT arg, OK if allocated once outside function loop for internal data conversion
	public boolean monitorStream(FloatBuffer monitoring);
	// #endregion

	// #region K7 & Test

	public boolean K7Reset();

	public boolean K7Initialize();

	public boolean K7Configure();

	public boolean isK7Ready();

	public int getK7Version();

	public int getK7Timestamp();

	public int getK7Temperature();

	public int getK7Vccint();

	public int getK7Vccaux();

	public int getK7Vccbram();
	// #endregion

	// #region Sensors

	public int getTemperature();

	public int getVccint();

	public int getVccaux();
	// #endregion

	// #region Tests

	public boolean isAcquisitionPaused();

	public boolean setAcquisitionPause(boolean pause);

	public boolean startStopCoder(boolean startStop);

	public boolean startStopTimer(boolean startStop);

	/**
	 * Only bits 0 to 2 of mask are documented above, while setCoderValues documents bits 0 to 4.
	 */
	public boolean resetCoder(int mask);

	public boolean incrementCoder(int index, int increment);

	public boolean decrementCoder(int index, int decrement);
	// #endregion

	// #region EPROM

	public boolean writeEprom(int address, ByteBuffer data, int offset, int size);

	/**
	 * DataProviderC names this argument location and defines EPROM_PROBE to EPROM_OTHER (0 to 3)
	 * for it.
	 */
	public boolean readEprom(int address, ByteBuffer data, int offset, int size);

	// #endregion

	// #region Enum

	public enum EDPCSessionError {
		/**
		 * The declaration order differs from DataProviderC's SESSION_* codes. DDR is the third
		 * constant here but -3 there, and Generic is the fourth but -2, so never convert between
		 * them by ordinal. PlatformMantis.openSession handles all four values and throws on any
		 * added one.
		 */
		DPC_Session_NoError, DPC_Session_FPGAError, DPC_Session_FPGA_DDRError, DPC_Session_GenericError
	}

	// #endregion
}
