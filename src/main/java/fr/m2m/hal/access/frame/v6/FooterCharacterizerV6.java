/*
 * Reads the two-byte footer marker and works out how many padding bytes lie between the end of
 * that marker and the end of the frame. The marker is compared against a fixed value, but a
 * mismatch does nothing. Frame statistics and duration are not available.
 */
package fr.m2m.hal.access.frame.v6;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.IFooterCharacteristics;

import java.nio.ByteBuffer;

/**
 * FooterCharacterizerV6 implementation
 */
public class FooterCharacterizerV6 extends ACharacterizer implements IFooterCharacteristics
{
	private int footerPaddingSize;

	/**
	 * Static factory to return FooterCharacterizerV6
	 * @param buffer the input byte buffer
	 * @return IFooterCharacteristics
	 */
	static public IFooterCharacteristics characterizeFooter(final ByteBuffer buffer, final int startAddr, final int endAddr)
	{
		final FooterCharacterizerV6 _this = new FooterCharacterizerV6();

		int offset = buffer.position();

		final short footerHeader = buffer.getShort(offset);
		final int unsignedFooterHeader = footerHeader & 0xffff;
		if ((unsignedFooterHeader != 0xceac))
		{
			// Footer marker is not enforced
		}
		offset += Short.SIZE / Byte.SIZE;

		// With a view at position 0, footer start 1000 and frame end 1024, the padding is 1024 -
		// (1000 + 2) = 22 bytes.
		_this.footerPaddingSize = (endAddr) - (startAddr + offset);

		return _this;
	}

	@Override
	public boolean hasFooterPadding()
	{
		return true;
	}

	@Override
	public int getFooterPaddingSize()
	{
		return this.footerPaddingSize;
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
	public float extractFrameDuration(final ByteBuffer buffer)
	{
		throw new UnsupportedOperationException();
	}

}
