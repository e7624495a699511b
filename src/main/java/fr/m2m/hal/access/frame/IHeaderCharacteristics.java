package fr.m2m.hal.access.frame;

import java.nio.ByteBuffer;

/**
 * Header fields of one frame. Beyond what IFrameCharacteristics offers, it also gives the frame
 * type, flags and header size. Its footer getters are named getFooterAddress and getFooterSize,
 * and its coder count getter is named getCoderCount. Only extractCoderValue and extractTimerValue
 * take the frame buffer; every other getter here takes no argument.
 */
public interface IHeaderCharacteristics {

	/**
	 * Return the frame version
	 * @return frame version
	 */
	public int getFrameVersion();

	/**
	 * Return the frame number
	 * @return frame number
	 */
	public int getFrameId();

	/**
	 * Return the frame type
	 * @return frame type
	 */
	public int getFrameType();

	/**
	 * Return the configuration major index
	 * @return configuration major index
	 */
	public int getSettingsMajorId();

	/**
	 * Return the configuration minor index
	 * @return configuration minor index
	 */
	public int getSettingsMinorId();

	/**
	 * Return the the frame size
	 * @return the frame size
	 */
	public int getFrameSize();

	/**
	 * Return the coder count
	 * @return Coder count
	 */
	public int getCoderCount();

	/**
	 * Get Coder data start address.
	 *
	 * @return coder data address
	 */
	public int getCoderDataAddress();

	/**
	 * Get Coder data Size.
	 *
	 * @return coder data size
	 */
	public int getCoderDataSize();

	/**
	 * Get Data slot start address.
	 *
	 * @return data slot address
	 */
	public int getDataSlotAddress();

	/**
	 * Get Data slot Size.
	 *
	 * @return data slot size
	 */
	public int getDataSlotSize();

	/**
	 * Get Max slot start address.
	 *
	 * @return Max slot address
	 */
	public int getMaxSlotAddress();

	/**
	 * Get Max slot Size.
	 *
	 * @return Max slot size
	 */
	public int getMaxSlotSize();

	/**
	 * Get Fmc slot start address.
	 *
	 * @return Fmc slot address
	 */
	public int getFmcDataSlotAddress();

	/**
	 * Get Fmc Slot Size.
	 *
	 * @return Fmc slot size
	 */
	public int getFmcDataSlotSize();

	/**
	 * Get Sw slot start address.
	 * @return Sw slot address
	 */
	public int getSwSlotAddress();

	/**
	 * Get Sw Slot Size.
	 *
	 * @return Sw slot size
	 */
	public int getSwSlotSize();

	/**
	 * Get Footer slot start address.
	 * @return Footer slot address
	 */
	public int getFooterAddress();

	/**
	 * Get  Footer slot Size.
	 *
	 * @return Footer slot size
	 */
	public int getFooterSize();

	/**
	 * Return the flags.
	 * @return the flags
	 */
	public int getFlags();

	/**
	 * Return the header size.
	 * @return the header size
	 */
	public int getHearderSize();

	/**
	 * Extract the coder value with the index value
	 * @param inFrame input frame buffer
	 * @param inIndex coder value index
	 * @return Coder value
	 */
	int extractCoderValue(ByteBuffer inFrame, int inIndex);

	/** Returns the timer value of the frame. */
	public float extractTimerValue(ByteBuffer inFrame);
}
