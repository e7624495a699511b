/*
 * Reads the layout of one ATFM shot from a ByteBuffer, starting at the buffer's current position,
 * and keeps the offsets and sizes of its profile pixel grid, profile curve and specimen pixel
 * grid, plus the shot's total length. The static factory walks the fields in a fixed order with
 * absolute reads, so the buffer's position is left unchanged. The getters then report those
 * values. Gain, echo, saturation and statistics features report false, and their accessors throw
 * UnsupportedOperationException. The extract methods index from 0 of the buffer they are given, so
 * the caller must pass a buffer whose index 0 is the start of the block being read.
 */
package fr.m2m.hal.access.frame.v6;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;

/**
 * AtfmShotCharacterizerV6 implementation
 */
public class AtfmShotCharacterizerV6 extends ACharacterizer implements IAtfmShotCharacteristics
{
	/**
	 * Byte widths derived from the bit sizes: 2 for short, and 4 for int and float.
	 */
	private static final int SHORT_SIZE = Short.SIZE / Byte.SIZE;
	private static final int INT_SIZE = Integer.SIZE / Byte.SIZE;
	private static final int FLOAT_SIZE = Float.SIZE / Byte.SIZE;

	// Fields
	private int shotIndex;
	/**
	 * Total byte length of the shot, from its first byte to the end of the specimen grid, which
	 * lets a caller step to whatever follows the shot.
	 */
	private int shotSize;
	private int profileColumnCount;
	private int profileRowCount;
	/**
	 * Every address field is relative to the shot start (the buffer position at parse time), not
	 * to buffer index 0.
	 */
	private int profilePixelDataAddress;
	private int profilePixelDataSize;
	private int profileCurveDataAddress;
	private int profileCurveDataSize;
	private int specimenColumnCount;
	private int specimenRowCount;
	private int specimenPixelDataAddress;
	private int specimenPixelDataSize;
	private int sampleCount;

	/**
	 * Static factory to return AtfmShotCharacterizerV6
	 * @param buffer the input byte buffer
	 * @return IAtfmShotCharacteristics
	 */
	static public IAtfmShotCharacteristics characterizeShot(final ByteBuffer buffer)
	{
		final AtfmShotCharacterizerV6 _this = new AtfmShotCharacterizerV6();

		// Absolute getShort/getFloat calls never move the buffer position, so the local offset is
		// the only cursor.
		int offset = buffer.position();
		final int baseOffset = offset;

		// getShort is signed, so a stored value above 32767 becomes a negative int here.
		_this.shotIndex = buffer.getShort(offset);
		offset += SHORT_SIZE;
		_this.sampleCount = buffer.getShort(offset);
		offset += SHORT_SIZE;

		// Version 2
		final short version = buffer.getShort(offset);
		offset += SHORT_SIZE;
		// Only layout version 2 is accepted; any other value aborts with an IllegalStateException
		// that has no message.
		if (version != 2)
		{
			throw new IllegalStateException();
		}

		_this.profileColumnCount = buffer.getShort(offset);
		offset += SHORT_SIZE;
		_this.profileRowCount = buffer.getShort(offset);
		offset += SHORT_SIZE;
		// Six bytes of index, sample count and version plus four bytes of grid size put the pixels
		// at relative address 10; for 10 columns by 4 rows the block is 10*4*4 = 160 bytes, so the
		// curve header starts at 170.
		_this.profilePixelDataAddress = offset - baseOffset;
		_this.profilePixelDataSize = _this.profileColumnCount * _this.profileRowCount * INT_SIZE;
		offset += _this.profilePixelDataSize;

		// Profile curves
		final short curveCount = buffer.getShort(offset);
		offset += SHORT_SIZE;
		// The curve must hold exactly one depth per profile column, otherwise an
		// IllegalArgumentException is thrown.
		if (curveCount != _this.profileColumnCount)
		{
			throw new IllegalArgumentException();
		}
		// The step value is read but not kept; the offset simply moves past its 4 bytes.
		buffer.getFloat(offset); // Step
		offset += FLOAT_SIZE;
		// Continuing the example: count at 170, step at 172, curve data at 176, and 10 floats take
		// 40 bytes, so the specimen header starts at 216.
		_this.profileCurveDataAddress = offset - baseOffset;
		_this.profileCurveDataSize = curveCount * FLOAT_SIZE;
		offset += _this.profileCurveDataSize;

		// Specimen
		_this.specimenColumnCount = buffer.getShort(offset);
		offset += SHORT_SIZE;
		_this.specimenRowCount = buffer.getShort(offset);
		offset += SHORT_SIZE;
		_this.specimenPixelDataAddress = offset - baseOffset;
		// Specimen pixels are 4-byte values laid out like the profile grid, sized from the
		// specimen's own column and row counts.
		_this.specimenPixelDataSize = _this.specimenColumnCount * _this.specimenRowCount * INT_SIZE;
		offset += _this.specimenPixelDataSize;

		// The offset now sits just past the specimen grid, so this difference is the whole shot
		// length.
		_this.shotSize = offset - baseOffset;
		return _this;
	}

