/*
 * Reads the 2-byte footer tag and derives how many padding bytes remain between the end of that
 * tag and the end of the frame. No frame statistics or duration are available, so those members
 * report false or throw.
 */
package fr.m2m.hal.access.frame.v8;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.IFooterCharacteristics;

import java.nio.ByteBuffer;

/**
 * Characterize the Footer subframe.
 */
public class FooterCharacterizerV8 extends ACharacterizer implements IFooterCharacteristics
{
	private int footerPaddingSize;

	/**
	 * footerAddress is the footer's offset from the frame start and frameSize is the total frame
	 * length, both taken from the header.
	 */
	public static IFooterCharacteristics characterizeFooter(ByteBuffer buffer, int footerAddress, int frameSize)
	{
		FooterCharacterizerV8 characterizer = new FooterCharacterizerV8();

		int offset = buffer.position();

		// footer specific informations
		// --------------------------------------------

		// footer tag is read but a mismatch is tolerated
		if( (buffer.getShort(offset) & 0xffff) != 52908 )
		{
		}
		offset += 2;
		// With the footer at 990 in a 1000-byte frame and a view positioned at 0, padding is 1000
		// - (990 + 2) = 8 bytes.
		characterizer.footerPaddingSize = frameSize - (footerAddress + offset);

		return characterizer;
	}

	@Override
	public boolean hasFooterPadding()
	{
		return true;
	}
	@Override
	public int getFooterPaddingSize()
	{
		return footerPaddingSize;
	}
	@Override
	public boolean hasFrameStatistics()
	{
		return false;
	}
	@Override
	public int getFrameStatisticsDataAddress()
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public int getFrameStatisticsDataSize()
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public float extractFrameDuration(ByteBuffer buffer)
	{
		throw new UnsupportedOperationException();
	}
}
