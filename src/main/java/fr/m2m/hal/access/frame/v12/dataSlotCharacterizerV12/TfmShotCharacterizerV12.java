/*
 * Parses one TFM shot (type 1) in a single pass. Its layout is the shared header, a statistics
 * word, column and row counts, a format-tagged block of pixel values and a trailing HV status
 * word, and the parser records offsets and sizes relative to the shot's start. characterizeShot is
 * the only way to build an instance. The saturation and echo queries report absence and their
 * address getters throw, so only the TFM view, gain, statistics and pixel accessors return data.
 * The extract methods decode values from buffers the caller positions at the recorded gain,
 * statistics or pixel offsets.
 */
package fr.m2m.hal.access.frame.v12.dataSlotCharacterizerV12;

import fr.m2m.hal.access.frame.EDataFormat;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;

/**
 * Helper class for lazy characterization of V12 TFM shots.
 */
public class TfmShotCharacterizerV12 implements ITfmShotCharacteristics{

	private static final int SHORT_SIZE = 2;
	private static final int INT_SIZE = 4;

	/**
	 * The shot index.
	 */
	private int shotIndex;
	/**
	 * The shot size in bytes.
	 */
	private int shotSize;

	/**
	 * The column count.
	 */
	private int columnCount;
	/**
	 * The row count.
	 */
	private int rowCount;
	/**
	 * The format of the pixel data.
	 */
	private EDataFormat pixelDataFormat;
	/**
	 * The address of the pixel data relative to the shot address.
	 */
	private int pixelDataAddress;
	/**
	 * The pixel data size.
	 */
	private int pixelDataSize;
	/**
	 * The address of the gain data in the buffer.
	 */
	private int gainAddress;
	/**
	 * The gain size.
	 */
	private int gainSize;
	/**
	 * The sample count.
	 */
	private int sampleCount;
	/**
	 * The shot statistics data's address relative to the shot address.
	 */
	private int shotStatisticsDataAddress;
	/**
	 * The shot statistics data's size.
	 */
	private int shotStatisticsDataSize;
	/**
	 * The HV status address.
	 */
	private int hvStatusAddress;
	
	/**
	 * Static constructor method.
	 * Fill a new shot characteristics object and return it.
	 */
	public static ITfmShotCharacteristics characterizeShot(ByteBuffer buffer){
		TfmShotCharacterizerV12 shot = new TfmShotCharacterizerV12();

		// Reads use absolute getters, so the buffer's position stays at the shot start, and
		// getShotSize gives the bytes to skip to reach the next shot.
		final int shotAddress = buffer.position();
		int currentPosition = shotAddress;
		//get info on shot format and size

		shot.shotIndex = buffer.getShort(currentPosition); currentPosition += SHORT_SIZE;
		shot.sampleCount = buffer.getShort(currentPosition); currentPosition += SHORT_SIZE;

		shot.gainAddress = currentPosition - shotAddress;
		buffer.getInt(currentPosition); currentPosition += INT_SIZE;//gain ana
		buffer.getInt(currentPosition); currentPosition += INT_SIZE;//gain num1
		buffer.getInt(currentPosition); currentPosition += INT_SIZE;//gain num2
		shot.gainSize = currentPosition - shotAddress - shot.gainAddress;

		short shotType = buffer.getShort(currentPosition); currentPosition += SHORT_SIZE;
		// The type at offset 16 must be 1, the value ShotCharacterizerV12 matched to choose this
		// parser.
		if (shotType != 1)throw new IllegalStateException();

		buffer.getShort(currentPosition); //shot statistics
		// The statistics block starts at offset 18 with the duration word. Its size is set only
		// after the HV word is read, so the block spans the counts and the pixels as well.
		shot.shotStatisticsDataAddress = currentPosition - shotAddress;
		currentPosition += SHORT_SIZE;

		shot.columnCount = buffer.getShort(currentPosition); currentPosition += SHORT_SIZE;
		shot.rowCount = buffer.getShort(currentPosition); currentPosition += SHORT_SIZE;

		// The pixel block starts at the format word (offset 24), so its size includes this 2-byte
		// tag, which extractPixelValue skips.
		shot.pixelDataAddress = currentPosition - shotAddress;
		shot.pixelDataFormat = EDataFormat.getDataFormat(buffer.getShort(currentPosition)); currentPosition += SHORT_SIZE;
		// With 4 columns, 3 rows and a format whose getByteSize is 2, the pixels take 24 bytes,
		// running from offset 26 to 50, so pixelDataSize is 26.
		currentPosition += shot.columnCount * shot.rowCount * shot.pixelDataFormat.getByteSize();
		shot.pixelDataSize = currentPosition - shotAddress - shot.pixelDataAddress;

		buffer.getShort(currentPosition); //hv status
		// The HV offset is measured from the statistics block, not from the shot start: in the
		// example above the HV word sits at shot offset 50, which gives 50 - 18 = 32.
		shot.hvStatusAddress = currentPosition - shotAddress - shot.shotStatisticsDataAddress;
		currentPosition += SHORT_SIZE;
		// In the same example this gives 52 - 18 = 34 bytes, and the shot size is 52.
		shot.shotStatisticsDataSize = currentPosition - shotAddress - shot.shotStatisticsDataAddress;

		shot.shotSize = currentPosition  - shotAddress;





		return shot;
	}

