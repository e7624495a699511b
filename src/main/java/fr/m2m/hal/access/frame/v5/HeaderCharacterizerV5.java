/*
 * Parses the fixed-layout header of a version 5 frame from a ByteBuffer. characterizeHeader, the
 * only place that builds an instance, walks the header from the buffer's current position, checks
 * a leading marker and the version, and stores the frame size, frame id, settings id, slot
 * locations and header end. The getters return those values, and getFooterAddress combines them to
 * find where the last slot ends. Values this version lacks come back as 0 or throw
 * UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v5;

import fr.m2m.hal.access.frame.IHeaderCharacteristics;

import java.nio.ByteBuffer;

/**
 * Header characterizer for version 5 of frame header.
 */
public class HeaderCharacterizerV5 implements IHeaderCharacteristics {

    private static final int SHORT_SIZE = 2;
    private static final int INT_SIZE = 4;

    private static final int VERSION = 5;
    /**
     * The 98 bytes break down as marker 4, frame size 4, frame id 2, version 2, settings 2, five
     * coder ints 20, sixteen analog shorts 32, slot addresses and sizes 16, and four skipped ints
     * 16.
     */
    private static final int HEADER_SIZE = 98;
    private static final int CODER_COUNT = 5;
    private static final int ANALOG_COUNT = 16;

    private short   settingsMajorId;
    private int     frameSize;
    private int     frameId;
    private int     coderDataAddress, coderDataSize;
    private int     dataSlotAddress, dataSlotSize;
    private int     maxSlotAddress, maxSlotSize;
    private int     flags;
    private int     headerSize;

    public static int getHeaderSize() {return HEADER_SIZE;}
    public static int getFrameIdAddress() {return 8;}

    public static IHeaderCharacteristics characterizeHeader(ByteBuffer buffer) {
	HeaderCharacterizerV5 characterizer = new HeaderCharacterizerV5();

	// Every read uses an absolute getInt/getShort, so the buffer position never moves and each
	// stored address counts from buffer index 0.
	int bufferAddress = buffer.position();
	// Any first int other than the fixed marker rejects the buffer before anything else is read.
	if (buffer.getInt(bufferAddress) != -3232534) throw new IllegalStateException();
	bufferAddress += INT_SIZE;

	// Header global data
	characterizer.frameSize = buffer.getInt(bufferAddress);
	bufferAddress += INT_SIZE;
	characterizer.frameId = buffer.getShort(bufferAddress);
	bufferAddress += SHORT_SIZE;
	short frameHeaderVersion = buffer.getShort(bufferAddress);
	bufferAddress += SHORT_SIZE;
	if (frameHeaderVersion != VERSION) throw new IllegalStateException();

	// Settings
	characterizer.settingsMajorId = buffer.getShort(bufferAddress);
	bufferAddress += SHORT_SIZE;

	// Coder datas
	characterizer.coderDataAddress = bufferAddress;
	characterizer.coderDataSize = CODER_COUNT * INT_SIZE;
	bufferAddress += characterizer.coderDataSize;

	// Analog datas
	// Discard
	for (int i = 0 ; i < ANALOG_COUNT ; i++) {
	    bufferAddress += SHORT_SIZE;
	}

	// Data slot
	characterizer.dataSlotAddress = buffer.getInt(bufferAddress);
	bufferAddress += INT_SIZE;
	characterizer.dataSlotSize = buffer.getInt(bufferAddress);
	bufferAddress += INT_SIZE;

	// Max slot
	characterizer.maxSlotAddress = buffer.getInt(bufferAddress);
	bufferAddress += INT_SIZE;
	characterizer.maxSlotSize = buffer.getInt(bufferAddress);
	bufferAddress += INT_SIZE;

	// Discard
	buffer.getInt(bufferAddress);
	bufferAddress += INT_SIZE;
	buffer.getInt(bufferAddress);
	bufferAddress += INT_SIZE;

	// Discard
	buffer.getInt(bufferAddress);
	bufferAddress += INT_SIZE;
	buffer.getInt(bufferAddress);
	bufferAddress += INT_SIZE;

	characterizer.flags = 0;

	// The header end is an absolute index: it is 98 for a buffer positioned at 0 and 108 for one
	// positioned at 10.
	characterizer.headerSize = bufferAddress;
	return characterizer;
    }

    private HeaderCharacterizerV5() {

    }

    @Override
    public int getFrameVersion() {
	return VERSION;
    }

    @Override
    public int getSettingsMajorId() {
	return settingsMajorId;
    }

    @Override
    public int getSettingsMinorId() {
	return 0;
    }

    @Override
    public int getFrameSize() {
	return frameSize;
    }

    @Override
    public int getFrameId() {
	return frameId;
    }

    @Override
    public int getFrameType() {
	return 0;
    }

    @Override
    public int getCoderCount() {
	return CODER_COUNT;
    }

    @Override
    public int getCoderDataAddress() {
	return coderDataAddress;
    }

    @Override
    public int getCoderDataSize() {
	return coderDataSize;
    }

    @Override
    public int getDataSlotAddress() {
	return dataSlotAddress;
    }

    @Override
    public int getDataSlotSize() {
	return dataSlotSize;
    }

    @Override
    public int getMaxSlotAddress() {
	return maxSlotAddress;
    }

    @Override
    public int getMaxSlotSize() {
	return maxSlotSize;
    }

    @Override
    public int getFmcDataSlotAddress() {
        // Not supported
        throw new UnsupportedOperationException();
    }

    @Override
    public int getFmcDataSlotSize() {
	// Not supported
        return 0;
    }

    @Override
    public int extractCoderValue(ByteBuffer buffer, int coderIndex) {
	// Reads the int at byte coderIndex*4 from index 0 of the given buffer, regardless of its
	// position or coderDataAddress; index 2 reads bytes 8 to 11.
	return buffer.getInt(coderIndex*INT_SIZE);
    }

    @Override
    public float extractTimerValue(ByteBuffer buffer) {
	// Reads the fourth int, bytes 12 to 15, as millionths, so a raw 2500000 gives 2.5f.
	return buffer.getInt(3*INT_SIZE)/ 1000000.0f;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public int getHearderSize() {
	return headerSize;
    }

    @Override
    public int getSwSlotAddress() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSwSlotSize() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getFooterAddress() {
	// Starts at the header end with size 0 and moves to a slot only when its size is nonzero and
	// it starts beyond the current candidate; the data slot may also start exactly at the header
	// end. Example: header end 98, data slot 100+200 and max slot 400+60 give 460.
	int footerAdress = getHearderSize();
	int footerSize   = 0;
	if (getDataSlotSize() != 0 && getDataSlotAddress() >= footerAdress) {
	    footerAdress = getDataSlotAddress();
	    footerSize   = getDataSlotSize();
	}

	if (getMaxSlotSize() != 0 && getMaxSlotAddress() > footerAdress) {
	    footerAdress = getMaxSlotAddress();
	    footerSize   = getMaxSlotSize();
	}

	// getFmcDataSlotSize returns 0, so the && short-circuits and the throwing
	// getFmcDataSlotAddress is never reached.
	if (getFmcDataSlotSize() != 0 && getFmcDataSlotAddress() > footerAdress) {
	    footerAdress = getFmcDataSlotAddress();
	    footerSize   = getFmcDataSlotSize();
	}
	return footerAdress + footerSize;
    }

    @Override
    public int getFooterSize() {
	// Not supported
        throw new UnsupportedOperationException();
    }

}
