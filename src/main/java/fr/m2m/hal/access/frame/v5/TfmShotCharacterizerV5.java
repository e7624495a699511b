/*
 * Describes a TFM shot: a 10-byte header of five shorts followed by a row-major grid of 32-bit
 * pixels. characterizeShot reads the header with absolute reads from the buffer position, requires
 * data format 1, and derives the pixel offset and the shot size. Gain, echo, statistics and
 * saturation data are reported absent: their has methods return false, and their getters and
 * extractors throw UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v5;

import fr.m2m.hal.access.frame.EDataFormat;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;

/**
 * Characterizer for TFM shot slot.
 */
public class TfmShotCharacterizerV5 implements ITfmShotCharacteristics {

    private static final int SHORT_SIZE = 2;
    private static final int INT_SIZE = 4;

    private int shotIndex;
    private int shotSize;
    private int columnCount, rowCount;
    private int pixelDataAddress, pixelDataSize;
    private int sampleCount;

    public static ITfmShotCharacteristics characterizeShot(ByteBuffer buffer) {
        TfmShotCharacterizerV5 characterizer = new TfmShotCharacterizerV5();

        int bufferAddress = buffer.position();
        int shotAddress = bufferAddress;

        // Shot header
        characterizer.shotIndex = buffer.getShort(bufferAddress);
        bufferAddress += SHORT_SIZE;
        characterizer.sampleCount = buffer.getShort(bufferAddress);
        bufferAddress += SHORT_SIZE;
        short dataFormat = buffer.getShort(bufferAddress);
        bufferAddress += SHORT_SIZE;
        // Format 1 matches the 4-byte pixel size used below and the INT32 that getPixelDataFormat
        // reports.
        if (dataFormat != 1) {
            throw new IllegalStateException();
        }
        characterizer.columnCount = buffer.getShort(bufferAddress);
        bufferAddress += SHORT_SIZE;
        characterizer.rowCount = buffer.getShort(bufferAddress);
        bufferAddress += SHORT_SIZE;

        // Raw data
        characterizer.pixelDataAddress = bufferAddress - shotAddress;
        // With 4-byte pixels, 8 columns by 4 rows give 128 bytes, which makes shotSize 138.
        characterizer.pixelDataSize = characterizer.columnCount * characterizer.rowCount * INT_SIZE;
        bufferAddress += characterizer.pixelDataSize;

        // Update sub-slot info

        characterizer.shotSize = bufferAddress - shotAddress;
        return characterizer;
    }

    /**
     * Instances are created only by characterizeShot.
     */
    private TfmShotCharacterizerV5() {
        // Nothing todo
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
     * Every has method here returns false except hasPixelData, and each matching address, size or
     * extract method throws UnsupportedOperationException.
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

    /**
     * Of the four typed views, only getTfmShotCharacteristics returns this; the gate, ATFM and FMC
     * views throw.
     */
    @Override
    public EnumShotType getShotType() {
        return EnumShotType.TFM;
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
    public boolean hasVEcho() {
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
    public int getSampleCount() {
        return sampleCount;
    }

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
    public EDataFormat getPixelDataFormat() {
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
    public float extractPixelValue(ByteBuffer buffer, int column, int row) {
        // Uses row-major order counted from index 0 of the given buffer, not from
        // pixelDataAddress. With 8 columns, column 2 of row 1 is int 10 at byte 40. The widening
        // to float is exact only up to 2^24 in magnitude.
        return buffer.getInt((row * columnCount + column) * INT_SIZE);
    }

    @Override
    public float extractHEchoValue(ByteBuffer buffer, int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int extractHEchoRowIndex(ByteBuffer buffer, int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractVEchoValue(ByteBuffer buffer, int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int extractVEchoColumnIndex(ByteBuffer buffer, int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractShotDuration(ByteBuffer buffer) {
        // No has method guards this one; like extractShotHVStatus below, it always throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean extractShotHVStatus(ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }
}
