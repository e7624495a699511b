/*
 * Reads the V7 footer's 16-bit end marker and derives how many padding bytes remain from just
 * after that marker to the end of the frame. Padding is always reported as present, while frame
 * statistics and duration are absent or throw UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v7;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.IFooterCharacteristics;

import java.nio.ByteBuffer;

public class FooterCharacterizerV7 extends ACharacterizer implements IFooterCharacteristics
{
    private int footerPaddingSize;

    public static IFooterCharacteristics characterizeFooter(ByteBuffer bbuffer, int footerAddress, int frameSize)
    {
        FooterCharacterizerV7 info = new FooterCharacterizerV7();

        final int SHORT_SIZE = Short.SIZE / 8;

        final int BEEF_SIZE = SHORT_SIZE;

        int cursor = bbuffer.position();

        // Get the end address
        final int footerEndAddress = cursor;
        cursor += BEEF_SIZE;

        // Magic value indicating the end of the "true" raw data
        int footerValue = bbuffer.getShort(footerEndAddress) & 0xFFFF;
        if (footerValue != 0xCEAC)
        {
        }

        // The cursor is the view's position plus 2; for example, with a view starting at 0, a
        // footer address of 1000 and a frame size of 1024, the padding is 1024 - (1000 + 2) = 22.
        info.footerPaddingSize = frameSize - (footerAddress + cursor);

        return info;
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
    public float extractFrameDuration(ByteBuffer bb)
    {
        throw new UnsupportedOperationException();
    }
}
