package fr.m2m.hal.access.frame.v11;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;

import java.nio.ByteBuffer;

/**
 * The Class HeaderCharacterizer.
 */
public class HeaderCharacterizerV11 extends ACharacterizer implements IHeaderCharacteristics {

    /** The Constant VERSION. */
    private static final int VERSION = 11;

    /** The Constant HEADER_SIZE. */
    private static final int HEADER_SIZE = 70;

    /** The Constant CODER_COUNT. */
    private static final int CODER_COUNT = 6;

    /** The settings major id. */
    private int settingsMajorId;

    /** The frame id. */
    private int frameId;

    /** The frame size. */
    private int frameSize;

    /** The coder data address. */
    private int coderDataAddress;

    /** The coder data size. */
    private int coderDataSize;

    /** The data slot address. */
    private int dataSlotAddress;

    /** The data slot size. */
    private int dataSlotSize;

    /** The max slot address. */
    private int maxSlotAddress;

    /** The max slot size. */
    private int maxSlotSize;

    /** The fmc slot address. */
    private int fmcSlotAddress;

    /** The fmc slot size. */
    private int fmcSlotSize;

    /** The flags. */
    private int flags;

    /** The header size. */
    private int headerSize;

    /**
     * Characterize header.
     *
     * @param buffer
     *            the buffer
     * @return the header characteristics
     */
    public static IHeaderCharacteristics characterizeHeader(final ByteBuffer buffer) {
        // Reads the header from buffer.position() without moving it. Unlike the shot addresses,
        // coderDataAddress and headerSize here are absolute buffer positions. Starting at 0, the
        // bytes read add up to 4 + 4 + 2 + 2 + 4 + 4 + 24 + 24 + 2 = 70, which equals HEADER_SIZE.
        final HeaderCharacterizerV11 charac = new HeaderCharacterizerV11();
        int currentAddress = buffer.position();

        final int magicNumber = buffer.getInt(currentAddress);
        currentAddress += 4;
        // The first int must equal this exact constant, otherwise the buffer is rejected before
        // anything else is read.
        if (magicNumber != -3232534) {
            throw new IllegalStateException();
        }

        charac.frameSize = buffer.getInt(currentAddress);
        currentAddress += 4;

        // A short is skipped. The read only bound-checks it.
        buffer.getShort(currentAddress);
        currentAddress += 2;

        final short version = buffer.getShort(currentAddress);
        currentAddress += 2;
        // Only frames whose version short equals 11 are accepted.
        if (version != VERSION) {
            throw new IllegalStateException();
        }

        charac.settingsMajorId = buffer.getInt(currentAddress);
        currentAddress += 4;
        charac.frameId = buffer.getInt(currentAddress);
        currentAddress += 4;

        // The coder block is six ints (24 bytes) and is not read here. extractCoderValue reads int
        // index * 4 of this block, and extractTimerValue reads int 3 divided by 1e3, so 2500 gives
        // 2.5.
        charac.coderDataAddress = currentAddress;
        charac.coderDataSize = CODER_COUNT * 4;
        currentAddress += charac.coderDataSize;

        // The slot addresses and sizes are taken exactly as stored in the frame. No check ties
        // them to frameSize or to the buffer limit.
        charac.dataSlotAddress = buffer.getInt(currentAddress);
        currentAddress += 4;
        charac.dataSlotSize = buffer.getInt(currentAddress);
        currentAddress += 4;

        charac.maxSlotAddress = buffer.getInt(currentAddress);
        currentAddress += 4;
        charac.maxSlotSize = buffer.getInt(currentAddress);
        currentAddress += 4;

        charac.fmcSlotAddress = buffer.getInt(currentAddress);
        currentAddress += 4;
        charac.fmcSlotSize = buffer.getInt(currentAddress);
        currentAddress += 4;

        // The flags short is sign-extended, so a set top bit gives a negative int.
        charac.flags = buffer.getShort(currentAddress);
        currentAddress += 2;

        charac.headerSize = currentAddress;

        return charac;
    }

    /**
     * Instantiates a new header characterizer.
     */
    private HeaderCharacterizerV11() {
    }

    /**
     * Gets the frame version.
     *
     * @return the frame version
     */
    @Override
    public int getFrameVersion() {
        return VERSION;
    }

    /**
     * Gets the frame id.
     *
     * @return the frame id
     */
    @Override
    public int getFrameId() {
        return frameId;
    }

    /**
     * Gets the frame type.
     *
     * @return the frame type
     */
    @Override
    public int getFrameType() {
        return 0;
    }

