/*
 * Parses the fixed version 8 frame header from the buffer's current position and exposes its
 * fields. characterizeHeader checks the leading marker and the version, notes where the coder
 * block lies, and reads the data slot and max slot locations. The getters return those values, and
 * getFooterAddress works out where the last nonempty slot ends.
 */
package fr.m2m.hal.access.frame.v8;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;

import java.nio.ByteBuffer;

public class HeaderCharacterizerV8 extends ACharacterizer implements
		IHeaderCharacteristics {
	
	private static final int VERSION = 8;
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
	
    /**
     * Uses absolute gets and leaves the buffer position unchanged. Throws IllegalStateException on
     * a wrong marker or a version other than 8. The coder address and header size are taken from
     * offset, so they include the starting position, while slot addresses are the values stored in
     * the header.
     */
    public static IHeaderCharacteristics characterizeHeader(ByteBuffer buffer) {
    	HeaderCharacterizerV8 v = new HeaderCharacterizerV8();

		int i;
		int offset = buffer.position();
		int v32;
		short v16;
		
		// The header must open with this fixed 32-bit marker.
		v32 = buffer.getInt(offset); offset += 4; if (v32 != 0xFFCEACEA) throw new IllegalStateException();
		v.frameSize = buffer.getInt(offset); offset += 4;
		v.frameId = buffer.getShort(offset);  offset += 2;
		int version = buffer.getShort(offset);  offset += 2;
		if (version != VERSION) {
			throw new IllegalStateException();
		}
		v.settingsMajorId = buffer.getShort(offset);
		offset += 2;
		v.coderDataAddress = offset;
		v.coderDataSize = CODER_COUNT * 4;
		offset += v.coderDataSize;
		// Skips sixteen 2-byte analog values.
		for (i=0; i < ANALOG_COUNT; i++) offset += 2;
		v.dataSlotAddress = buffer.getInt(offset); offset += 4;
		v.dataSlotSize = buffer.getInt(offset); offset += 4;
		v.maxSlotAddress = buffer.getInt(offset); offset += 4;
		v.maxSlotSize = buffer.getInt(offset); offset += 4;
		// Four ints are read and discarded only to step over them.
		v32 = buffer.getInt(offset); offset += 4;
		v32 = buffer.getInt(offset); offset += 4;
		v32 = buffer.getInt(offset); offset += 4;
		v32 = buffer.getInt(offset); offset += 4;
		// The flags short is sign-extended into the int field.
		v16 = buffer.getShort(offset); offset += 2; v.flags = v16;
		
		// From position 0 this comes to 100, matching HEADER_SIZE: 14 bytes of leading fields, 20
		// of coders, 32 analog, 16 of slot fields, 16 skipped and 2 of flags.
		v.headerSize = offset;
		
		return v;
    }
    
	private HeaderCharacterizerV8() {
	}

	@Override
	public int getFrameVersion() {
		return VERSION;
	}

	@Override
	public int getFrameId() {
		return this.frameId;
	}

	@Override
	public int getFrameType() {
		return 0;
	}

	@Override
	public int getSettingsMajorId() {
		return this.settingsMajorId;
	}

	@Override
	public int getSettingsMinorId() {
		return 0;
	}

	@Override
	public int getFrameSize() {
		return this.frameSize;
	}

	public static int getHeaderSize() {
		return HEADER_SIZE;
	}

	@Override
	public int getCoderDataAddress() {
		return this.coderDataAddress;
	}

	@Override
	public int getCoderDataSize() {
		return this.coderDataSize;
	}

	@Override
	public int getDataSlotAddress() {
		return this.dataSlotAddress;
	}

	@Override
	public int getDataSlotSize() {
		return this.dataSlotSize;
	}

	@Override
	public int getMaxSlotAddress() {
		return this.maxSlotAddress;
	}

	@Override
	public int getMaxSlotSize() {
		return this.maxSlotSize;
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
		return this.flags;
	}

	@Override
	public int getCoderCount() {
		return CODER_COUNT;
	}

	@Override
	public int extractCoderValue(ByteBuffer buffer, int coder) {
		// Coder n is the int at byte n*4, so index 0 of the buffer must be the first coder value.
		return buffer.getInt(coder * 4);
	}
	
	@Override
	public float extractTimerValue(ByteBuffer buffer) {
		// Divides coder 3 by one million, e.g. 2500000 gives 2.5.
		return (float) buffer.getInt(3 * 4) / 1000000L;
	}

	public static int getFrameIdAddress() {
		// The frame id follows the 4-byte marker and the 4-byte frame size.
		return 8;
	}
	
	@Override
	public int getHearderSize() {
		return this.headerSize;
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
		// Starts at the header end and moves to the start of each nonempty slot lying further on,
		// keeping that slot's size; e.g. a header of 100, a data slot at 100 of size 500 and a max
		// slot at 600 of size 40 give 640. Because getFmcDataSlotSize returns 0, the && stops
		// before getFmcDataSlotAddress, which would throw.
		int addr = getHearderSize();
		int size = 0;
		if (getDataSlotSize() != 0 && getDataSlotAddress() >= addr) {
			addr = getDataSlotAddress();
			size = getDataSlotSize(); 
		}
		if (getMaxSlotSize() != 0 && getMaxSlotAddress() > addr) {
			addr = getMaxSlotAddress();
			size = getMaxSlotSize(); 
		}
		if (getFmcDataSlotSize() != 0 && getFmcDataSlotAddress() > addr) {
			addr = getFmcDataSlotAddress();
			size = getFmcDataSlotSize(); 
		}
		return addr + size;
	}

	@Override
	public int getFooterSize() {
		throw new UnsupportedOperationException();
	}

}
