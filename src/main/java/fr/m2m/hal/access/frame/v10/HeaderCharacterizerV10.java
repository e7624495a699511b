/*
 * Parses a version-10 frame header at the buffer's position. It checks the frame marker and that
 * the unit version is 10, then reads the ids and records where the coder block sits. Next it reads
 * the data, max and FMC slot address/size pairs and the flags. With the position at 0, the fields
 * are laid out as marker 0, size 4, versions 8 and 10, settings id 12, frame id 16, coders 20–39,
 * unused analog words 40–71, slots 72–95 and flags 96, ending at 98.
 */
package fr.m2m.hal.access.frame.v10;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;

import java.nio.ByteBuffer;

public class HeaderCharacterizerV10 extends ACharacterizer implements IHeaderCharacteristics {
	
	private static final int VERSION = 10;
	private static final int HEADER_SIZE = 98;
	private static final int CODER_COUNT = 5;
	private static final int ANALOG_COUNT = 16;
	
	private int settingsMajorId;
	private int frameId;
	private int frameSize;
	private int coderDataAddress;
	private int coderDataSize;
	private int dataSlotAddress;
	private int dataSlotSize;
	private int maxSlotAddress;
	private int maxSlotSize;
	private int fmcSlotAddress;
	private int fmcSlotSize;
	private int flags;
	private int headerSize;

	public static IHeaderCharacteristics characterizeHeader(ByteBuffer buffer_) {
		
		HeaderCharacterizerV10 ret = new HeaderCharacterizerV10();

		int offSet = buffer_.position();
		// Frame marker
		if (buffer_.getInt(offSet) != 0xffceacea){
			throw new IllegalStateException();
		}
		// Frame size
		offSet += 4;
		ret.frameSize = buffer_.getInt(offSet);
		offSet += 4;
		// Header's version
		buffer_.getShort(offSet);
		offSet += 2;
		// Unit version
		short unitVersion = buffer_.getShort(offSet);
		offSet += 2;
		if (unitVersion != VERSION){
			throw new IllegalStateException();
		}
		// Settings major ID
		ret.settingsMajorId = buffer_.getInt(offSet);
		offSet += 4;
		// Frame ID
		ret.frameId = buffer_.getInt(offSet);
		offSet += 4;
		// Coder
		ret.coderDataAddress = offSet;
		ret.coderDataSize = CODER_COUNT * 4;
		offSet += ret.coderDataSize;
		// Unused
		for (int t = 0; t < ANALOG_COUNT; t++){
			offSet += 2;
		}

		// Slots
		ret.dataSlotAddress = buffer_.getInt(offSet);
		offSet += 4;
		ret.dataSlotSize = buffer_.getInt(offSet);
		offSet += 4;
		ret.maxSlotAddress = buffer_.getInt(offSet);
		offSet += 4;
		ret.maxSlotSize = buffer_.getInt(offSet);
		offSet += 4;
		ret.fmcSlotAddress = buffer_.getInt(offSet);
		offSet += 4;
		ret.fmcSlotSize = buffer_.getInt(offSet);
		offSet += 4;
		// Flags
		ret.flags = buffer_.getShort(offSet);
		offSet += 2;
		
		// headerSize is the absolute end offset, so it equals HEADER_SIZE (98) only when parsing
		// started at position 0.
		ret.headerSize = offSet;

		return ret;
	}

	
	private HeaderCharacterizerV10() {
		super();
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

	public static int getHeaderSize() {
		return HEADER_SIZE;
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
		return fmcSlotAddress;
	}

	@Override
	public int getFmcDataSlotSize() {
		return fmcSlotSize;
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public int extractCoderValue(ByteBuffer buffer_, int coderNum_) {
		// coderNum_ indexes 4-byte values in a buffer starting at the coder block: coder 3 is read
		// at byte 12.
		return buffer_.getInt(coderNum_ * 4);
	}

	@Override
	public float extractTimerValue(ByteBuffer buffer_) {
		// Reads the int at byte 12 of the given buffer and divides by 1000, so 2500 gives 2.5.
		return buffer_.getInt(12) / 1000.0f;
	}

	public static int getFrameIdAddress() {
		// 16 is the 4-byte marker, 4-byte frame size, two 2-byte versions and 4-byte settings id.
		return 16;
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
		
		// Starts at the header end and moves to the non-empty slot with the highest address,
		// returning its end. Header 98, data slot at 98 of size 1000, max slot at 1098 of size 200
		// and an empty FMC slot give 1298. The data slot uses >= so that it can sit right at the
		// header end.
		int addrHigh = this.getHearderSize();
		int sizeHigh = 0;
		
		if (this.getDataSlotSize() != 0 && this.getDataSlotAddress() >= addrHigh) {
			addrHigh = this.getDataSlotAddress();
			sizeHigh = getDataSlotSize();
		}
		
		if (this.getMaxSlotSize() != 0 && this.getMaxSlotAddress() > addrHigh) {
			addrHigh = this.getMaxSlotAddress();
			sizeHigh = getMaxSlotSize();
		}
		
		if (this.getFmcDataSlotSize() != 0 && this.getFmcDataSlotAddress() > addrHigh) {
			addrHigh = this.getFmcDataSlotAddress();
			sizeHigh = getFmcDataSlotSize();
		}
		
		return addrHigh + sizeHigh;
		
	}

	@Override
	public int getFooterSize() {
		throw new UnsupportedOperationException();
	}
}
