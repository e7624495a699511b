/*
 * Describes the byte layout of one TFM shot record: characterizeShot walks the record from the
 * buffer's current position and stores each section's offset from the start of the shot and its
 * size. It reads a fixed prefix, checks the embedded version, then uses three flag bits to decide
 * which optional blocks follow, in the fixed order pixels, H echo, V echo. The getters return that
 * recorded layout. The extract methods read at fixed indices counted from zero, so each needs a
 * buffer whose index 0 is the start of the section it decodes.
 */
package fr.m2m.hal.access.frame.v11;

import fr.m2m.hal.access.frame.EDataFormat;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;

public class TfmShotCharacterizerV11 implements ITfmShotCharacteristics {
	private static final int SHORT_SIZE = 2;
	private static final int INT_SIZE = 4;
	
	/*
	 * Common
	 */
	private int shotIndex;
	private int shotSize;

	/*
	 * Gain
	 */
	private int gainAddress;
	private int gainSize;
	
	/*
	 * Tfm
	 */
	private int sampleCount;
	private int columnCount;
	private int rowCount;

	/**
	 * For each optional block (pixels, H echo, V echo), the address and size are Integer.MIN_VALUE
	 * when its flag is clear, so check the has-flag before using them.
	 */
	private boolean hasPixelData;
	private int pixelDataAddress;
	private int pixelDataSize;

	private boolean hasVEcho;
	private int vEchoDataAddress;
	private int vEchoDataSize;
	
	private boolean hasHEcho;
	private int hEchoDataAddress;
	private int hEchoDataSize;

	private int shotStatisticsDataAddress;
	private int shotStatisticsDataSize;
	
	/**
	 * Unlike the other addresses, this is relative to the start of the shot statistics, not to the
	 * start of the shot.
	 */
	private int hvStatusAddress;
	
	/**
	 * Uses only absolute gets, so the buffer's position is left unchanged; a record shorter than
	 * its flags imply makes a get throw IndexOutOfBoundsException.
	 */
	public static ITfmShotCharacteristics characterizeShot(ByteBuffer frameBuffer){
		TfmShotCharacterizerV11 res = new TfmShotCharacterizerV11();

		int start = frameBuffer.position();
		int addr = start;
		
		// Counts and indices are read as signed shorts, so a raw value of 0x8000 or more becomes
		// negative, and so do the sizes derived from it.
		res.shotIndex = frameBuffer.getShort(addr);
		addr += SHORT_SIZE;

		res.sampleCount = frameBuffer.getShort(addr);
		addr += SHORT_SIZE;
		
		// Gain
		res.gainAddress = addr-start;
		// The three gain ints are read only to make sure the bytes exist; gainAddress ends as 4
		// and gainSize as 12.
		frameBuffer.getInt(addr);
		addr +=INT_SIZE;
		frameBuffer.getInt(addr);
		addr +=INT_SIZE;
		frameBuffer.getInt(addr);
		addr +=INT_SIZE;
		res.gainSize = addr - start - res.gainAddress;

		// The version sits at shot offset 16; any value other than 1 is rejected before the layout
		// is trusted.
		short version = frameBuffer.getShort(addr);
		addr+=SHORT_SIZE;
		if(version!=1){
			throw new IllegalStateException();
		}
		// Shot statistics begin at offset 18 with this short. Column count, row count and flags
		// follow at 20, 22 and 24, and the first optional block starts at 26.
		frameBuffer.getShort(addr);
		res.shotStatisticsDataAddress = addr-start;
		addr+=SHORT_SIZE;

		res.columnCount = frameBuffer.getShort(addr);
		addr+=SHORT_SIZE;
		res.rowCount = frameBuffer.getShort(addr);
		addr+=SHORT_SIZE;
		
		short flags = frameBuffer.getShort(addr);
		addr+=SHORT_SIZE;
		
		// Bit 0 marks pixel data, bit 1 the H echo and bit 2 the V echo; flags 0x05 give pixels
		// and a V echo but no H echo.
		res.hasPixelData = (flags&0x01)==0x01;
		res.hasHEcho = (flags&0x02)==0x02;
		res.hasVEcho = (flags&0x04)==0x04;

		if(res.hasPixelData){
			res.pixelDataAddress = addr-start;
			// One 4-byte value per pixel: 10 columns by 5 rows gives 200 bytes.
			res.pixelDataSize = res.columnCount*res.rowCount*INT_SIZE;// No padding with dwords
			addr += res.pixelDataSize;
		}
		else{
			res.pixelDataAddress = Integer.MIN_VALUE;
			res.pixelDataSize = Integer.MIN_VALUE;
		}

		if(res.hasHEcho){
			res.hEchoDataAddress = addr-start;
			// Each H echo entry takes two 4-byte words per column, so 10 columns give 80 bytes; V
			// echo entries are counted per row in the same way.
			res.hEchoDataSize = res.columnCount*2*INT_SIZE;
			addr += res.hEchoDataSize;
		}
		else{
			res.hEchoDataAddress = Integer.MIN_VALUE;
			res.hEchoDataSize = Integer.MIN_VALUE;
		}

		if(res.hasVEcho){
			res.vEchoDataAddress = addr-start;
			res.vEchoDataSize = res.rowCount*2*INT_SIZE;
			addr += res.vEchoDataSize;
		}
		else{
			res.vEchoDataAddress = Integer.MIN_VALUE;
			res.vEchoDataSize = Integer.MIN_VALUE;
		}
		
		// The HV status short follows whichever optional blocks are present. With none, it lies at
		// shot offset 26, so hvStatusAddress is 26 - 18 = 8.
		frameBuffer.getShort(addr);
		res.hvStatusAddress = addr-start-res.shotStatisticsDataAddress;
		addr+=SHORT_SIZE;

		// The statistics span runs from offset 18 through the HV status, so it contains the
		// optional blocks. With none, its size is 28 - 18 = 10 and shotSize is 28.
		res.shotStatisticsDataSize = addr-start-res.shotStatisticsDataAddress;
		
		res.shotSize = addr-start;
		
		return res;
	}
	
