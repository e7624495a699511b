/*
 * Parses one version-9 ATFM shot record, which holds a profile pixel grid, a profile curve with
 * one value per profile column, a specimen pixel grid and optional specimen echo blocks. The
 * static characterizeShot walks these blocks in file order with an absolute running index, never
 * moving the buffer's position, and stores each block's offset relative to that position along
 * with its size. Each block's offset depends on the sizes of every block before it, so the fields
 * can only be derived in that order. Getters expose the results, extract methods read single
 * values from buffers the caller supplies, and absent features return false or throw
 * UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v9;

import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;

public class AtfmShotCharacterizerV9 implements IAtfmShotCharacteristics {

	// Entiers signes codes sur 2 ou 4 octets (big-endian)
	private static final int SHORT_SIZE = 2;
	private static final int INT_SIZE   = 4;
	/**
	 * The curve step is a 4-byte float; curve values occupy INT_SIZE slots and are read back as
	 * floats, so both widths are 4 bytes.
	 */
	private static final int FLOAT_SIZE = 4;
	
	/*
	 * 
	 *  | Size | Ref. | Champ dans la structure ShotV9_t
	 *
	 * - Shot -------------------
	 *    2 o  +0: shotIndex
	 *    2 o  +2: nbrOfSamples 
	 *    2 o  +4: sampleFormatId
	 *         
	 * - AtfmShot ----------------
	 *    2 o +0: pixelDataInfo.colCount
	 *    2 o +2: pixelDataInfo.rowCount
	 *  Nx4 o +4: pixelDataInfo.pixels[]
	 *    2 o +0: curveDataInfo.curveCount (== pixelDataInfo.colCount)
	 *    4 o +2: curveDataInfo.step
	 *  Mx4 o +6: curveDataInfo.values[]
	 *    2 o +0: specimenPixelDataInfo.colCount
	 *    2 o +2: specimenPixelDataInfo.rowCount
	 *  Nx4 o +4: specimenPixelDataInfo.pixels[]
	 *    2 o +0: specimenEchoDataPresent (0x0001: echo data present)
	 *  2x4 o   : columnEchoData[specimenPixelDataInfo.colCount] (value, row index)
	 *  2x4 o   : rowEchoData[specimenPixelDataInfo.rowCount] (value, column index)
	 */
	
	private int shotIndex;
	private int shotSize;
	/**
	 * Profile grid dimensions; the profile column count also fixes the number of curve values.
	 */
	private int profileColumnCount, profileRowCount;
	private int profilePixelDataAddress, profilePixelDataSize;
	private int profileCurveDataAddress, profileCurveDataSize;
	/**
	 * Specimen grid dimensions; these, not the profile ones, size the two echo blocks.
	 */
	private int specimenColumnCount, specimenRowCount;
	private int specimenPixelDataAddress, specimenPixelDataSize;
	/**
	 * A single flag bit controls both specimen echo blocks.
	 */
	private boolean hasEcho;
	private int columnEchoDataAddress, columnEchoDataSize;
	private int rowEchoDataAddress, rowEchoDataSize;
	private int sampleCount;
	
	/**
	 * Reads and validates the shot header, then each block in turn. Throws IllegalStateException
	 * for a format id other than 2 or a negative grid count, IllegalArgumentException when the
	 * curve count differs from the profile column count, ArithmeticException when a grid size
	 * overflows an int, and IndexOutOfBoundsException when a read passes the limit. Example:
	 * profile 3 by 2, specimen 2 by 2, echo bit set: profile pixels at 10 (24 bytes), curve count
	 * at 34, step at 36, curve values at 40 (12 bytes), specimen counts at 52, specimen pixels at
	 * 56 (16 bytes), flag at 72, column echo at 74 (16 bytes), row echo at 90 (16 bytes), shot
	 * size 106.
	 */
	static public IAtfmShotCharacteristics characterizeShot(ByteBuffer buffer) {
		AtfmShotCharacterizerV9 characterizer = new AtfmShotCharacterizerV9();
		
		// current is absolute, and every read below is absolute, so buffer.position() stays fixed
		// as the base that each stored offset is measured from.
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
		// Only sample format 2 is accepted; any other id stops the parse before any grid is read.
		if (sampleFormatId != 2)
				throw new IllegalStateException();
			    
	    // AtfmPixelDataInfo_t              pixelDataInfo;
        
		characterizer.profileColumnCount = buffer.getShort(current ) ;
        current        += SHORT_SIZE;

		characterizer.profileRowCount = buffer.getShort(current ) ;
        current        += SHORT_SIZE;
		// Counts are signed shorts, so raw values with the top bit set come back negative and are
		// rejected here.
		if (characterizer.profileColumnCount < 0 || characterizer.profileRowCount < 0)
				throw new IllegalStateException();
        
        // After the 6-byte shot header and 4 bytes of counts, this offset is always 10.
        characterizer.profilePixelDataAddress = current - buffer.position();
        // The product of two non-negative shorts fits an int, but times 4 it can exceed
        // Integer.MAX_VALUE; multiplyExact then throws ArithmeticException instead of wrapping.
        characterizer.profilePixelDataSize = Math.multiplyExact(characterizer.profileColumnCount * characterizer.profileRowCount, INT_SIZE);
        
        // Saute les valeurs décrites par les champs "profileColumnCount" & "profileRowCount"
        
        current += characterizer.profilePixelDataSize;

	    // AtfmCurveDataInfo_t              curveDataInfo;
    	
		// curveDataInfo.curveCount
		short curveCount = buffer.getShort(current);
	    current += SHORT_SIZE;
        // One curve per profile column is required; a mismatch throws IllegalArgumentException,
        // unlike the IllegalStateException used for the other malformed fields.
        if (curveCount != characterizer.profileColumnCount) {
        	throw new IllegalArgumentException();
    	}
        
		// float curveDataInfo.step
	    @SuppressWarnings("unused")
		float step = buffer.getFloat(current);
        current += FLOAT_SIZE;
	    
	    // Curve values start 6 bytes after the profile pixels, 2 for the count and 4 for the step:
	    // 34 + 6 = 40 in the example.
	    characterizer.profileCurveDataAddress = current - buffer.position();
		// One 4-byte value per curve; because the count equals profileColumnCount, it is
		// non-negative here: 3 curves give 12 bytes.
		characterizer.profileCurveDataSize = curveCount * INT_SIZE;
		
        // Saute les valeurs décrites par le champ "profileColumnCount"
        
        current += characterizer.profileCurveDataSize;

	    // AtfmPixelDataInfo_t              specimenPixelDataInfo;
    	
		characterizer.specimenColumnCount = buffer.getShort(current ) ;
        current        += SHORT_SIZE;

		characterizer.specimenRowCount = buffer.getShort(current ) ;
        current        += SHORT_SIZE;
		// Same negative-count rejection as for the profile grid.
		if (characterizer.specimenColumnCount < 0 || characterizer.specimenRowCount < 0)
				throw new IllegalStateException();
        
        // Follows the 4 specimen count bytes: 52 + 4 = 56 in the example.
        characterizer.specimenPixelDataAddress = current - buffer.position();
        // Overflow is caught by multiplyExact exactly as for the profile grid.
        characterizer.specimenPixelDataSize = Math.multiplyExact(characterizer.specimenColumnCount * characterizer.specimenRowCount, INT_SIZE);
        
        // Saute les valeurs décrites par les champs "specimenColumnCount" & "specimenRowCount"
        
        current += characterizer.specimenPixelDataSize;

        // short specimenEchoDataPresent

        int gFlag = buffer.getShort(current);
        current += SHORT_SIZE;
        
        // Only bit 0 is tested; other bits are ignored.
        characterizer.hasEcho = (gFlag & 0x0001) == 0x0001;
        if (characterizer.hasEcho) {
	        // AtfmEchoDataInfo_t               xEchoDataInfo;
	    	
	        // columnEchoDataAddress, columnEchoDataSize;
	        characterizer.columnEchoDataAddress = current - buffer.position();
	        // One 8-byte entry (value, row index) per specimen column: 2 columns give 16 bytes.
	        characterizer.columnEchoDataSize = characterizer.specimenColumnCount * 2 * INT_SIZE;
			current += characterizer.columnEchoDataSize;

			// rowEchoDataAddress, rowEchoDataSize;
	        characterizer.rowEchoDataAddress = current - buffer.position();
	        // The row block follows the column block and holds one 8-byte entry (value, column
	        // index) per specimen row.
	        characterizer.rowEchoDataSize = characterizer.specimenRowCount * 2 * INT_SIZE;
			current += characterizer.rowEchoDataSize;
		} else {
			// Without echo data the addresses and sizes hold Integer.MIN_VALUE, so check
			// hasSpecimenHEcho or hasSpecimenVEcho before using them.
			characterizer.columnEchoDataAddress = Integer.MIN_VALUE;
			characterizer.columnEchoDataSize = Integer.MIN_VALUE;
			characterizer.rowEchoDataAddress = Integer.MIN_VALUE;
			characterizer.rowEchoDataSize = Integer.MIN_VALUE;
		}
        
        // Spans every block up to the last one read: 106 bytes in the example, or 74 with the echo
        // bit clear.
        characterizer.shotSize = current - buffer.position();
        
        return characterizer;
    }

	/**
	 * Private, so instances come only from characterizeShot, which sets every field.
	 */
	private AtfmShotCharacterizerV9()      {   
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
		// This layout has no gain block, so the gain address and size getters below throw.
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
		return EnumShotType.ATFM;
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
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getAtfmShotCharcteristics()
	 */
	@Override
	public IAtfmShotCharacteristics getAtfmShotCharcteristics() {
		// This object already is the ATFM view; the accessors for the other shot kinds throw
		// instead.
		return this;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getFmcShotCharacteristics()
	 */
	@Override
	public IFmcShotCharacteristics getFmcShotCharacteristics() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#hasProfilePixelData()
	 */
	@Override
	public boolean hasProfilePixelData() {
		// Profile pixels, the profile curve and specimen pixels are present in every record of
		// this layout; only the echo blocks are optional.
		return true;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getProfileColumnCount()
	 */
	@Override
	public int getProfileColumnCount() {
		return profileColumnCount;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getProfileRowCount()
	 */
	@Override
	public int getProfileRowCount() {
		return profileRowCount;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getProfilePixelDataAddress()
	 */
	@Override
	public int getProfilePixelDataAddress() {
		return profilePixelDataAddress;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getProfilePixelDataSize()
	 */
	@Override
	public int getProfilePixelDataSize() {
		return profilePixelDataSize;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#hasProfileCurve()
	 */
	@Override
	public boolean hasProfileCurve() {
		return true;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getProfileCurveDataAddress()
	 */
	@Override
	public int getProfileCurveDataAddress() {
		return profileCurveDataAddress;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getProfileCurveDataSize()
	 */
	@Override
	public int getProfileCurveDataSize() {
		return profileCurveDataSize;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#hasSpecimenPixelData()
	 */
	@Override
	public boolean hasSpecimenPixelData() {
		return true;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getSpecimenColumnCount()
	 */
	@Override
	public int getSpecimenColumnCount() {
		return specimenColumnCount;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getSpecimenRowCount()
	 */
	@Override
	public int getSpecimenRowCount() {
		return specimenRowCount;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getSpecimenPixelDataAddress()
	 */
	@Override
	public int getSpecimenPixelDataAddress() {
		return specimenPixelDataAddress;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getSpecimenPixelDataSize()
	 */
	@Override
	public int getSpecimenPixelDataSize() {
		return specimenPixelDataSize;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#hasSpecimenHEcho()
	 */
	@Override
	public boolean hasSpecimenHEcho() {
		return hasEcho;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getHEchoDataAddress()
	 */
	@Override
	public int getHEchoDataAddress() {
		// The column echo block is reported under the interface's horizontal-echo name.
		return columnEchoDataAddress;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getHEchoDataSize()
	 */
	@Override
	public int getHEchoDataSize() {
		return columnEchoDataSize;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#hasSpecimenVEcho()
	 */
	@Override
	public boolean hasSpecimenVEcho() {
		// Both echo directions share the single flag bit, so this always matches hasSpecimenHEcho.
		return hasEcho;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getVEchoDataAddress()
	 */
	@Override
	public int getVEchoDataAddress() {
		// The row echo block is reported under the interface's vertical-echo name.
		return rowEchoDataAddress;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getVEchoDataSize()
	 */
	@Override
	public int getVEchoDataSize() {
		return rowEchoDataSize;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getSampleCount()
	 */
	@Override
	public int getSampleCount() {
		return sampleCount;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#hasChannelSaturationData()
	 */
	@Override
	public boolean hasChannelSaturationData() {
		return false;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getChannelSaturationDataAddress()
	 */
	@Override
	public int getChannelSaturationDataAddress() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getChannelSaturationDataSize()
	 */
	@Override
	public int getChannelSaturationDataSize() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#hasSampleSaturationData()
	 */
	@Override
	public boolean hasSampleSaturationData() {
		return false;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getSampleSaturationDataAddress()
	 */
	@Override
	public int getSampleSaturationDataAddress() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getSampleSaturationDataSize()
	 */
	@Override
	public int getSampleSaturationDataSize() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#hasShotStatistics()
	 */
	@Override
	public boolean hasShotStatistics() {
		return false;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getShotStatisticsDataAddress()
	 */
	@Override
	public int getShotStatisticsDataAddress() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics#getShotStatisticsDataSize()
	 */
	@Override
	public int getShotStatisticsDataSize() {
		throw new UnsupportedOperationException();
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
	public float extractProfilePixelValue(ByteBuffer buffer, int col, int row) {
		// Reads at an absolute index of the given buffer, ignoring its position, so that buffer
		// must start at the profile pixels; row-major with profileColumnCount, so column 1 of row
		// 1 with 3 columns sits at (1*3+1)*4 = 16.
		return buffer.getInt((row * profileColumnCount + col) * INT_SIZE);
	}

	@Override
	public float extractProfileCurveDepth(ByteBuffer buffer, int i) {
		// Curve value i is a 4-byte float at i*4 from index 0 of a buffer starting at the curve
		// values: i = 2 reads at 8.
		return buffer.getFloat(i * INT_SIZE);
	}

	@Override
	public float extractSpecimenPixelValue(ByteBuffer buffer, int col, int row) {
		// Uses specimenColumnCount, not the profile width: column 1 of row 1 with 2 specimen
		// columns sits at (1*2+1)*4 = 12.
		return buffer.getInt((row * specimenColumnCount + col) * INT_SIZE);
	}

	@Override
	public float extractSpecimenHEchoValue(ByteBuffer buffer, int i) {
		// Entry i is 8 bytes wide with the value in its first 4 bytes: i = 1 reads at 8.
		return buffer.getInt(2 * i * INT_SIZE);
	}

	@Override
	public int extractSpecimenHEchoRowIndex(ByteBuffer buffer, int i) {
		// Reads a 16-bit index starting at the second 4-byte slot of entry i, at (2i+1)*4: i = 1
		// reads at 12.
		return buffer.getShort((2 * i + 1) * INT_SIZE);
	}

	@Override
	public float extractSpecimenVEchoValue(ByteBuffer buffer, int i) {
		// Same entry layout as the column block, on a buffer that starts at the row echo block.
		return buffer.getInt(2 * i * INT_SIZE);
	}

	@Override
	public int extractSpecimenVEchoColumnIndex(ByteBuffer buffer, int i) {
		// Column index of row entry i, located as in extractSpecimenHEchoRowIndex.
		return buffer.getShort((2 * i + 1) * INT_SIZE);
	}

	@Override
	public boolean extractShotHVStatus(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractShotDuration(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}
}
