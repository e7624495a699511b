/*
 * Walks the bytes of one ATFM shot (shot type code 2) from the buffer's current position and
 * records the offset and size of each block relative to the shot start. The static factory reads,
 * in order, the shot index, the sample count, the type, a profile image, a profile curve whose
 * point count must equal the profile column count, a specimen image and optional specimen echo
 * tables. Absolute-index reads leave the buffer position untouched. The resulting instance answers
 * the ATFM characteristics interface, and its extract methods index into a buffer whose index 0 is
 * the start of the matching block. Gain, saturation, statistics, duration and HV status are not
 * provided: their has-methods return false and their getters and extractors throw
 * UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v8;

import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;

public class AtfmShotCharacterizerV8 implements IAtfmShotCharacteristics
{
	/**
	 * Field widths in bytes, used both to step through the shot and to size each block.
	 */
	private static final int SHORT_SIZE = 2;
	private static final int INT_SIZE = 4;
	private static final int FLOAT_SIZE = 4;
	
	private int shotIndex;
	private int shotSize;
	
	/**
	 * Profile image fields, filled from the first image block after the type word.
	 */
	private int profileColumnCount;
	private int profileRowCount;
	private int profilePixelDataAddress;
	private int profilePixelDataSize;
	private int profileCurveDataAddress;
	private int profileCurveDataSize;
	
	/**
	 * Specimen image and echo fields, filled from the second image block, which follows the
	 * profile curve.
	 */
	private int specimenColumnCount;
	private int specimenRowCount;
	private int specimenPixelDataAddress;
	private int specimenPixelDataSize;
	private boolean hasEcho;
	private int columnEchoDataAddress;
	private int columnEchoDataSize;
	private int rowEchoDataAddress;
	private int rowEchoDataSize;
	
	private int sampleCount;
	
	
	/**
	 * Cette methode extrait les informations de la sous-trame "Tir".
	 * L'etat courant du 'buffer' doit etre la premiere position du tir.</br>
	 * @param buffer Le tampon contenant un tir 
	 * @return les caracteristiques du tire extrait
	 */
	public static IAtfmShotCharacteristics characterizeShot( ByteBuffer buffer )
	{
		AtfmShotCharacterizerV8 characterizer = new AtfmShotCharacterizerV8();
		
		// The shot start is kept so that every stored address is an offset from the shot's first
		// byte.
		int address_offset = buffer.position();
		int offset = buffer.position();
		
		// acquisition parameters
		// --------------------------------------------
		characterizer.shotIndex = buffer.getShort(offset);
		offset += SHORT_SIZE;
		characterizer.sampleCount = buffer.getShort(offset);
		offset += SHORT_SIZE;
		
		// Profile pixel data
		// --------------------------------------------
		short shotType = buffer.getShort(offset);
		offset += SHORT_SIZE;
		if( shotType != 2)
			throw new IllegalStateException();
		// Counts are read as signed 16-bit values, so the image byte sizes derived from them
		// follow that sign.
		characterizer.profileColumnCount = buffer.getShort(offset);
		offset += SHORT_SIZE;
		characterizer.profileRowCount = buffer.getShort(offset);
		offset += SHORT_SIZE;
		characterizer.profilePixelDataAddress = offset - address_offset;
		// One 4-byte integer per profile pixel, for example 5 columns by 2 rows gives 40 bytes.
		characterizer.profilePixelDataSize = characterizer.profileColumnCount*characterizer.profileRowCount*INT_SIZE;
		offset += characterizer.profilePixelDataSize;

		// Profile curve
		// --------------------------------------------
		short numPoints = buffer.getShort(offset);
		offset += SHORT_SIZE;
		// The curve must have exactly one point per profile column, otherwise an
		// IllegalArgumentException is thrown before any curve address is set.
		if( numPoints != characterizer.profileColumnCount )
			throw new IllegalArgumentException();
		// One float precedes the curve points; it is read but not kept, so these 4 bytes are only
		// skipped.
		buffer.getFloat(offset);
		offset += FLOAT_SIZE;
		characterizer.profileCurveDataAddress = offset - address_offset;
		// One float per point, so 5 points give 20 bytes.
		characterizer.profileCurveDataSize = numPoints*FLOAT_SIZE;
		offset += characterizer.profileCurveDataSize;

		// Specimen pixel data
		// --------------------------------------------
		characterizer.specimenColumnCount = buffer.getShort(offset);
		offset += SHORT_SIZE;
		characterizer.specimenRowCount = buffer.getShort(offset);
		offset += SHORT_SIZE;
		characterizer.specimenPixelDataAddress = offset - address_offset;
		// Sized like the profile image but from the specimen counts.
		characterizer.specimenPixelDataSize = characterizer.specimenColumnCount*characterizer.specimenRowCount*INT_SIZE;
		offset += characterizer.specimenPixelDataSize;

		// TrackExtEchoTab
		// --------------------------------------------
		short echoTabFlag = buffer.getShort(offset);
		offset += SHORT_SIZE;
		// Only bit 0 of the flag word enables the echo tables.
		characterizer.hasEcho = (echoTabFlag & 1) == 1;

		if ( characterizer.hasEcho )
		{
			characterizer.columnEchoDataAddress = offset - address_offset;
			// The column table comes first, with one two-word entry per specimen column, so 6
			// columns give 48 bytes.
			characterizer.columnEchoDataSize = characterizer.specimenColumnCount*2*INT_SIZE;
			offset += characterizer.columnEchoDataSize;
			characterizer.rowEchoDataAddress = offset - address_offset;
			// The row table follows, with one two-word entry per specimen row.
			characterizer.rowEchoDataSize = characterizer.specimenRowCount*2*INT_SIZE;
			offset += characterizer.rowEchoDataSize;
		}
		else
		{
			// Integer.MIN_VALUE marks the echo addresses and sizes as absent when bit 0 of the
			// flag is clear.
			characterizer.columnEchoDataAddress = Integer.MIN_VALUE;
			characterizer.columnEchoDataSize = Integer.MIN_VALUE;
			characterizer.rowEchoDataAddress = Integer.MIN_VALUE;
			characterizer.rowEchoDataSize = Integer.MIN_VALUE;
		}
		
		// Bytes consumed from the shot start through the last block read, which is where the next
		// shot begins.
		characterizer.shotSize = offset - address_offset;
		return characterizer;
	}
	
	/**
	 * Only characterizeShot creates instances.
	 */
	private AtfmShotCharacterizerV8()
	{
	}
	
	@Override
	public int getShotIndex()
	{
		return shotIndex;
	}
	@Override
	public int getShotSize()
	{
		return shotSize;
	}
	
	@Override
	public boolean hasGainInfo()
	{
		return false;
	}
	@Override
	public int getGainDataAddress()
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public int getGainDataSize()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public IShotCharacteristics.EnumShotType getShotType()
	{
		return IShotCharacteristics.EnumShotType.ATFM;
	}
	@Override
	public IGateShotCharacteristics getGateShotCharacteristics()
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public ITfmShotCharacteristics getTfmShotCharacteristics()
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public IAtfmShotCharacteristics getAtfmShotCharcteristics()
	{
		// The object itself holds the ATFM details, so it returns itself while the views for the
		// other shot types throw.
		return this;
	}
	@Override
	public IFmcShotCharacteristics getFmcShotCharacteristics()
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean hasProfilePixelData()
	{
		return true;
	}
	@Override
	public int getProfileColumnCount()
	{
		return profileColumnCount;
	}
	@Override
	public int getProfileRowCount()
	{
		return profileRowCount;
	}
	@Override
	public int getProfilePixelDataAddress()
	{
		return profilePixelDataAddress;
	}
	@Override
	public int getProfilePixelDataSize()
	{
		return profilePixelDataSize;
	}
	@Override
	public boolean hasProfileCurve()
	{
		return true;
	}
	@Override
	public int getProfileCurveDataAddress()
	{
		return profileCurveDataAddress;
	}
	@Override
	public int getProfileCurveDataSize()
	{
		return profileCurveDataSize;
	}
	@Override
	public boolean hasSpecimenPixelData()
	{
		return true;
	}
	@Override
	public int getSpecimenColumnCount()
	{
		return specimenColumnCount;
	}
	@Override
	public int getSpecimenRowCount()
	{
		return specimenRowCount;
	}
	@Override
	public int getSpecimenPixelDataAddress()
	{
		return specimenPixelDataAddress;
	}
	@Override
	public int getSpecimenPixelDataSize()
	{
		return specimenPixelDataSize;
	}
	@Override
	public boolean hasSpecimenHEcho()
	{
		// Both specimen echo flags report the same single flag bit.
		return hasEcho;
	}
	@Override
	public int getHEchoDataAddress()
	{
		// The horizontal echo accessors return the column table placed first in the shot.
		return columnEchoDataAddress;
	}
	@Override
	public int getHEchoDataSize()
	{
		return columnEchoDataSize;
	}
	@Override
	public boolean hasSpecimenVEcho()
	{
		return hasEcho;
	}
	@Override
	public int getVEchoDataAddress()
	{
		// The vertical echo accessors return the row table, which follows the column table.
		return rowEchoDataAddress;
	}
	@Override
	public int getVEchoDataSize()
	{
		return rowEchoDataSize;
	}

	@Override
	public int getSampleCount()
	{
		return sampleCount;
	}
	
	@Override
	public boolean hasChannelSaturationData()
	{
		return false;
	}
	@Override
	public int getChannelSaturationDataAddress()
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public int getChannelSaturationDataSize()
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public boolean hasSampleSaturationData()
	{
		return false;
	}
	@Override
	public int getSampleSaturationDataAddress()
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public int getSampleSaturationDataSize()
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public boolean hasShotStatistics()
	{
		return false;
	}
	@Override
	public int getShotStatisticsDataAddress()
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public int getShotStatisticsDataSize()
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public float extractGainAna( ByteBuffer buffer )
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public float extractGainNum1( ByteBuffer buffer )
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public float extractGainNum2( ByteBuffer buffer )
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public float extractProfilePixelValue( ByteBuffer buffer, int column, int row )
	{
		// Row-major index into a buffer that starts at the profile pixel block, so with 5 columns,
		// column 1 of row 1 is at (5 + 1)*4 = 24.
		int offset = (row*profileColumnCount + column)*INT_SIZE;
		return buffer.getInt(offset);
	}
	@Override
	public float extractProfileCurveDepth( ByteBuffer buffer, int index )
	{
		// Curve points are consecutive floats from index 0, so point 3 is at 12.
		int offset = index*FLOAT_SIZE;
		return buffer.getFloat(offset);
	}
	@Override
	public float extractSpecimenPixelValue( ByteBuffer buffer, int column, int row )
	{
		// Same row-major scheme as the profile image, but using the specimen column count.
		int offset = (row*specimenColumnCount + column)*INT_SIZE;
		return buffer.getInt(offset);
	}
	@Override
	public float extractSpecimenHEchoValue( ByteBuffer buffer, int echo )
	{
		// Each echo entry holds two 4-byte words with the value first, so echo 1 reads its int at
		// 8.
		int offset = 2*echo*INT_SIZE;
		return buffer.getInt(offset);
	}
	@Override
	public int extractSpecimenHEchoRowIndex( ByteBuffer buffer, int echo )
	{
		// The index is read as a short from the first two bytes of the entry's second word, so
		// echo 1 reads bytes 12 and 13.
		int offset = (2*echo + 1)*INT_SIZE;
		return buffer.getShort(offset);
	}
	@Override
	public float extractSpecimenVEchoValue( ByteBuffer buffer, int echo )
	{
		int offset = 2*echo*INT_SIZE;
		return buffer.getInt(offset);
	}
	@Override
	public int extractSpecimenVEchoColumnIndex( ByteBuffer buffer, int echo )
	{
		int offset = (2*echo + 1)*INT_SIZE;
		return buffer.getShort(offset);
	}

	@Override
	public boolean extractShotHVStatus( ByteBuffer buffer )
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public float extractShotDuration( ByteBuffer buffer )
	{
		throw new UnsupportedOperationException();
	}
}