	private TfmShotCharacterizerV11(){
	}
	
	
	@Override
	public int getShotIndex() {
		return this.shotIndex;
	}

	@Override
	public int getShotSize() {
		return this.shotSize;
	}

	@Override
	public boolean hasGainInfo() {
		return true;
	}
	
	@Override
	public int getGainDataAddress(){
		return this.gainAddress;
	}

	@Override
	public int getGainDataSize(){
		return this.gainSize;
	}
	
	@Override
	public IShotCharacteristics.EnumShotType getShotType(){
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
	public int getSampleCount() {
		return this.sampleCount;
	}

	@Override
	public int getColumnCount() {
		return this.columnCount;
	}

	@Override
	public int getRowCount() {
		return this.rowCount;
	}
	
	
	@Override
	public boolean hasPixelData() {
		return this.hasPixelData;
	}

	@Override
	public int getPixelDataAddress() {
		return this.pixelDataAddress;
	}

	@Override
	public int getPixelDataSize() {
		return this.pixelDataSize;
	}

	@Override
	public boolean hasVEcho() {
		return this.hasVEcho;
	}

	@Override
	public int getVEchoDataAddress() {
		return this.vEchoDataAddress;
	}

	@Override
	public int getVEchoDataSize() {
		return this.vEchoDataSize;
	}

	@Override
	public boolean hasHEcho() {
		return this.hasHEcho;
	}

	@Override
	public int getHEchoDataAddress() {
		return this.hEchoDataAddress;
	}

	@Override
	public int getHEchoDataSize() {
		return this.hEchoDataSize;
	}

	@Override
	public boolean hasShotStatistics() {
		return true;
	}

	@Override
	public int getShotStatisticsDataAddress() {
		return this.shotStatisticsDataAddress;
	}

	@Override
	public int getShotStatisticsDataSize() {
		return this.shotStatisticsDataSize;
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
	public EDataFormat getPixelDataFormat() {
		return EDataFormat.INT32;
	}

	/**
	 * Gains are stored as hundredths: a raw 250 returns 2.5. The buffer must begin at the gain
	 * section, whose three ints sit at 0, 4 and 8.
	 */
	@Override
	public float extractGainAna(ByteBuffer frameBuffer) {
		return frameBuffer.getInt(0)/100f;
	}

	@Override
	public float extractGainNum1(ByteBuffer frameBuffer) {
		return frameBuffer.getInt(4)/100f;
	}

	@Override
	public float extractGainNum2(ByteBuffer frameBuffer) {
		return frameBuffer.getInt(8)/100f;
	}

	/**
	 * Retourne une valeur sur l'échantillonnage linéaire depuis le buffre passé en paramètre.
	 * Ce buffer est supposé pointer sur le début de la donnée du slot.
	 * 
	 * @param frameBuffer Buffer pointant sur le début de chaque échantillonnage
	 * @param column Indice de la colonne
	 * @param row Indice de la ligne
	 */
	@Override
	public float extractPixelValue(ByteBuffer frameBuffer, int column, int row){
		// Row-major order: with 10 columns, column 3 of row 2 is read at (2*10+3)*4 = 92.
		return frameBuffer.getInt(((row*columnCount)+column)*INT_SIZE);
	}

	@Override
	public float extractHEchoValue(ByteBuffer frameBuffer, int echoIndex) {
		// An echo entry is a value int followed by a word whose first two bytes hold the row or
		// column index. Entry 2 has its value at 16 and its index at 20.
		return frameBuffer.getInt(echoIndex*2*INT_SIZE);
	}

	@Override
	public int extractHEchoRowIndex(ByteBuffer frameBuffer, int echoIndex) {
		return frameBuffer.getShort((echoIndex*2+1)*INT_SIZE);
	}
	
	@Override
	public float extractVEchoValue(ByteBuffer frameBuffer, int echoIndex) {
		return frameBuffer.getInt(echoIndex*2*INT_SIZE);
	}

	@Override
	public int extractVEchoColumnIndex(ByteBuffer frameBuffer, int echoIndex) {
		return frameBuffer.getShort((echoIndex*2+1)*INT_SIZE);
	}

	/**
	 * @return la durée du tir (valeur brute divisée par 1e6)
	 * */
	@Override
	public float extractShotDuration(ByteBuffer frameBuffer) {
		return frameBuffer.getShort(0)/1e6f;
	}

	@Override
	public boolean extractShotHVStatus(ByteBuffer frameBuffer) {
		// hvStatusAddress is counted from the statistics start, so the buffer must begin there;
		// only bit 0 is tested.
		return (frameBuffer.getShort(hvStatusAddress)&0x01)==0x01;
	}
	
}