    /**
     * Gets the settings major id.
     *
     * @return the settings major id
     */
    @Override
    public int getSettingsMajorId() {
        return settingsMajorId;
    }

    /**
     * Gets the settings minor id.
     *
     * @return the settings minor id
     */
    @Override
    public int getSettingsMinorId() {
        return 0;
    }

    /**
     * Gets the frame size.
     *
     * @return the frame size
     */
    @Override
    public int getFrameSize() {
        return frameSize;
    }

    /**
     * Gets the header size.
     *
     * @return the header size
     */
    public static int getHeaderSize() {
        return HEADER_SIZE;
    }

    /**
     * Gets the coder count.
     *
     * @return the coder count
     */
    @Override
    public int getCoderCount() {
        return CODER_COUNT;
    }

    /**
     * Gets the coder data address.
     *
     * @return the coder data address
     */
    @Override
    public int getCoderDataAddress() {
        return coderDataAddress;
    }

    /**
     * Gets the coder data size.
     *
     * @return the coder data size
     */
    @Override
    public int getCoderDataSize() {
        return coderDataSize;
    }

    @Override
    public int getDataSlotAddress() {
        return dataSlotAddress;
    }

    /**
     * Gets the data slot size.
     *
     * @return the data slot size
     */
    @Override
    public int getDataSlotSize() {
        return dataSlotSize;
    }

    /**
     * Gets the max slot address.
     *
     * @return the max slot address
     */
    @Override
    public int getMaxSlotAddress() {
        return maxSlotAddress;
    }

    /**
     * Gets the max slot size.
     *
     * @return the max slot size
     */
    @Override
    public int getMaxSlotSize() {
        return maxSlotSize;
    }

    /**
     * Gets the fmc data slot address.
     *
     * @return the fmc data slot address
     */
    @Override
    public int getFmcDataSlotAddress() {
        return fmcSlotAddress;
    }

    /**
     * Gets the fmc data slot size.
     *
     * @return the fmc data slot size
     */
    @Override
    public int getFmcDataSlotSize() {
        return fmcSlotSize;
    }

    /**
     * Gets the flags.
     *
     * @return the flags
     */
    @Override
    public int getFlags() {
        return flags;
    }

    /**
     * Extract coder value.
     *
     * @param buffer
     *            the buffer
     * @param index
     *            the index
     * @return the int
     */
    @Override
    public int extractCoderValue(final ByteBuffer buffer, final int index) {
        return buffer.getInt(index * 4);
    }

    /**
     * Extract timer value.
     *
     * @param buffer
     *            the buffer
     * @return the float
     */
    @Override
    public float extractTimerValue(final ByteBuffer buffer) {
        return buffer.getInt(3 * 4) / 1e3f;
    }

    /**
     * Gets the frame id address.
     *
     * @return the frame id address
     */
    public static int getFrameIdAddress() {
        // 4 + 4 + 2 + 2 + 4 = 16, the position of the frame id when the header starts at byte 0.
        return 4 * 4;
    }

    /**
     * Gets the hearder size.
     *
     * @return hearder size
     */
    @Override
    public int getHearderSize() {
        return headerSize;
    }

    /**
     * Gets the sw data slot address.
     *
     * @return the sw data slot address
     */
    @Override
    public int getSwSlotAddress() {
        throw new UnsupportedOperationException();
    }

    /**
     * Gets the sw data slot size.
     *
     * @return the sw data slot size
     */
    @Override
    public int getSwSlotSize() {
        throw new UnsupportedOperationException();
    }

    /**
     * Gets the footer address.
     *
     * @return the footer address
     */
    @Override
    public int getFooterAddress() {
        // The footer starts at the end of the non-empty slot with the greatest address, or at the
        // header end if every slot is empty. Only addresses are compared, not end positions. For
        // example, data at 70 with size 100 and max at 170 with size 20 give 190.
        int address = getHearderSize();
        int size = 0;

        // 1. Find shot slot address
        if (getDataSlotSize() != 0 && getDataSlotAddress() >= address) {
            address = getDataSlotAddress();
            size = getDataSlotSize();
        }

        // 2. Find max slot address
        if (getMaxSlotSize() != 0 && getMaxSlotAddress() > address) {
            address = getMaxSlotAddress();
            size = getMaxSlotSize();
        }

        // 3. Find fmc slot address
        if (getFmcDataSlotSize() != 0 && getFmcDataSlotAddress() > address) {
            address = getFmcDataSlotAddress();
            size = getFmcDataSlotSize();
        }
        return address + size;
    }

    @Override
    public int getFooterSize() {
        throw new UnsupportedOperationException();
    }
}
