package fr.m2m.hal.access.frame;

/**
 * Each getter returns -1 when its item is absent, so test for -1 before using a value as an offset
 * or length. subBufferView throws IllegalArgumentException on a negative position. Addresses and
 * sizes come in pairs, apart from the frame size.
 */
public interface IHeaderAddresses {

	/**
	 * Returns the addr slot shot address. 
	 * @return the addr slot shot address, return -1 if it not exist
	 */
	public int getAddrSlotShotAddr();

	/**
	 * Returns the addr slot shot size. 
	 * @return the addr slot shot size, return -1 if it not exist
	 */
	public int getAddrSlotShotSize();

	/**
	 * Returns the addr slot sw address. 
	 * @return the addr slot sw address, return -1 if it not exist
	 */
	public int getAddrSlotSwAddr();

	/**
	 * Returns the addr slot sw size. 
	 * @return the addr slot sw size, return -1 if it not exist
	 */
	public int getAddrSlotSwSize();

	/**
	 * Returns the addr slot Fmc address. 
	 * @return the addr slot Fmc address, return -1 if it not exist
	 */
	public int getAddrSlotFmcAddr();

	/**
	 * Returns the addr slot Fmc size. 
	 * @return the addr slot Fmc size, return -1 if it not exist
	 */
	public int getAddrSlotFmcSize();

	/**
	 * Returns the addr footer address. 
	 * @return the addr footer address, return -1 if it not exist
	 */
	public int getAddrFooterAddr();

	/**
	 * Returns the addr footer size. 
	 * @return the addr footer size, return -1 if it not exist
	 */
	public int getAddrFooterSize();

	/**
	 * Returns the frame size. 
	 * @return the frame size, return -1 if it not exist
	 */
	public int getAddrFrameSize();
}