	private AtfmShotCharacterizerV6()
	{
		super();
	}

	@Override
	public int getShotIndex()
	{
		return this.shotIndex;
	}

	@Override
	public int getShotSize()
	{
		return this.shotSize;
	}

	/**
	 * Callers must check each has* flag before using the matching accessor, because the accessors
	 * behind a false flag throw.
	 */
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

	/**
	 * Returns this instance, so a generic shot can be narrowed to its ATFM view without a cast.
	 */
	@Override
	public IAtfmShotCharacteristics getAtfmShotCharcteristics()
	{
		return this;
	}

	@Override
	public IFmcShotCharacteristics getFmcShotCharacteristics()
	{
		throw new UnsupportedOperationException();
	}


	//////////////////////////////////////////////////////////////////////
	// Profile
	//////////////////////////////////////////////////////////////////////

	@Override
	public boolean hasProfilePixelData()
	{
		return true;
	}

	@Override
	public int getProfileColumnCount()
	{
		return this.profileColumnCount;
	}

	@Override
	public int getProfileRowCount()
	{
		return this.profileRowCount;
	}

	@Override
	public int getProfilePixelDataAddress()
	{
		return this.profilePixelDataAddress;
	}

	@Override
	public int getProfilePixelDataSize()
	{
		return this.profilePixelDataSize;
	}

	@Override
	public boolean hasProfileCurve()
	{
		return true;
	}

	@Override
	public int getProfileCurveDataAddress()
	{
		return this.profileCurveDataAddress;
	}

	@Override
	public int getProfileCurveDataSize()
	{
		return this.profileCurveDataSize;
	}

	//////////////////////////////////////////////////////////////////////
	// Specimen
	//////////////////////////////////////////////////////////////////////

	@Override
	public boolean hasSpecimenPixelData()
	{
		return true;
	}

	@Override
	public int getSpecimenColumnCount()
	{
		return this.specimenColumnCount;
	}

	@Override
	public int getSpecimenRowCount()
	{
		return this.specimenRowCount;
	}

	@Override
	public int getSpecimenPixelDataAddress()
	{
		return this.specimenPixelDataAddress;
	}

	@Override
	public int getSpecimenPixelDataSize()
	{
		return this.specimenPixelDataSize;
	}

	@Override
	public boolean hasSpecimenHEcho()
	{
		return false;
	}

	@Override
	public int getHEchoDataAddress()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int getHEchoDataSize()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasSpecimenVEcho()
	{
		return false;
	}

	@Override
	public int getVEchoDataAddress()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int getVEchoDataSize()
	{
		throw new UnsupportedOperationException();
	}


	//////////////////////////////////////////////////////////////////////
	// Common
	//////////////////////////////////////////////////////////////////////

	@Override
	public int getSampleCount()
	{
		return this.sampleCount;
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

	//////////////////////////////////////////////////////////////////////
	// Data extract
	//////////////////////////////////////////////////////////////////////

	@Override
	public float extractGainAna(final ByteBuffer buffer)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractGainNum1(final ByteBuffer buffer)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractGainNum2(final ByteBuffer buffer)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractProfilePixelValue(final ByteBuffer buffer, final int x, final int y)
	{
		// Row-major index: for x=2, y=1 and 10 columns, (1*10+2)*4 = 48. There is no range check
		// here; out-of-range indexes fail only on the buffer's own bounds.
		final int offset = (y * this.profileColumnCount + x) * INT_SIZE;
		final int intValue = buffer.getInt(offset);
		// The int is widened to float, which can round values whose magnitude exceeds 2^24.
		return intValue;
	}

	@Override
	public float extractProfileCurveDepth(final ByteBuffer buffer, final int index)
	{
		// The index is scaled by 4, so index 0 is the first float of the given buffer.
		final float depth = buffer.getFloat(index * FLOAT_SIZE);
		return depth;
	}

	@Override
	public float extractSpecimenPixelValue(final ByteBuffer buffer, final int x, final int y)
	{
		// Uses the specimen column count, so the same x,y can map to a different offset than in
		// the profile grid.
		final int offset = (y * this.specimenColumnCount + x) * INT_SIZE;
		final int intValue = buffer.getInt(offset);
		return intValue;
	}

	@Override
	public float extractSpecimenHEchoValue(final ByteBuffer buffer, final int index)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int extractSpecimenHEchoRowIndex(final ByteBuffer buffer, final int index)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractSpecimenVEchoValue(final ByteBuffer buffer, final int index)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int extractSpecimenVEchoColumnIndex(final ByteBuffer buffer, final int index)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean extractShotHVStatus(final ByteBuffer buffer)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractShotDuration(final ByteBuffer buffer)
	{
		throw new UnsupportedOperationException();
	}

}
