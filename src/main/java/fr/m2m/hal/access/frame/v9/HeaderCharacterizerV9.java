/*
 * Parses and validates a version 9 frame header and exposes its fields, plus the end of its last
 * slot as the footer address. characterizeHeader walks fixed-width fields from the buffer's
 * position using absolute gets. It checks a fixed magic int and the version short, records where
 * the coder block lies, skips sixteen shorts, then reads two slot address/size pairs and a flags
 * short. extractCoderValue and extractTimerValue read from index 0 of whatever buffer they get,
 * not from the header start.
 */
package fr.m2m.hal.access.frame.v9;

import fr.m2m.hal.access.frame.IHeaderCharacteristics;

import java.nio.ByteBuffer;

/**
 * Frame header characterizer for frames with version 9.
 * 
 */
public class HeaderCharacterizerV9 implements IHeaderCharacteristics
{
    private static final int SHORT_SIZE  = 2;

    private static final int INT_SIZE    = 4;

    private static final int VERSION = 9;

    /**
     * 5 * 18 = 90 bytes, the same count characterizeHeader consumes: 4 + 4 + 2 + 2 + 4 + 4 + 20 +
     * 32 + 4 * 4 + 2.
     */
    private static final int HEADER_SIZE = 5 * 18;

    private static final int CODER_COUNT = 5;

    private static final int ANALOG_COUNT = 16;

    public static IHeaderCharacteristics characterizeHeader(final ByteBuffer frame)
    {
        final HeaderCharacterizerV9 result = new HeaderCharacterizerV9();

        // pos is absolute, so coderDataAddress and headerSize equal header offsets only when the
        // buffer's position is 0.
        int pos = frame.position();

        int magicNumber = frame.getInt(pos);
        // A wrong magic number or version throws IllegalStateException before any later field is
        // read.
        if (magicNumber != -3232534)
        {
            throw new IllegalStateException();
        }
        pos += INT_SIZE;

        result.frameSize = frame.getInt(pos);
        pos += INT_SIZE;

        // unused short
        frame.getShort(pos);
        pos += SHORT_SIZE;

        int version = frame.getShort(pos);
        if (version != VERSION)
        {
            throw new IllegalStateException();
        }
        pos += SHORT_SIZE;

        result.settingsMajorId = frame.getInt(pos);
        pos += INT_SIZE;

        result.frameId = frame.getInt(pos);
        pos += INT_SIZE;

        // Five ints (20 bytes) starting 20 bytes after the header start.
        result.coderDataAddress = pos;
        result.coderDataSize = CODER_COUNT * 4;
        pos += result.coderDataSize;

        // The loop only advances pos by 32 bytes; these shorts are not read or stored.
        for (int i = 0; i < ANALOG_COUNT; i++)
        {
            pos += SHORT_SIZE;
        }

        // This lands 72 bytes after the start, the offset HeaderAddressesV9 reports for the data
        // slot address, and the size follows at 76.
        result.dataSlotAddress = frame.getInt(pos);
        pos += INT_SIZE;

        result.dataSlotSize = frame.getInt(pos);
        pos += INT_SIZE;

        result.maxSlotAddress = frame.getInt(pos);
        pos += INT_SIZE;

        result.maxSlotSize = frame.getInt(pos);
        pos += INT_SIZE;

        result.flags = frame.getShort(pos);
        pos += SHORT_SIZE;

        // The final pos includes the starting position, so from position 0 this equals
        // HEADER_SIZE.
        result.headerSize = pos;

        return result;
    }

    private int settingsMajorId;

    private int frameId;

    private int frameSize;

    private int coderDataAddress;

    private int coderDataSize;

    private int dataSlotAddress;

    private int dataSlotSize;

    private int maxSlotAddress;

    private int maxSlotSize;

    private int flags;

    private int headerSize;

    private HeaderCharacterizerV9()
    {}

    @Override
    public int getFrameVersion()
    {
        return VERSION;
    }

    @Override
    public int getFrameId()
    {
        return frameId;
    }

    @Override
    public int getFrameType()
    {
        return 0;
    }

    @Override
    public int getSettingsMajorId()
    {
        return settingsMajorId;
    }

    @Override
    public int getSettingsMinorId()
    {
        return 0;
    }

    @Override
    public int getFrameSize()
    {
        return frameSize;
    }

    /**
     * Size of header of an unformatted frame.
     * 
     * @return the header size in bytes
     */
    public static int getHeaderSize()
    {
        return HEADER_SIZE;
    }

    @Override
    public int getCoderCount()
    {
        return CODER_COUNT;
    }

    @Override
    public int getCoderDataAddress()
    {
        return coderDataAddress;
    }

    @Override
    public int getCoderDataSize()
    {
        return coderDataSize;
    }

    @Override
    public int getDataSlotAddress()
    {
        return dataSlotAddress;
    }

    @Override
    public int getDataSlotSize()
    {
        return dataSlotSize;
    }

    @Override
    public int getMaxSlotAddress()
    {
        return maxSlotAddress;
    }

    @Override
    public int getMaxSlotSize()
    {
        return maxSlotSize;
    }

    @Override
    public int getFmcDataSlotAddress()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getFmcDataSlotSize()
    {
        return 0;
    }

    @Override
    public int getFlags()
    {
        return flags;
    }

    @Override
    public int extractCoderValue(final ByteBuffer frame, final int coder)
    {
        // Offsets are coder * 4 from index 0, so the buffer must start at the coder block, with
        // coder taking values 0 to 4.
        return frame.getInt(coder * 4);
    }

    @Override
    public float extractTimerValue(final ByteBuffer frame)
    {
        // The cast happens before the division, so it is float division: 2500 gives 2.5f. It reads
        // the same int as extractCoderValue(frame, 3).
        return (float) frame.getInt(4 * 3) / 1000;
    }

    public static int getFrameIdAddress()
    {
        // 4 + 4 + 2 + 2 + 4 bytes precede the frame id.
        return 16;
    }

    @Override
    public int getHearderSize()
    {
        return headerSize;
    }

    @Override
    public int getSwSlotAddress()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSwSlotSize()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getFooterAddress()
    {
        // The footer starts at the end of the highest non-empty slot, or at the header end if all
        // slots are empty. Example: a header of 90, a data slot at 100 of size 400 and an empty
        // max slot give 500. The FMC branch never runs because its size is always 0, so the
        // throwing getFmcDataSlotAddress is not reached.
        int maxAddress = getHearderSize();
        int size = 0;

        if (getDataSlotSize() != 0)
        {
            if (getDataSlotAddress() >= maxAddress)
            {
                size = getDataSlotSize();
                maxAddress = getDataSlotAddress();
            }
        }

        if (getMaxSlotSize() != 0)
        {
            if (getMaxSlotAddress() > maxAddress)
            {
                size = getMaxSlotSize();
                maxAddress = getMaxSlotAddress();
            }
        }

        if (getFmcDataSlotSize() != 0)
        {
            if (getFmcDataSlotAddress() > maxAddress)
            {
                size = getFmcDataSlotSize();
                maxAddress = getFmcDataSlotAddress();
            }
        }

        return maxAddress + size;
    }

    @Override
    public int getFooterSize()
    {
        throw new UnsupportedOperationException();
    }

}
