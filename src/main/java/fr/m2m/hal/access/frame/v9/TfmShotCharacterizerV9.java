package fr.m2m.hal.access.frame.v9;

import fr.m2m.hal.access.frame.EDataFormat;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;

/**
 * v9 TFM shot: six header shorts (12 bytes) for index, sample count, format version, column count,
 * row count and flags, followed by the optional pixel, H echo and V echo blocks in that order.
 * Addresses are relative to the shot start.
 */
public class TfmShotCharacterizerV9 implements ITfmShotCharacteristics {
	
	private static final int SHORT_SIZE = 2;
	private static final int INT_SIZE = 4;
	
	private int shotIndex;
	private int shotSize;
	private int columnCount, rowCount;
	private boolean hasPixelData, hasHEcho, hasVEcho;
	private int pixelDataAddress, pixelDataSize;
	private int vEchoDataAddress, vEchoDataSize;
	private int hEchoDataAddress, hEchoDataSize;
	private int sampleCount;

	public static ITfmShotCharacteristics characterizeShot(final ByteBuffer frameBuffer) {
		// Builds a new charaterizer
		final TfmShotCharacterizerV9 characterizer = new TfmShotCharacterizerV9();
		// Keeps track of the address relative to the frame in order
		// to compute the relative address needed by the characterizer
		final int address0 = frameBuffer.position();
		// Extracts the shot index (2 bytes)
		int offset         = 0;
		// Header fields are read as signed shorts.
		characterizer.shotIndex = frameBuffer.getShort(address0 + offset);
		offset += SHORT_SIZE;
		// Extracts the sample count (2 bytes)
		characterizer.sampleCount = frameBuffer.getShort(address0 + offset);
		offset += SHORT_SIZE;
		// Extracts the shot format version (2 bytes)
		final int shotFormatVersion   = frameBuffer.getShort(address0 + offset);
		offset += SHORT_SIZE;
		// Only format version 1 is accepted; anything else throws before the layout is read.
		if(shotFormatVersion != 1) {
			throw new IllegalStateException();
		}
		
		/** Extracts the column and row count (4 bytes) */
		// Column count (2 bytes)
		characterizer.columnCount = frameBuffer.getShort(address0 + offset);
		offset += SHORT_SIZE;
		// Row count (2 bytes)
		characterizer.rowCount = frameBuffer.getShort(address0 + offset);
		offset += SHORT_SIZE;
		
		// Extracts the Shot flags (2 bytes)
		// Bit 0 : 1 if the pixel data is present
		// Bit 1 : 1 if the H echo data is present
		// Bit 2 : 1 if the V echo data is present
		// Bits 3 - 15: 0 (RFU)
		final int shotFlags = frameBuffer.getShort(address0 + offset);
		offset += SHORT_SIZE;
		characterizer.hasPixelData = ((shotFlags & 0x0001) == 0x0001);
		characterizer.hasHEcho     = ((shotFlags & 0x0002) == 0x0002);
		characterizer.hasVEcho     = ((shotFlags & 0x0004) == 0x0004);
		
		/** Handles the pixel data if needed */
		if(characterizer.hasPixelData) {
			// Stores the pixel data address
			characterizer.pixelDataAddress = address0 + offset - address0;
			// Computes the pixel size
			characterizer.pixelDataSize = characterizer.columnCount * characterizer.rowCount * INT_SIZE;
			// Increments the current address according to the corresponding size
			offset += characterizer.pixelDataSize;
		} else {
			// Absent blocks carry Integer.MIN_VALUE as address and size; check the matching has
			// flag before using them.
			characterizer.pixelDataAddress = Integer.MIN_VALUE;
			characterizer.pixelDataSize = Integer.MIN_VALUE;
		}
		
		/** Handles the H echo data if needed */
		if(characterizer.hasHEcho) {
			// Stores the H echo data address
			characterizer.hEchoDataAddress = address0 + offset - address0;
			// Computes the H echo data size (each echo contain an 'int32' value and an associated 'uint16' row index)
			characterizer.hEchoDataSize    = 2 * characterizer.columnCount * INT_SIZE;
			// Increments the current address according to the corresponding size
			offset += characterizer.hEchoDataSize;
		} else {
			characterizer.hEchoDataAddress = Integer.MIN_VALUE;
			characterizer.hEchoDataSize = Integer.MIN_VALUE;
		}
		
		/** Handles the V echo data if needed */
		if(characterizer.hasVEcho) {
			// Stores the V echo data address
			characterizer.vEchoDataAddress = address0 + offset - address0;
			// Computes the V echo data size (each echo contain an 'int32' value and an associated 'uint16' column index)
			characterizer.vEchoDataSize = 2 * characterizer.rowCount * INT_SIZE;
			// Increments the current address according to the corresponding size
			offset += characterizer.vEchoDataSize;
		} else {
			characterizer.vEchoDataAddress = Integer.MIN_VALUE;
			characterizer.vEchoDataSize = Integer.MIN_VALUE;
		}
		
		// Computes the global shot size
		characterizer.shotSize = address0 + offset - address0;
		
		// Returns the characterizer
		return characterizer;
	}
	
