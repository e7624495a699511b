/*
 * Walks the bytes of one TFM shot (shot type code 1) starting at the buffer's current position and
 * records where each block lies and how large it is. The static factory reads, in order, the shot
 * index, the sample count, the shot type, the image size, the pixel block and an optional pair of
 * echo tables. It stores offsets relative to the shot start in a new instance, which then answers
 * the characteristics interface. The extract methods use the stored column count to index into a
 * buffer whose index 0 is the start of the relevant block, and features this shot lacks (gain,
 * statistics, saturation) report false or throw UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v7;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.EDataFormat;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;

/**
 * Characterize a TFM shot for version 7 of the frame specifications.
 */
public class TfmShotCharacterizerV7 extends ACharacterizer implements ITfmShotCharacteristics
{
	/**
	 * Field widths in bytes, used both to advance the parse offset and to size the pixel and echo
	 * blocks.
	 */
	private static final int SHORT_SIZE = 2;
	private static final int INT_SIZE = 4;
	
	private int shotIndex;
	private int shotSize;
	private int columnCount;
	private int rowCount;
	private boolean hasEcho;
	/**
	 * Every address field holds a byte offset from the shot's first byte, not an absolute buffer
	 * index.
	 */
	private int pixelDataAddress;
	private int pixelDataSize;
	private int vEchoDataAddress;
	private int vEchoDataSize;
	private int hEchoDataAddress;
	private int hEchoDataSize;
	private int sampleCount;

	/**
	 * Characterize a TFM shot from a {@link ByteBuffer} containing a frame
	 * conform to version 7 of the specifications.
	 * @param buffer - characterized buffer
	 * @return characteristics of the first shot in the specified buffer
	 * @throws NullPointerException if buffer is null
	 */
	public static ITfmShotCharacteristics characterizeShot( ByteBuffer buffer )
	{
		TfmShotCharacterizerV7 characterizer = new TfmShotCharacterizerV7();
		
		// Absolute getShort(index) reads never move the buffer position, so the start is kept to
		// turn absolute offsets into shot-relative addresses and the buffer position is left
		// unchanged.
		int address_offset = buffer.position();
		int offset = buffer.position();
		
		// acquisition parameters
		// --------------------------------------------
		characterizer.shotIndex = buffer.getShort(offset);
		offset += SHORT_SIZE;
		characterizer.sampleCount = buffer.getShort(offset);
		offset += SHORT_SIZE;

		// Pixel data
		// --------------------------------------------
		short shotType = buffer.getShort(offset);
		offset += SHORT_SIZE;
		
		// EchoDisplay
		if ( shotType != 1 )
			throw new IllegalStateException();
		// Counts are read as signed 16-bit values, so a stored value above 32767 becomes negative
		// and carries into every size derived from it.
		characterizer.columnCount = buffer.getShort(offset);
		offset += SHORT_SIZE;
		characterizer.rowCount = buffer.getShort(offset);
		offset += SHORT_SIZE;
		// The pixel block starts right after the two count words, 10 bytes into the shot.
		characterizer.pixelDataAddress = offset - address_offset;
		// One 4-byte integer per pixel, for example 3 columns by 4 rows gives 3*4*4 = 48 bytes.
		characterizer.pixelDataSize = characterizer.columnCount*characterizer.rowCount*INT_SIZE;
		offset += characterizer.pixelDataSize;

		// TrackExtEchoTab
		// --------------------------------------------
		short echoTabFlag = buffer.getShort(offset);
		offset += SHORT_SIZE;
		// Only the lowest bit of the flag word decides whether the echo tables follow, so a flag
		// of 3 also enables them.
		characterizer.hasEcho = (echoTabFlag & 1) == 1;

		if ( characterizer.hasEcho )
		{
			// The horizontal table comes first and holds one entry per column, each entry two
			// 4-byte words, so 3 columns give 24 bytes.
			characterizer.hEchoDataAddress = offset - address_offset;
			characterizer.hEchoDataSize = characterizer.columnCount*2*INT_SIZE;
			offset += characterizer.hEchoDataSize;
			// The vertical table follows directly and holds one two-word entry per row, so 4 rows
			// give 32 bytes.
			characterizer.vEchoDataAddress = offset - address_offset;
			characterizer.vEchoDataSize = characterizer.rowCount*2*INT_SIZE;
			offset += characterizer.vEchoDataSize;
		}
		else
		{
			// Integer.MIN_VALUE marks the echo addresses and sizes as absent, and callers must
			// check hasHEcho or hasVEcho before using them.
			characterizer.hEchoDataAddress = Integer.MIN_VALUE;
			characterizer.hEchoDataSize = Integer.MIN_VALUE;
			characterizer.vEchoDataAddress = Integer.MIN_VALUE;
			characterizer.vEchoDataSize = Integer.MIN_VALUE;
		}
		
		// Total bytes consumed, for example 3x4 with echoes gives 10 + 48 + 2 + 24 + 32 = 116.
		characterizer.shotSize = offset - address_offset;
		return characterizer;
	}
	
