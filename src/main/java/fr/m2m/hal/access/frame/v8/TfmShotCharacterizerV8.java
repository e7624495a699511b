/*
 * Parses one version-8 TFM shot record from a ByteBuffer and records where its pixel block and
 * optional echo blocks lie, as byte offsets relative to the buffer's position when parsing began.
 * The static characterizeShot walks the record with a running absolute index and absolute reads,
 * so the buffer's own position is never moved, and fills a fresh instance that nothing changes
 * afterwards. The getters expose these counts, offsets and sizes, while the extract methods read
 * single values from a buffer the caller supplies. Features this layout lacks, such as gain,
 * statistics, saturation and the other shot kinds, report false or throw
 * UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v8;

import fr.m2m.hal.access.frame.EDataFormat;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;

public class TfmShotCharacterizerV8 implements ITfmShotCharacteristics {
	
	// Entiers signes codes sur 2 ou 4 octets (big-endian)
	private static final int SHORT_SIZE = 2;
	/**
	 * Pixel and echo values take 4-byte slots; every count, id and flag is a 2-byte signed short
	 * read in the buffer's byte order.
	 */
	private static final int INT_SIZE   = 4;
	
	/*
	 * 
	 *  | Size | Ref. | Champ dans la structure ShotV8_t
	 *
	 * - Shot -------------------
	 *    2 o  +0: shotIndex
	 *    2 o  +2: nbrOfSamples 
	 *    2 o  +4: sampleFormatId
	 *         
	 * - TfmShot ----------------
	 *    2 o +0: pixelDataInfo.colCount
	 *    2 o +2: pixelDataInfo.rowCount
	 *  Nx4 o +4: pixelDataInfo.values[]
	 *    2 o   : flags (bit 0: echo data present)
	 *  2x4 o   : hEchoData[pixelDataInfo.colCount] (value, row index)
	 *  2x4 o   : vEchoData[pixelDataInfo.rowCount] (value, column index)
	 */
	
	private int shotIndex;
	/**
	 * Bytes spanned by the record, from the starting position to the end of the last block parsed.
	 */
	private int shotSize;
	private int columnCount;
	private int rowCount;
	private boolean hasEcho;
	/**
	 * These offsets are relative to the buffer position at parse time, not absolute buffer
	 * indexes.
	 */
	private int pixelDataAddress, pixelDataSize;
	private int vEchoDataAddress, vEchoDataSize;
	private int hEchoDataAddress, hEchoDataSize;
	private int sampleCount;
	
	/**
	 * Reads the header fields in file order, validates the format id and the counts, then derives
	 * each block's offset and size by advancing current past the block before it. Throws
	 * IllegalStateException for a format id other than 1 or a negative count, ArithmeticException
	 * when the pixel size overflows an int, and IndexOutOfBoundsException when a read passes the
	 * buffer limit. Example: 3 columns, 2 rows and the echo bit set give pixels at 10 (24 bytes),
	 * flags at 34, horizontal echo at 36 (24 bytes), vertical echo at 60 (16 bytes) and a shot
	 * size of 76.
	 */
	static public ITfmShotCharacteristics characterizeShot(ByteBuffer buffer) {
		TfmShotCharacterizerV8 characterizer = new TfmShotCharacterizerV8();
		
		// current is an absolute index; since every read below is absolute, buffer.position()
		// stays fixed and serves as the base for each stored offset.
		int current = buffer.position();

		/*
		 *	Structure is:
		 *  Entiers signes codes sur 2 ou 4 octets (big-endian)
		 */

		characterizer.shotIndex = buffer.getShort(current) ;
        current        += SHORT_SIZE;

		// short nbrOfSamples;       /* number of samples */
		characterizer.sampleCount = buffer.getShort(current) ;
        current        += SHORT_SIZE;

		// short sampleFormatId;     /* internal data format of samples */ 
		short sampleFormatId = buffer.getShort(current) ;
        current        += SHORT_SIZE;
		// Only sample format 1 is accepted; any other id stops the parse before the grid counts
		// are read.
		if (sampleFormatId != 1)
				throw new IllegalStateException();
			    
	    // TfmPixelDataInfo_t              pixelDataInfo;
        
		characterizer.columnCount = buffer.getShort(current ) ;
        current        += SHORT_SIZE;

		characterizer.rowCount = buffer.getShort(current ) ;
        current        += SHORT_SIZE;
		// Counts are read as signed shorts, so raw values with the top bit set come back negative
		// and are rejected here.
		if (characterizer.columnCount < 0 || characterizer.rowCount < 0)
				throw new IllegalStateException();
        
        // With the 6-byte shot header and 4 bytes of counts already consumed, this offset is
        // always 10.
        characterizer.pixelDataAddress = current - buffer.position();
        // Two non-negative shorts multiply to at most 1,073,676,289, which fits an int, but times
        // 4 that reaches 4,294,705,156; multiplyExact then throws ArithmeticException rather than
        // wrapping to a wrong size.
        characterizer.pixelDataSize = Math.multiplyExact(characterizer.columnCount * characterizer.rowCount, INT_SIZE);
        
        // Saute les valeurs décrites par les champs "columnCount" & "rowCount"
        
        current += characterizer.pixelDataSize;

        // uint16_t flags

        int gFlag = buffer.getShort(current);
        // The flags word follows the pixel values directly, so its position depends on the pixel
        // size computed above.
        current += SHORT_SIZE;
        
        // Only bit 0 is tested and other bits are ignored; this single bit governs both echo
        // blocks, so they are present or absent together.
        characterizer.hasEcho = (gFlag & 0x0001) == 0x0001;
        if (characterizer.hasEcho) {
	        // TfmEchoDataInfo_t               xEchoDataInfo;
	    	
	        // hEchoDataAddress, hEchoDataSize;
	        characterizer.hEchoDataAddress = current - buffer.position();
	        // One entry per column, each a value plus a row index in two 4-byte slots: 3 columns
	        // give 24 bytes.
	        characterizer.hEchoDataSize = characterizer.columnCount * 2 * INT_SIZE;
			current += characterizer.hEchoDataSize;

			// vEchoDataAddress, vEchoDataSize;
	        characterizer.vEchoDataAddress = current - buffer.position();
	        // The vertical block follows the horizontal one directly and holds one 8-byte entry
	        // per row: 2 rows give 16 bytes.
	        characterizer.vEchoDataSize = characterizer.rowCount * 2 * INT_SIZE;
			current += characterizer.vEchoDataSize;
		} else {
			// Without echo data the addresses and sizes hold Integer.MIN_VALUE, so check hasHEcho
			// or hasVEcho before using them.
			characterizer.hEchoDataAddress = Integer.MIN_VALUE;
			characterizer.hEchoDataSize = Integer.MIN_VALUE;
			characterizer.vEchoDataAddress = Integer.MIN_VALUE;
			characterizer.vEchoDataSize = Integer.MIN_VALUE;
		}
        
        // Covers the header, pixels, flags and, when the bit is set, both echo blocks: 36 bytes
        // for a 3 by 2 grid without echo, 76 with it.
        characterizer.shotSize = current - buffer.position();
        
        return characterizer;
    }

	/**
	 * Private, so instances come only from characterizeShot, which sets every field.
	 */
	private TfmShotCharacterizerV8()      {   
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getShotIndex()
	 */
	@Override
	public int getShotIndex() {
		return shotIndex;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getShotSize()
	 */
	@Override
	public int getShotSize() {
		return shotSize;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#hasGainInfo()
	 */
	@Override
	public boolean hasGainInfo() {
		// No gain block exists in this layout, so the gain address and size getters below throw.
		return false;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getGainDataAddress()
	 */
	@Override
	public int getGainDataAddress() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getGainDataSize()
	 */
	@Override
	public int getGainDataSize() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getShotType()
	 */
	@Override
	public EnumShotType getShotType() {
		return EnumShotType.TFM;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getGateShotCharacteristics()
	 */
	@Override
	public IGateShotCharacteristics getGateShotCharacteristics() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getTfmShotCharacteristics()
	 */
	@Override
	public ITfmShotCharacteristics getTfmShotCharacteristics() {
		// This object already is the TFM view; the accessors for the other shot kinds throw
		// instead.
		return this;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getAtfmShotCharcteristics()
	 */
	@Override
	public IAtfmShotCharacteristics getAtfmShotCharcteristics() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getFmcShotCharacteristics()
	 */
	@Override
	public IFmcShotCharacteristics getFmcShotCharacteristics() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return columnCount;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#getRowCount()
	 */
	@Override
	public int getRowCount() {
		return rowCount;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#getPixelDataAddress()
	 */
	@Override
	public int getPixelDataAddress() {
		return pixelDataAddress;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#getPixelDataSize()
	 */
	@Override
	public int getPixelDataSize() {
		return pixelDataSize;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#hasPixelData()
	 */
	@Override
	public boolean hasPixelData() {
		// Pixel data is present in every record of this layout; only the echo blocks are optional.
		return true;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#hasHEcho()
	 */
	@Override
	public boolean hasHEcho() {
		return hasEcho;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#hasVEcho()
	 */
	@Override
	public boolean hasVEcho() {
		// Both echo directions share the single flag bit, so this always matches hasHEcho.
		return hasEcho;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#getVEchoDataAddress()
	 */
	@Override
	public int getVEchoDataAddress() {
		return vEchoDataAddress;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#getVEchoDataSize()
	 */
	@Override
	public int getVEchoDataSize() {
		return vEchoDataSize;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#getHEchoDataAddress()
	 */
	@Override
	public int getHEchoDataAddress() {
		return hEchoDataAddress;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#getHEchoDataSize()
	 */
	@Override
	public int getHEchoDataSize() {
		return hEchoDataSize;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#getSampleCount()
	 */
	@Override
	public int getSampleCount() {
		return sampleCount;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#hasShotStatistics()
	 */
	@Override
	public boolean hasShotStatistics() {
		return false;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#getShotStatisticsDataAddress()
	 */
	@Override
	public int getShotStatisticsDataAddress() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#getShotStatisticsDataSize()
	 */
	@Override
	public int getShotStatisticsDataSize() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#hasChannelSaturationData()
	 */
	@Override
	public boolean hasChannelSaturationData() {
		return false;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#getChannelSaturationDataAddress()
	 */
	@Override
	public int getChannelSaturationDataAddress() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#getChannelSaturationDataSize()
	 */
	@Override
	public int getChannelSaturationDataSize() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#hasSampleSaturationData()
	 */
	@Override
	public boolean hasSampleSaturationData() {
		return false;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#getSampleSaturationDataAddress()
	 */
	@Override
	public int getSampleSaturationDataAddress() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics#getSampleSaturationDataSize()
	 */
	@Override
	public int getSampleSaturationDataSize() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public EDataFormat getPixelDataFormat() {
		// Pixel values occupy the 4-byte slots sized with INT_SIZE in characterizeShot.
		return EDataFormat.INT32;
	}

	@Override
	public float extractGainAna(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractGainNum1(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractGainNum2(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractPixelValue(ByteBuffer buffer, int col, int row) {
		// Reads at an absolute index of the given buffer, ignoring its position, so that buffer
		// must begin at the pixel block; values are row-major, so column 2 of row 1 with 3 columns
		// sits at (1*3+2)*4 = 20, and the integer is widened to float.
		return buffer.getInt((row * columnCount + col) * INT_SIZE);
	}

	@Override
	public float extractHEchoValue(ByteBuffer buffer, int i) {
		// Entry i is 8 bytes wide with the value in its first 4 bytes, read from index 0 of a
		// buffer starting at the horizontal block: i = 2 reads at 16.
		return buffer.getInt(2 * i * INT_SIZE);
	}

	@Override
	public int extractHEchoRowIndex(ByteBuffer buffer, int i) {
		// Reads a 16-bit index starting at the second 4-byte slot of entry i, at (2i+1)*4: i = 2
		// reads at 20.
		return buffer.getShort((2 * i + 1) * INT_SIZE);
	}

	@Override
	public float extractVEchoValue(ByteBuffer buffer, int i) {
		// Same entry layout as the horizontal block, applied to a buffer that starts at the
		// vertical block.
		return buffer.getInt(2 * i * INT_SIZE);
	}

	@Override
	public int extractVEchoColumnIndex(ByteBuffer buffer, int i) {
		// Column index of vertical entry i, located as in extractHEchoRowIndex.
		return buffer.getShort((2 * i + 1) * INT_SIZE);
	}

	@Override
	public float extractShotDuration(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean extractShotHVStatus(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}
}
