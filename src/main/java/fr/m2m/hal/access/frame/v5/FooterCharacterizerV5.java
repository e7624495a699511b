/*
 * Reads the V5 frame footer word and works out how many padding bytes follow it up to the end of
 * the frame. characterizeFooter reads a 16-bit identifier with an absolute get at the buffer's
 * position and keeps only the padding size. Frame statistics and duration are not available in
 * this layout, and their accessors throw UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v5;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.IFooterCharacteristics;

import java.nio.ByteBuffer;

public class FooterCharacterizerV5 extends ACharacterizer implements IFooterCharacteristics {
    public static IFooterCharacteristics characterizeFooter(final ByteBuffer buffer, final int footerAddress, final int frameSize) {
        final FooterCharacterizerV5 characterizer = new FooterCharacterizerV5();
        final int startOffset = buffer.position();
        int offset = startOffset;

        // Masked with 0xFFFF so the identifier compares as an unsigned 16-bit value.
        final int frameFooterId = buffer.getShort(offset) & 0xFFFF;
        if (frameFooterId != 0xCEAC) {
            // TODO Manage this situation
        }
        offset += SHORT_SIZE;

        // footerAddress and frameSize are relative to the frame start, while offset still includes
        // the buffer's start position. With a start position of 0 the result is frameSize −
        // footerAddress − 2; for example, a 1000-byte frame with its footer at 900 yields 98
        // padding bytes.
        characterizer.footerPaddingSize = frameSize - (footerAddress + offset);

        return characterizer;
    }

    private static final int SHORT_SIZE = 2;

    /* (non-Javadoc)
     * @see fr.m2m.hal.access.frame.IFooterCharacteristics#hasFooterPadding()
     */
    @Override
    public boolean hasFooterPadding() {
        return true;
    }

    /* (non-Javadoc)
     * @see fr.m2m.hal.access.frame.IFooterCharacteristics#getFooterPaddingSize()
     */
    @Override
    public int getFooterPaddingSize() {
        return footerPaddingSize;
    }

    /* (non-Javadoc)
     * @see fr.m2m.hal.access.frame.IFooterCharacteristics#hasFrameStatistics()
     */
    @Override
    public boolean hasFrameStatistics() {
        return false;
    }

    /* (non-Javadoc)
     * @see fr.m2m.hal.access.frame.IFooterCharacteristics#getFrameStatisticsDataAddress()
     */
    @Override
    public int getFrameStatisticsDataAddress() {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see fr.m2m.hal.access.frame.IFooterCharacteristics#getFrameStatisticsDataSize()
     */
    @Override
    public int getFrameStatisticsDataSize() {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see fr.m2m.hal.access.frame.IFooterCharacteristics#extractFrameDuration(java.nio.ByteBuffer)
     */
    @Override
    public float extractFrameDuration(final ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    private int footerPaddingSize;
}