	private TfmShotCharacterizerV12() {
		
	}
	// *********************************************************
	// *                     Shot Formats                      *
	// *********************************************************
	@Override
	public IShotCharacteristics.EnumShotType getShotType(){
		return IShotCharacteristics.EnumShotType.TFM;
	}

	@Override
	public IGateShotCharacteristics getGateShotCharacteristics() {
		// Only the TFM view returns data; the gate, ATFM and FMC views throw, so getShotType
		// decides which accessor may be called.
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

	//************************************************************
	//*                     Shot fields                          *
	//************************************************************

	@Override
	public int getShotIndex(){
		return shotIndex;
	}

	@Override
	public int getShotSize(){
		return shotSize;
	}

	@Override
	public boolean hasGainInfo() {
		return true;
	}

	@Override
	public int getGainDataAddress() {
		return gainAddress;
	}

	@Override
	public int getGainDataSize() {
		return gainSize;
	}

	// *********************************************************
	// *                   Shot info extraction                *
	// *********************************************************

	@Override
	public float extractGainAna(ByteBuffer gainBuffer) {
		// Gains are ints in hundredths at offsets 0, 4 and 8 of a buffer that starts at
		// getGainDataAddress, so 2550 gives 25.5.
		return gainBuffer.getInt(0) / 100.0F;
	}
	@Override
	public float extractGainNum1(ByteBuffer gainBuffer) {
		return gainBuffer.getInt(4) / 100.0F;
	}
	@Override
	public float extractGainNum2(ByteBuffer gainBuffer) {
		return gainBuffer.getInt(8) / 100.0F;
	}


	// ***************************************************
	// *                 Shot statistics                  *
	// ****************************************************
	@Override
	public float extractShotDuration(ByteBuffer shotStatisticsBuffer) {
		// The raw signed short is divided by 1000000 with no masking, so 500 gives 0.0005.
		return (shotStatisticsBuffer.getShort(0)) / 1000000f;
	}
	@Override
	public boolean extractShotHVStatus(ByteBuffer shotStatisticsBuffer) {
		// Tests bit 0 of the HV word, whose offset is relative to the statistics block, so the
		// buffer must start at getShotStatisticsDataAddress.
		return (shotStatisticsBuffer.getShort(hvStatusAddress) & 0x0001) == 0x0001;
	}




	@Override
	public boolean hasShotStatistics() {

		return true;
	}

	@Override
	public int getShotStatisticsDataAddress() {
		return shotStatisticsDataAddress;
	}

	@Override
	public int getShotStatisticsDataSize() {
		return shotStatisticsDataSize;
	}

	@Override
	public boolean hasChannelSaturationData() {
		// TFM shots carry no saturation data: both has methods return false and the matching
		// address and size getters throw.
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
	public int getSampleCount() {
		return sampleCount;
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
	public boolean hasPixelData() {
		return true;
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
	public boolean hasVEcho() {
		// TFM shots carry no echo data: hasVEcho and hasHEcho return false, and the echo getters
		// and extract methods throw.
		return false;
	}

	@Override
	public int getVEchoDataAddress() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getVEchoDataSize() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasHEcho() {
		return false;
	}

	@Override
	public int getHEchoDataAddress() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getHEchoDataSize() {
		throw new UnsupportedOperationException();
	}

	@Override
	public EDataFormat getPixelDataFormat() {
		return pixelDataFormat;
	}

	@Override
	public float extractPixelValue(ByteBuffer buffer, int column, int row) {
		// Switches on the format decoded during characterization, not on the tag in the buffer.
		// The buffer must start at getPixelDataAddress; the 2-byte tag is skipped and the pixels
		// are read row by row, so with 4 columns and byte size 2, column 1 of row 2 is at 2 + (2 *
		// 4 + 1) * 2 = 20.
		switch (pixelDataFormat) {
		case INT16:
			return buffer.getShort(SHORT_SIZE + (row * columnCount + column) * pixelDataFormat.getByteSize());
		case INT32:
			return buffer.getInt(SHORT_SIZE +(row * columnCount + column) * pixelDataFormat.getByteSize());
		default:
			// Only INT16 and INT32 pixels can be decoded here; any other format throws.
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public float extractHEchoValue(ByteBuffer buffer, int echoNumber) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int extractHEchoRowIndex(ByteBuffer buffer, int echoNumber) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractVEchoValue(ByteBuffer buffer, int echoNumber) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int extractVEchoColumnIndex(ByteBuffer buffer, int echoNumber) {
		throw new UnsupportedOperationException();
	}

}