	/**
	 * Instances are only created by characterizeShot, which fills every field.
	 */
	private TfmShotCharacterizerV7()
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
		return IShotCharacteristics.EnumShotType.TFM;
	}
	@Override
	public IGateShotCharacteristics getGateShotCharacteristics()
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public ITfmShotCharacteristics getTfmShotCharacteristics()
	{
		// The object itself carries the TFM details, so it returns itself while the views for the
		// other shot types throw.
		return this;
	}
	@Override
	public IAtfmShotCharacteristics getAtfmShotCharcteristics()
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public IFmcShotCharacteristics getFmcShotCharacteristics()
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int getColumnCount()
	{
		return columnCount;
	}
	@Override
	public int getRowCount()
	{
		return rowCount;
	}
	@Override
	public boolean hasPixelData()
	{
		return true;
	}
	@Override
	public int getPixelDataAddress()
	{
		return pixelDataAddress;
	}
	@Override
	public int getPixelDataSize()
	{
		return pixelDataSize;
	}
	@Override
	public boolean hasHEcho()
	{
		// The horizontal and vertical tables share one flag, so they are either both present or
		// both absent.
		return hasEcho;
	}
	@Override
	public int getHEchoDataAddress()
	{
		return hEchoDataAddress;
	}
	@Override
	public int getHEchoDataSize()
	{
		return hEchoDataSize;
	}
	@Override
	public boolean hasVEcho()
	{
		return hasEcho;
	}
	@Override
	public int getVEchoDataAddress()
	{
		return vEchoDataAddress;
	}
	@Override
	public int getVEchoDataSize()
	{
		return vEchoDataSize;
	}
	@Override
	public int getSampleCount()
	{
		return sampleCount;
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
	public EDataFormat getPixelDataFormat()
	{
		return EDataFormat.INT32;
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
	public float extractPixelValue( ByteBuffer buffer, int column, int row )
	{
		// Row-major indexing from index 0 of the given buffer, so with 3 columns, column 2 of row
		// 1 is at (1*3 + 2)*4 = 20 bytes, and the int read is widened to float.
		int offset = (row*columnCount + column)*INT_SIZE;
		return buffer.getInt(offset);
	}
	@Override
	public float extractHEchoValue( ByteBuffer buffer, int echo )
	{
		// Each echo entry is two 4-byte words with the value in the first, so echo 2 starts at
		// 2*2*4 = 16.
		int offset = 2*echo*INT_SIZE;
		return buffer.getInt(offset);
	}
	@Override
	public int extractHEchoRowIndex( ByteBuffer buffer, int echo )
	{
		// The index sits in the second word of the entry and only its first two bytes are read as
		// a signed short, so echo 2 reads bytes 20 and 21.
		int offset = (2*echo + 1)*INT_SIZE;
		return buffer.getShort(offset);
	}
	@Override
	public float extractVEchoValue( ByteBuffer buffer, int echo )
	{
		int offset = 2*echo*INT_SIZE;
		return buffer.getInt(offset);
	}
	@Override
	public int extractVEchoColumnIndex( ByteBuffer buffer, int echo )
	{
		int offset = (2*echo + 1)*INT_SIZE;
		return buffer.getShort(offset);
	}
	@Override
	public float extractShotDuration( ByteBuffer buffer )
	{
		throw new UnsupportedOperationException();
	}
	@Override
	public boolean extractShotHVStatus( ByteBuffer buffer )
	{
		throw new UnsupportedOperationException();
	}
}
