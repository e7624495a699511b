/*
 * Parses the version 6 frame header from a ByteBuffer with absolute reads starting at its
 * position, checking a signature and the version before recording slot addresses, sizes and flags.
 * The getters then report those values, or constants for fields this version lacks, and
 * getFooterAddress derives the frame's end from the furthest non-empty slot. The extract methods
 * read from index 0 of a buffer that starts at the coder data.
 */
package fr.m2m.hal.access.frame.v6;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;

import java.nio.ByteBuffer;

public class HeaderCharacterizerV6 extends ACharacterizer implements IHeaderCharacteristics {

	private static final int VERSION = 6;
	private static final int HEADER_SIZE = 100;
	private static final int CODER_COUNT = 5;
	private static final int ANALOG_COUNT = 16;

	private short settingsMajorId;
	private int frameSize;
	private int frameId;
	private int coderDataAddress;
	private int coderDataSize;
	private int dataSlotAddress;
	private int dataSlotSize;
	private int maxSlotAddress;
	private int maxSlotSize;
	private int flags;
	private int headerSize;

	public static IHeaderCharacteristics characterizeHeader(ByteBuffer buffer) {
		HeaderCharacterizerV6 ch = new HeaderCharacterizerV6();

		int rp = buffer.position();
		int signature = buffer.getInt(rp);
		// A wrong signature or version rejects the buffer with IllegalStateException before any
		// slot data is read.
		if (signature != -3232534) {
			throw new IllegalStateException();
		}
		rp += 4;
		ch.frameSize = buffer.getInt(rp);
		rp += 4;
		ch.frameId = buffer.getShort(rp);
		rp += 2;
		short version = buffer.getShort(rp);
		rp += 2;
		if (version != VERSION) {
			throw new IllegalStateException();
		} else {
			ch.settingsMajorId = buffer.getShort(rp);
			rp += 2;
		}

		// With the header at index 0, coder data spans bytes 14 to 33, five ints.
		ch.coderDataAddress = rp;
		ch.coderDataSize = 4 * CODER_COUNT;
		rp += ch.coderDataSize;

		// Sixteen analog shorts, 32 bytes, are skipped, leaving rp at 66 for a header at index 0,
		// the data slot offset HeaderAddressesV6 gives.
		for (int i = 0; i < ANALOG_COUNT; i++) {
			rp += 2; // skip one analog short
		}

		ch.dataSlotAddress = buffer.getInt(rp);
		rp += 4;
		ch.dataSlotSize = buffer.getInt(rp);
		rp += 4;
		ch.maxSlotAddress = buffer.getInt(rp);
		rp += 4;
		ch.maxSlotSize = buffer.getInt(rp);
		rp += 4;
		// skip four unused ints
		rp += 4;
		rp += 4;
		rp += 4;
		rp += 4;
		ch.flags = buffer.getShort(rp);
		rp += 2;
		// rp is absolute, so headerSize equals the start position plus 100; only a header at index
		// 0 gives HEADER_SIZE.
		ch.headerSize = rp;
		return ch;
	}

	private HeaderCharacterizerV6() {
	}

	public static int getHeaderSize() {
		return HEADER_SIZE;
	}
	
	@Override
	public int getFrameVersion() {
		return VERSION;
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
		throw new UnsupportedOperationException();
	}

	@Override
	public int getFmcDataSlotSize() {
		return 0;
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public int extractCoderValue(ByteBuffer buffer, int coderId) {
		// coderId indexes 4-byte ints from index 0, so coder 2 is read at byte 8.
		int value = buffer.getInt(coderId * 4);
		return value;
	}

	@Override
	public float extractTimerValue(ByteBuffer buffer) {
		// Reads the int at byte 12, the slot of coder id 3, and divides by one million: 2500000
		// gives 2.5.
		int value = buffer.getInt(12);
		return value / 1e6f;
	}

	/**
	 * Matches the offset where characterizeHeader reads the frame id for a header at index 0.
	 */
	public static int getFrameIdAddress() {
		return 8;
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
		// Starts at the header end and moves to whichever non-empty slot lies furthest, returning
		// that slot's end: header 100, data slot at 100 size 500 and max slot at 600 size 40 give
		// 640.
		int footerAddress = getHearderSize();
		int footerSize = 0;
		if (getDataSlotSize() != 0 && getDataSlotAddress() >= footerAddress) {
			footerAddress = getDataSlotAddress();
			footerSize = getDataSlotSize();
		}
		if (getMaxSlotSize() != 0 && getMaxSlotAddress() > footerAddress) {
			footerAddress = getMaxSlotAddress();
			footerSize = getMaxSlotSize();
		}
		// getFmcDataSlotSize is 0 here, so the && stops before getFmcDataSlotAddress, which would
		// throw.
		if (getFmcDataSlotSize()!= 0 && getFmcDataSlotAddress() > footerAddress) {
			footerAddress = getFmcDataSlotAddress();
			footerSize = getFmcDataSlotSize();
		}
		
		return footerAddress + footerSize;
	}

	@Override
	public int getFooterSize() {
		throw new UnsupportedOperationException();
	}
}
