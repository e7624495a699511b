/*
 * Locates the frame statistics and end-of-frame padding in a V11 footer and decodes the frame
 * duration from the statistics slice.
 */
package fr.m2m.hal.access.frame.v11;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.IFooterCharacteristics;

import java.nio.ByteBuffer;

public class FooterCharacterizerV11 extends ACharacterizer implements IFooterCharacteristics {

	@Override
	public boolean hasFrameStatistics() {
		return true;
	}

	@Override
	public int getFrameStatisticsDataAddress() {
		return frameStatiticsDataAdress;
	}

	@Override
	public int getFrameStatisticsDataSize() {
		return frameStatiticsDataSize;
	}

	@Override
	public int getFooterPaddingSize() {
		return footerPaddingSize;
	}

	@Override
	public boolean hasFooterPadding() {
		return true;
	}

	@Override
	public float extractFrameDuration(ByteBuffer appBuffer) {
		// The statistics hold one 4-byte integer divided by one million; a raw 2500000 yields 2.5.
		return appBuffer.getInt(0) / 1000000f;
	}

	private int frameStatiticsDataAdress;
	private int frameStatiticsDataSize;
	private int footerPaddingSize;

	/**
	 * Characterizes the footer: frame statistics and padding size.
	 *
	 * @param buf
	 * @param address_
	 * @param frameSize
	 * @return
	 */
	public static IFooterCharacteristics characterizeFooter(ByteBuffer buf, int address_, int frameSize) {

		FooterCharacterizerV11 out = new FooterCharacterizerV11();

		int address = buf.position();
		int zeroAddress = address;

		// Statistics start at the footer's first byte, so this offset is 0 and the field ends at
		// offset 4.
		out.frameStatiticsDataAdress = address - zeroAddress;
		buf.getInt(address);
		out.frameStatiticsDataSize = 4;
		address += out.frameStatiticsDataSize;
		int sync = buf.getShort(address) & 0xFFFF;
		if (sync != 0xCEAC) {

		}
		address += 2;
		// The 2-byte word after the statistics closes the footer and the rest of frameSize is
		// padding; with the view at position 0, footer at 994 and frameSize 1000, 1000 - (994 + 6)
		// = 0.
		out.footerPaddingSize = frameSize - (address_ + address);

		return out;

	}

}
