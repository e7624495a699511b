/*
 * Reads a version-9 frame footer, which begins with a 2-byte marker, and computes how many padding
 * bytes lie between that marker and the frame's declared size. Frame statistics and duration are
 * not available here and throw UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v9;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.IFooterCharacteristics;

import java.nio.ByteBuffer;

public class FooterCharacterizerV9 extends ACharacterizer implements IFooterCharacteristics {
	
	private int footerPaddingSize;

	public static IFooterCharacteristics characterizeFooter(ByteBuffer buffer, int footerAddress, int frameSize) {
		FooterCharacterizerV9 characterizer = new FooterCharacterizerV9();
		
		int current = buffer.position();

		/*
		 *	Structure is:
		 *  Entiers non signes codes sur 2 octets (big-endian) 0xCEAC
		 */

		// the cookie is read but a mismatch is tolerated
		if ((buffer.getShort(current) & 0xFFFF) != 0xCEAC) {
		}
		// The marker is skipped whatever its value; a mismatch does not stop parsing.
		current        += SHORT_SIZE;

		// current counts from index 0 of the view, so its position adds to the bytes consumed:
		// with position 0, footerAddress 990 and frameSize 1000, padding is 1000 - (990 + 2) = 8.
		characterizer.footerPaddingSize = frameSize - (footerAddress + current);
		
		return characterizer;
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
