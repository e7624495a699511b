/*
 * Reads a version-10 footer, a 16-bit tag followed by padding up to the frame end, and reports the
 * padding size. Frame statistics and frame duration do not exist in this format and throw
 * UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v10;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.IFooterCharacteristics;

import java.nio.ByteBuffer;

public class FooterCharacterizerV10 extends ACharacterizer implements IFooterCharacteristics {

	private int footerPaddingSize;

	
	public static IFooterCharacteristics characterizeFooter(ByteBuffer buffer, int footerAddress, int frameSize) {
		FooterCharacterizerV10 result = new FooterCharacterizerV10();
		int address = buffer.position();
		int tag = buffer.getShort(address) & 0xFFFF;
		if (tag != 0xCEAC) {
			;
		}
		address += 2;
		// When the view's position is 0, footerAddress + address is the frame offset just past the
		// tag. With frameSize 1000 and footerAddress 990, the padding is 1000 − 992 = 8 bytes.
		result.footerPaddingSize = frameSize - (footerAddress + address);
		return result;
	}
	
	@Override
	public boolean hasFooterPadding() {
		return true;
	}

	@Override
	public int getFooterPaddingSize() {
		return footerPaddingSize;
	}

	@Override
	public boolean hasFrameStatistics() {
		return false;
	}

	@Override
	public int getFrameStatisticsDataAddress() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getFrameStatisticsDataSize() {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractFrameDuration(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

}
