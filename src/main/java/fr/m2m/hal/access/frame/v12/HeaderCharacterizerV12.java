/*
 * Parses the 76-byte V12 frame header from the buffer's current position, using absolute gets that
 * leave the position unchanged. It checks the magic int and the version, reads the frame size,
 * type and ids, and records where the six 4-byte coder values lie without reading them. It then
 * reads the address and size pairs of the data, FMC and software slots and of the footer, storing
 * them as read; FrameCharacterizerV12 adds them to the frame start. extractCoderValue and
 * extractTimerValue read from a buffer whose index 0 is the first coder word.
 */
package fr.m2m.hal.access.frame.v12;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;

import java.nio.ByteBuffer;

/**
 * Caractéristique de l'entête de trame firecon V12
 *
 */
public class HeaderCharacterizerV12 extends ACharacterizer implements IHeaderCharacteristics {

	private static final int VERSION = 12;
	private static final int HEADER_SIZE = 76;
	private static final int CODER_COUNT = 6;

	private int frameSize;
	private int frameType;
	private int settingsMajorId;
	private int settingsMinorId;
	private int frameId;

	private int coderDataAddress;
	private int coderDataSize;

	private int dataSlotAddress;
	private int dataSlotSize;

	private int fmcSlotAddress;
	private int fmcSlotSize;

	private int swSlotAddress;
	private int swSlotSize;

	private int footerAddress;
	private int footerSize;
	/**
	 * Holds the absolute end of the header, which equals HEADER_SIZE only when parsing starts at
	 * position 0.
	 */
	private int headerSize;

	public static IHeaderCharacteristics characterizeHeader(ByteBuffer frameBuffer){
		HeaderCharacterizerV12 res = new HeaderCharacterizerV12();
		
		int addr = frameBuffer.position();

		// A mismatched magic int throws IllegalStateException with no message, before anything
		// else is read.
		if(frameBuffer.getInt(addr)!=-3232534){
			throw new IllegalStateException();
		}
		addr +=4;

		res.frameSize = frameBuffer.getInt(addr);
		addr +=4;

		res.frameType = frameBuffer.getShort(addr);
		addr +=2;

		// The frame size and type are read before this check, but a version other than 12 throws,
		// so nothing is returned.
		short version = frameBuffer.getShort(addr);
		addr +=2;
		if(version!=VERSION){
			throw new IllegalStateException();
		}

		res.settingsMajorId = frameBuffer.getShort(addr);
		addr +=2;

		res.settingsMinorId = frameBuffer.getShort(addr);
		addr +=2;
		
		res.frameId = frameBuffer.getInt(addr);
		addr +=4;
		
		// This is an absolute buffer index that includes the starting position, unlike the slot
		// addresses read below. At position 0 the coder words occupy bytes 20 to 43 (6 * 4 = 24
		// bytes).
		res.coderDataAddress = addr;
		res.coderDataSize = 4*CODER_COUNT;
		addr+= res.coderDataSize;

		// Adresse slot data
		res.dataSlotAddress = frameBuffer.getInt(addr);
		addr +=4;

		// dataslot size
		res.dataSlotSize = frameBuffer.getInt(addr);
		addr +=4;

		// Adresse slot fmc
		res.fmcSlotAddress = frameBuffer.getInt(addr);
		addr +=4;

		// Taille slot fmc
		res.fmcSlotSize = frameBuffer.getInt(addr);
		addr +=4;

		// Adresse slot sw
		res.swSlotAddress = frameBuffer.getInt(addr);
		addr +=4;

		// Taille slot sw
		res.swSlotSize = frameBuffer.getInt(addr);
		addr +=4;

		res.footerAddress = frameBuffer.getInt(addr);
		addr +=4;

		// Taille slot footer
		res.footerSize = frameBuffer.getInt(addr);
		addr +=4;

		// Taille du header
		res.headerSize = addr;

		return res;
	}
	
	private HeaderCharacterizerV12(){
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#getFrameVersion()
	 */
	@Override
	public int getFrameVersion() {
		return VERSION;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#getFrameId()
	 */
	@Override
	public int getFrameId() {
		return this.frameId;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#getFrameType()
	 */
	@Override
	public int getFrameType() {
		return this.frameType;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#getSettingsMajorId()
	 */
	@Override
	public int getSettingsMajorId() {
		return this.settingsMajorId;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#getSettingsMinorId()
	 */
	@Override
	public int getSettingsMinorId() {
		return this.settingsMinorId;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#getFrameSize()
	 */
	@Override
	public int getFrameSize() {
		return frameSize;
	}

	/**
	 * A static constant, independent of any parsed header; getHearderSize returns the
	 * position-dependent value instead.
	 */
	public static int getHeaderSize() {
		return HEADER_SIZE;
	}

	@Override
	public int getHearderSize() {
		return this.headerSize;
	}
	
	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#getCoderCount()
	 */
	@Override
	public int getCoderCount() {
		return CODER_COUNT;
	}
	
	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#getCoderDataAddress()
	 */
	@Override
	public int getCoderDataAddress() {
		return this.coderDataAddress;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#getCoderDataSize()
	 */
	@Override
	public int getCoderDataSize() {
		return this.coderDataSize;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#getDataSlotAddress()
	 */
	@Override
	public int getDataSlotAddress() {
		return this.dataSlotAddress;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#getDataSlotSize()
	 */
	@Override
	public int getDataSlotSize() {
		return this.dataSlotSize;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#getFmcDataSlotAddress()
	 */
	@Override
	public int getFmcDataSlotAddress() {
		return this.fmcSlotAddress;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#getFmcDataSlotSize()
	 */
	@Override
	public int getFmcDataSlotSize() {
		return this.fmcSlotSize;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#getSwSlotAddress()
	 */
	@Override
	public int getSwSlotAddress() {
		return this.swSlotAddress;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#getSwSlotSize()
	 */
	@Override
	public int getSwSlotSize() {
		return this.swSlotSize;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#getFooterAddress()
	 */
	@Override
	public int getFooterAddress() {
		return this.footerAddress;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#getFooterSize()
	 */
	@Override
	public int getFooterSize() {
		return this.footerSize;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#getFlags()
	 */
	@Override
	public int getFlags() {
		// V12 headers carry no flags or max slot, so these three accessors always throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public int getMaxSlotAddress() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getMaxSlotSize() {
		throw new UnsupportedOperationException();
	}


	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#extractCoderValue(java.nio.ByteBuffer, int)
	 */
	@Override
	public int extractCoderValue(ByteBuffer frameBuffer, int coderIndex) {
		// coderIndex is not range-checked here: 0 to 5 read offsets 0 to 20, and larger values
		// read beyond the coder block or throw IndexOutOfBoundsException at the buffer's end.
		return frameBuffer.getInt(coderIndex*4);
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderCharacteristics#extractTimerValue(java.nio.ByteBuffer)
	 */
	@Override
	public float extractTimerValue(ByteBuffer frameBuffer){
		// Reads the fourth coder word (index 3, offset 12) divided by 1000, so a raw 1500 returns
		// 1.5.
		return frameBuffer.getInt(3*4)/1e3f;
	}

	/**
	 * 16 is the magic (4) + frame size (4) + type, version, major and minor ids (2 each), matching
	 * where characterizeHeader reads frameId when parsing starts at position 0.
	 */
	public static int getFrameIdAddress(){
		return 16;
	}
}
