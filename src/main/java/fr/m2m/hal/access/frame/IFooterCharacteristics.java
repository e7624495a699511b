package fr.m2m.hal.access.frame;

import java.nio.ByteBuffer;

/**
 * Its padding, frame statistics and frame duration methods have the same names and signatures as
 * those in IFrameCharacteristics.
 */
public interface IFooterCharacteristics {

	boolean hasFooterPadding();

	int getFooterPaddingSize();

	/**
	 * Get Frame statistics data start address.
	 *
	 * @return FrameStatisticsData Address
	 */
	public int getFrameStatisticsDataAddress();

	/**
	 * Get Frame statistics data size.
	 *
	 * @return FrameStatisticsData Size
	 */
	public int getFrameStatisticsDataSize();

	/**
	 * Have this frame Frame statistics?
	 *
	 * @return true if this frame have Frame statistics.
	 */
	public boolean hasFrameStatistics();
	
	/** Returns the frame duration in milli seconds. */
	public float extractFrameDuration(ByteBuffer inFrame);

}
