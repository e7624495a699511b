/*
 * Parses the header of one ATFM shot from a byte buffer, records where each data block sits
 * relative to the shot start, and decodes single values from those blocks. characterizeShot walks
 * the buffer once with absolute reads starting at its current position, leaving that position
 * unchanged, and fills the fields the getters return. The extract methods read from index 0 of the
 * buffer they receive. Each therefore needs a buffer whose index 0 is the start of the block it
 * decodes. Gate, TFM and FMC views, saturation, shot statistics, HV status and duration queries
 * throw UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v10;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;

public class AtfmShotCharacterizerV10
		extends ACharacterizer
		implements IAtfmShotCharacteristics {
	
	/**
	 * Read as a signed 16-bit value, so stored values above 32767 come back negative. sampleCount
	 * and all counts below are read the same way.
	 */
	private int shotIndex;
	private int shotSize;
	
	private boolean hasProfilePixel;
	private int profileColumnCount;
	private int profileRowCount;
	/**
	 * This is a byte offset from the shot start, not from the buffer's index 0. The same holds for
	 * every address field here.
	 */
	private int profilePixelDataAddress;
	private int profilePixelDataSize;
	
	private boolean hasProfileCurve;
	private int profileCurveDataAddress;
	private int profileCurveDataSize;
	
	private boolean hasSpecimenPixel;
	private int specimenColumnCount;
	private int specimenRowCount;
	private int specimenPixelDataAddress;
	private int specimenPixelDataSize;

	private boolean hasSpecimenHEcho;
	/**
	 * Set to Integer.MIN_VALUE together with hEchoDataSize when bit 8 of the slot flags is clear.
	 * The vEcho fields follow the same rule with bit 16.
	 */
	private int hEchoDataAddress;
	private int hEchoDataSize;

	private boolean hasSpecimenVEcho;
	private int vEchoDataAddress;
	private int vEchoDataSize;

	/**
	 * The header layout is fixed, so gainAddress always ends up 4 and gainSize always 12.
	 */
	private int gainAddress;
	private int gainSize;
	
	/**
	 * Only stored and returned; no block size here is derived from it.
	 */
	private int sampleCount;
	
	//***************************************************************************
	public static IAtfmShotCharacteristics characterizeShot (
			ByteBuffer buffer) {
		
		// This is the only way to get an instance, since the constructor is private. Every field
		// is assigned below before the object is returned.
		AtfmShotCharacterizerV10 ret =
			new AtfmShotCharacterizerV10 ();
				
		// All later reads use absolute indices, so the buffer's position never moves. Each stored
		// offset is currentPosition minus startPosition.
		int startPosition =
			buffer.position ();
		int currentPosition =
			startPosition;
		
		// store shotIndex
		ret.shotIndex =
			buffer.getShort (currentPosition);
		currentPosition += 2;
		
		// store sampleCount
		ret.sampleCount =
			buffer.getShort (currentPosition);
		currentPosition += 2;
		
		// record gain offset
		ret.gainAddress =
			currentPosition - startPosition;
		
		// skip gains
		buffer.getInt (currentPosition);
		// Each gain int is read and discarded while the cursor moves 4 bytes per gain. The
		// discarded reads still throw IndexOutOfBoundsException when the buffer is too short.
		currentPosition += 4;
		
		buffer.getInt (currentPosition);
		currentPosition += 4;
		
		buffer.getInt (currentPosition);
		currentPosition += 4;
		
		// store gain size
		ret.gainSize =
			currentPosition - startPosition - ret.gainAddress;
		
		// check version
		short version =
			buffer.getShort (currentPosition);
		currentPosition += 2;
		
		// Only header version 2 is accepted. Any other value throws IllegalStateException before
		// any block offset is computed.
		if (version != 0x2) {
			
			throw new IllegalStateException ();
		}
		
		short dataSlotBits =
			buffer.getShort (currentPosition);
			
		currentPosition += 2;
		
		// Bits 1, 2, 4, 8 and 16 of the flag word mark profile pixels, profile curve, specimen
		// pixels, horizontal echoes and vertical echoes. Other bits are ignored.
		ret.hasProfilePixel =
			(dataSlotBits & 1) == 1;
		
		ret.hasProfileCurve =
			(dataSlotBits & 2) == 2;
		
		ret.hasSpecimenPixel =
			(dataSlotBits & 4) == 4;
		
		ret.hasSpecimenHEcho =
			(dataSlotBits & 8) == 8;
		
		ret.hasSpecimenVEcho =
			(dataSlotBits & 16) == 16;
		
		// read profileColumnCount
		ret.profileColumnCount =
			buffer.getShort (currentPosition);
		currentPosition += 2;

		// read profileRowCount
		ret.profileRowCount =
			buffer.getShort (currentPosition);
		currentPosition += 2;
		
		// The profile pixel block is sized and skipped whatever hasProfilePixel says, so its
		// counts always shape the layout. With a 3x2 profile the block is 24 bytes starting at
		// offset 24.
		ret.profilePixelDataAddress =
			currentPosition - startPosition;
		
		// Four bytes per pixel, so a zero in either count gives an empty block.
		ret.profilePixelDataSize =
			ret.profileColumnCount
			* ret.profileRowCount
			* 4;
		
		currentPosition +=
			ret.profilePixelDataSize;
		
		// read profile curve data count
		int profileCurveDataCount =
				buffer.getShort (currentPosition);
		
		currentPosition += 2;

		
		// The curve must hold one value per profile column; a mismatch throws
		// IllegalArgumentException.
		if (profileCurveDataCount != ret.profileColumnCount) {
			
			throw new IllegalArgumentException ();
		}

		// skip glisement
		buffer.getFloat (currentPosition);
		currentPosition += 4;

		ret.profileCurveDataAddress =
			currentPosition - startPosition;

		ret.profileCurveDataSize =
			profileCurveDataCount
			* 4;
		
		currentPosition +=
			ret.profileCurveDataSize;
		
		// read specimenColumnCount
		ret.specimenColumnCount =
			buffer.getShort (currentPosition);
		currentPosition += 2;

		// read specimenRowCount
		ret.specimenRowCount =
			buffer.getShort (currentPosition);
		currentPosition += 2;
		
		// record specimen pixel data address
		ret.specimenPixelDataAddress =
			currentPosition - startPosition;
		
		// store specimen pixel data size
		ret.specimenPixelDataSize =
			ret.specimenColumnCount
			* ret.specimenRowCount
			* 4;
		
		// Specimen pixels are also skipped unconditionally. Continuing the example with a 4x5
		// specimen: the counts sit at 66 and 68, and the pixels at 70 for 80 bytes, ending at 150.
		currentPosition +=
			ret.specimenPixelDataSize;
		
		// horizontal echo data
		if (ret.hasSpecimenHEcho) {
		
			// Each specimen column has an 8-byte entry: a 4-byte value, then a 4-byte slot whose
			// first two bytes the extract methods read as the row index. With 4 columns the block
			// is 32 bytes at offset 150.
			ret.hEchoDataAddress =
				currentPosition - startPosition;
			
			ret.hEchoDataSize =
				  0
				+ (ret.specimenColumnCount * 2) * 4;
			
			currentPosition +=
				ret.hEchoDataSize;
			
		} else {
			
			// No bytes are skipped for an absent block, so the next block starts at the same
			// cursor.
			ret.hEchoDataAddress =
				Integer.MIN_VALUE;
			
			ret.hEchoDataSize =
				Integer.MIN_VALUE;
		}
		
		if (ret.hasSpecimenVEcho) {
		
			ret.vEchoDataAddress =
				currentPosition - startPosition;
			
			// Rows use the same 8-byte entry layout. With 5 rows the block is 40 bytes at 182,
			// making the example shot 222 bytes long.
			ret.vEchoDataSize =
				  0
				+ (ret.specimenRowCount * 2) * 4;
			
			currentPosition +=
				ret.vEchoDataSize;
			
		} else {
			
			ret.vEchoDataAddress =
				Integer.MIN_VALUE;
			
			ret.vEchoDataSize =
				Integer.MIN_VALUE;
		}
		
		// store shot size
		ret.shotSize =
			currentPosition - startPosition;
		
		// shotSize spans from the start position to the end of the last block parsed, including
		// blocks whose flags are clear except the skipped echo blocks.
		return ret;
	}

	//***************************************************************************
	private
	AtfmShotCharacterizerV10 () {
	}

	//***************************************************************************
	@Override
	public int getShotIndex () {
		return shotIndex;
	}

	//***************************************************************************
	@Override
	public int getShotSize () {
		return shotSize;
	}

	//***************************************************************************
	@Override
	public boolean hasGainInfo () {
		// Every shot in this layout carries the three gains, so this is constantly true.
		return true;
	}

	//***************************************************************************
	@Override
	public int getGainDataAddress () {
		return gainAddress;
	}

	//***************************************************************************
	@Override
	public int getGainDataSize () {
		return gainSize;
	}

	//***************************************************************************
	@Override
	public IShotCharacteristics.EnumShotType getShotType () {
		return IShotCharacteristics.EnumShotType.ATFM;
	}

	//***************************************************************************
	@Override
	public IGateShotCharacteristics getGateShotCharacteristics () {
		throw new UnsupportedOperationException ();
	}

	//***************************************************************************
	@Override
	public ITfmShotCharacteristics getTfmShotCharacteristics () {
		throw new UnsupportedOperationException ();
	}

	//***************************************************************************
	@Override
	public IAtfmShotCharacteristics getAtfmShotCharcteristics () {
		// This class is itself the ATFM view. The gate, TFM and FMC views throw instead.
		return this;
	}

	//***************************************************************************
	@Override
	public IFmcShotCharacteristics getFmcShotCharacteristics () {
		throw new UnsupportedOperationException ();
	}

	//***************************************************************************
	@Override
	public boolean hasProfilePixelData () {
		return hasProfilePixel;
	}

	//***************************************************************************
	@Override
	public int getProfileColumnCount () {
		return profileColumnCount;
	}

	//***************************************************************************
	@Override
	public int getProfileRowCount () {
		return profileRowCount;
	}

	//***************************************************************************
	@Override
	public int getProfilePixelDataAddress () {
		return profilePixelDataAddress;
	}

	//***************************************************************************
	@Override
	public int getProfilePixelDataSize () {
		return profilePixelDataSize;
	}

	//***************************************************************************
	@Override
	public boolean hasProfileCurve () {
		return hasProfileCurve;
	}

	//***************************************************************************
	@Override
	public int getProfileCurveDataAddress () {
		return profileCurveDataAddress;
	}

	//***************************************************************************
	@Override
	public int getProfileCurveDataSize () {
		return profileCurveDataSize;
	}

	//***************************************************************************
	@Override
	public boolean hasSpecimenPixelData () {
		return hasSpecimenPixel;
	}

	//***************************************************************************
	@Override
	public int getSpecimenColumnCount () {
		return specimenColumnCount;
	}

	//***************************************************************************
	@Override
	public int getSpecimenRowCount () {
		return specimenRowCount;
	}

	//***************************************************************************
	@Override
	public int getSpecimenPixelDataAddress () {
		return specimenPixelDataAddress;
	}

	//***************************************************************************
	@Override
	public int getSpecimenPixelDataSize () {
		return specimenPixelDataSize;
	}

	//***************************************************************************
	@Override
	public boolean hasSpecimenHEcho () {
		return hasSpecimenHEcho;
	}

	//***************************************************************************
	@Override
	public int getHEchoDataAddress () {
		return hEchoDataAddress;
	}

	//***************************************************************************
	@Override
	public int getHEchoDataSize () {
		return hEchoDataSize;
	}

	//***************************************************************************
	@Override
	public boolean hasSpecimenVEcho () {
		return hasSpecimenVEcho;
	}

	//***************************************************************************
	@Override
	public int getVEchoDataAddress () {
		return vEchoDataAddress;
	}

	//***************************************************************************
	@Override
	public int getVEchoDataSize () {
		return vEchoDataSize;
	}
	
	//***************************************************************************
	@Override
	public int getSampleCount () {
		return sampleCount;
	}

	//***************************************************************************
	@Override
	public boolean hasChannelSaturationData () {
		// This layout has no channel saturation block, and the matching address and size getters
		// throw rather than return a marker.
		return false;
	}

	//***************************************************************************
	@Override
	public int getChannelSaturationDataAddress () {
		throw new UnsupportedOperationException ();
	}

	//***************************************************************************
	@Override
	public int getChannelSaturationDataSize () {
		throw new UnsupportedOperationException ();
	}

	//***************************************************************************
	@Override
	public boolean hasSampleSaturationData () {
		return false;
	}

	//***************************************************************************
	@Override
	public int getSampleSaturationDataAddress () {
		throw new UnsupportedOperationException ();
	}

	//***************************************************************************
	@Override
	public int getSampleSaturationDataSize () {
		throw new UnsupportedOperationException ();
	}

	//***************************************************************************
	@Override
	public boolean hasShotStatistics () {
		return false;
	}

	//***************************************************************************
	@Override
	public int getShotStatisticsDataAddress () {
		throw new UnsupportedOperationException ();
	}

	//***************************************************************************
	@Override
	public int getShotStatisticsDataSize () {
		throw new UnsupportedOperationException ();
	}

	//***************************************************************************
	@Override
	public float extractGainAna (
			ByteBuffer buffer) {
		
		// The buffer's index 0 must be the first gain. Values are stored as integer hundredths, so
		// 1250 yields 12.5.
		int gainCent =
			buffer.getInt (0);
		
		float ret =
				gainCent
			/	100.0F;
		
		return ret;
	}

	//***************************************************************************
	@Override
	public float extractGainNum1 (
			ByteBuffer buffer) {
		
		// The second gain sits at byte 4 and is scaled the same way.
		int gainCent =
			buffer.getInt (4);
		
		float ret =
				gainCent
			/	100.0F;
		
		return ret;
	}

	//***************************************************************************
	@Override
	public float extractGainNum2 (
			ByteBuffer buffer) {
		
		// The third gain sits at byte 8.
		int gainCent =
			buffer.getInt (8);
		
		float ret =
				gainCent
			/	100.0F;
		
		return ret;
	}

	//***************************************************************************
	@Override
	public float extractProfilePixelValue (
			ByteBuffer buffer,
			int columnIndex,
			int rowIndex) {
		
		// Pixels are row-major 4-byte integers, widened to float on return. With 3 columns, column
		// 2 of row 1 is at (1*3+2)*4 = 20.
		int ret =
			buffer.getInt ((rowIndex * profileColumnCount + columnIndex) * 4);
		
		return ret;
	}

	//***************************************************************************
	@Override
	public float extractProfileCurveDepth (
			ByteBuffer buffer,
			int columnIndex) {
		
		// Curve values are stored as floats, one per profile column at columnIndex*4.
		float ret =
			buffer.getFloat (columnIndex * 4);
		
		return ret;
	}

	//***************************************************************************
	@Override
	public float extractSpecimenPixelValue (
			ByteBuffer buffer,
			int columnIndex,
			int rowIndex) {
		
		// The row stride is the specimen column count, not the profile one.
		float ret =
			buffer.getInt ((rowIndex * specimenColumnCount + columnIndex) * 4);
		
		return ret;
	}

	//***************************************************************************
	@Override
	public float extractSpecimenHEchoValue (
			ByteBuffer buffer,
			int metaIndex) {
		
		// Entry metaIndex starts at 8*metaIndex, and its value is an int widened to float.
		// metaIndex 2 reads bytes 16 to 19.
		float ret =
			buffer.getInt (2 * metaIndex * 4);
		
		return ret;
	}

	//***************************************************************************
	@Override
	public int extractSpecimenHEchoRowIndex (
			ByteBuffer buffer,
			int metaIndex) {
		
		// The row index is a signed short at the start of the entry's second 4-byte slot.
		// metaIndex 2 reads bytes 20 and 21.
		int ret =
			buffer.getShort ((2 * metaIndex + 1) * 4);
		
		return ret;
	}

	//***************************************************************************
	@Override
	public float extractSpecimenVEchoValue (
			ByteBuffer buffer,
			int metaIndex) {
		
		// Vertical echo entries share the horizontal layout, with the short giving a column index
		// instead.
		float ret =
			buffer.getInt (2 * metaIndex * 4);
		
		return ret;
	}

	//***************************************************************************
	@Override
	public int extractSpecimenVEchoColumnIndex (
			ByteBuffer buffer,
			int metaIndex) {
		
		int ret =
			buffer.getShort ((2 * metaIndex + 1) * 4);
		
		return ret;
	}

	//***************************************************************************
	@Override
	public boolean extractShotHVStatus (
			ByteBuffer buffer) {
		throw new UnsupportedOperationException ();
	}

	//***************************************************************************
	@Override
	public float extractShotDuration (
			ByteBuffer buffer) {
		throw new UnsupportedOperationException ();
	}

}