	/**
	 * Instances are only built through characterizeShot.
	 */
	private TfmShotCharacterizerV9()  {
	}

	@Override
	public int getShotIndex() {
		return shotIndex;
	}
	
	@Override
	public int getShotSize() {
		return shotSize;
	}

	/**
	 * No gain data in this shot type; the gain getters and extractors throw.
	 */
	@Override
	public boolean hasGainInfo() {
		return false;
	}
	
	@Override
	public int getGainDataAddress() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int getGainDataSize() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public IShotCharacteristics.EnumShotType getShotType() {
		return IShotCharacteristics.EnumShotType.TFM;
	}

	@Override
	public IGateShotCharacteristics getGateShotCharacteristics() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ITfmShotCharacteristics getTfmShotCharacteristics() {
		return this;
	}

	@Override
	public IAtfmShotCharacteristics getAtfmShotCharcteristics() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IFmcShotCharacteristics getFmcShotCharacteristics() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public int getPixelDataAddress() {
		return pixelDataAddress;
	}

	@Override
	public int getPixelDataSize() {
		return pixelDataSize;
	}

	@Override
	public boolean hasPixelData() {
		return hasPixelData;
	}

	@Override
	public boolean hasVEcho() {
		return hasVEcho;
	}

	@Override
	public boolean hasHEcho() {
		return hasHEcho;
	}

	@Override
	public int getVEchoDataAddress() {
		return vEchoDataAddress;
	}

	@Override
	public int getVEchoDataSize() {
		return vEchoDataSize;
	}

	@Override
	public int getHEchoDataAddress() {
		return hEchoDataAddress;
	}

	@Override
	public int getHEchoDataSize() {
		return hEchoDataSize;
	}

	@Override
	public int getSampleCount() {
		return sampleCount;
	}

	/**
	 * Statistics and saturation data are never present; their getters throw.
	 */
	@Override
	public boolean hasShotStatistics() {
		return false;
	}

	@Override
	public int getShotStatisticsDataAddress() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getShotStatisticsDataSize() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasChannelSaturationData() {
		return false;
	}

	@Override
	public int getChannelSaturationDataAddress() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getChannelSaturationDataSize() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasSampleSaturationData() {
		return false;
	}

	@Override
	public int getSampleSaturationDataAddress() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getSampleSaturationDataSize() {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractGainAna(ByteBuffer frameBuffer) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public EDataFormat getPixelDataFormat() {
		return EDataFormat.INT32;
	}

	@Override
	public float extractGainNum1(ByteBuffer frameBuffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractGainNum2(ByteBuffer frameBuffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractPixelValue(ByteBuffer frameBuffer, int columnIndex, int rowIndex) {
		// Computes the pixel index
		final int pixelIndex = rowIndex * columnCount + columnIndex;
		// Computes the pixel address
		final int pixelAddress = INT_SIZE * pixelIndex;
		final int pixelValue   = frameBuffer.getInt(pixelAddress);
		return pixelValue;
	}

	@Override
	public float extractHEchoValue(ByteBuffer frameBuffer, int echoIndex) {
		// Computes the H echo address
		final int echoAddress = 2 * echoIndex * INT_SIZE;
		final int echoValue   = frameBuffer.getInt(echoAddress);
		return echoValue;
	}

	@Override
	public int extractHEchoRowIndex(ByteBuffer frameBuffer, int echoIndex) {
		// Computes the address of the row index associated to the H echo
		final int rowIndexAddress = (2*echoIndex+1) * INT_SIZE;
		final int rowIndex = frameBuffer.getShort(rowIndexAddress); 
		return rowIndex;
	}

	@Override
	public float extractVEchoValue(ByteBuffer frameBuffer, int echoIndex) {
		// Computes the V echo address
		final int echoAddress = 2 * echoIndex * INT_SIZE;
		final int echoValue   = frameBuffer.getInt(echoAddress);
		return echoValue;
	}

	@Override
	public int extractVEchoColumnIndex(ByteBuffer frameBuffer, int echoIndex) {
		// Computes the address of the column index associated to the V echo
		final int columnIndexAddress = (2*echoIndex+1) * INT_SIZE;
		final int columnIndex = frameBuffer.getShort(columnIndexAddress);
		return columnIndex;
	}

	@Override
	public float extractShotDuration(ByteBuffer frameBuffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean extractShotHVStatus(ByteBuffer frameBuffer) {
		throw new UnsupportedOperationException();
	}

}
