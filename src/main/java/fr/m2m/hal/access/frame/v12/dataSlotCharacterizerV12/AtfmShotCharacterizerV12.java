/*
 * Maps the byte layout of one ATFM shot. characterizeShot walks the buffer with absolute reads
 * from its current position, so the buffer's position is left unchanged. It stores the offset and
 * size of each block, relative to the shot start, in the fields of a new instance, and the getters
 * return those values. The extract methods decode values from a separately passed buffer, indexing
 * from 0, so each expects a buffer that begins at the block it reads. The gate, TFM and FMC views
 * and the saturation address and size getters are not supported and throw
 * UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v12.dataSlotCharacterizerV12;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;

public class AtfmShotCharacterizerV12 extends ACharacterizer implements IAtfmShotCharacteristics {

    /**
     * Builds the characteristics of the shot that starts at bb.position(). Because every read uses
     * an absolute index, fields that are only skipped are still read (and so bounds-checked) and
     * then discarded, just before startpos moves past them. Throws IllegalStateException when the
     * indicator type is not 2, and IllegalArgumentException when the curve count differs from the
     * profile column count.
     */
    public static IAtfmShotCharacteristics characterizeShot(ByteBuffer bb) {
        AtfmShotCharacterizerV12 c = new AtfmShotCharacterizerV12();
        int start = bb.position();
        int startpos = start;
        c.shotIndex = bb.getShort(startpos);
        startpos = startpos + 2;
        c.sampleCount = bb.getShort(startpos);
        startpos = startpos + 2;
        // The fixed header is two shorts, so the gain block always starts at offset 4; after its
        // three 4-byte ints, gainSize is 12.
        c.gainAddress = startpos - start;
        // analog gain
        bb.getInt(startpos);
        startpos = startpos + 4;

        // first numeric gain
        bb.getInt(startpos);
        startpos = startpos + 4;

        // second numeric gain
        bb.getInt(startpos);
        startpos = startpos + 4;

        c.gainSize = startpos - start - c.gainAddress;

        // Only indicator type 2 is accepted; any other value stops characterization.
        int shotIndicatorType = bb.getShort(startpos);
        startpos = startpos + 2;

        if (shotIndicatorType != 2) {
            throw new IllegalStateException();
        }

        // start of the shot statistics block
        bb.getShort(startpos);
        // The statistics offset is taken before its first short (the value extractShotDuration
        // reads) is skipped, so it is 18 for every shot: 4 header bytes, 12 gain bytes and 2
        // indicator bytes.
        c.shotStatisticsDataAddress = startpos - start;
        startpos = startpos + 2;

        int bitMap = bb.getShort(startpos);
        startpos = startpos + 2;
        // Bits 0 to 4 of the bitmap flag the five optional blocks. Only the two echo bits change
        // the layout below; pixel and curve sizes are counted whatever their bits say.
        c.hasProfilePixel = (bitMap & 0x1) == 0x1;
        c.hasProfileCurve = (bitMap & 0x2) == 0x2;
        c.hasSpecimenPixel = (bitMap & 0x4) == 0x4;
        c.hasSpecimenRowEcho = (bitMap & 0x8) == 0x8;
        c.hasSpecimenColumnEcho = (bitMap & 0x10) == 0x10;

        c.profileColumnCount = bb.getShort(startpos);
        startpos = startpos + 2;

        c.profileRowCount = bb.getShort(startpos);
        startpos = startpos + 2;

        c.profilePixelDataAddress = startpos - start;
        // Pixel size is columns × rows × 4 bytes; for example, 3 columns and 2 rows give 24 bytes
        // at offset 26, so the curve count sits at offset 50.
        c.profilePixelDataSize = c.profileColumnCount * c.profileRowCount * 4;
        startpos += c.profilePixelDataSize;

        short curveCount = bb.getShort(startpos);
        startpos = startpos + 2;

        // The curve must hold one value per profile column.
        if (curveCount != c.profileColumnCount) {
            throw new IllegalArgumentException();
        }

        // curve scale
        bb.getFloat(startpos);
        startpos = startpos + 4;

        // Curve values start after the 4-byte scale; in the example above that is offset 56, with
        // 3 × 4 = 12 bytes, so the specimen column count is at 68.
        c.profileCurveDataAddress = startpos
                        - start;
        c.profileCurveDataSize = curveCount * 4;

        startpos = startpos + c.profileCurveDataSize;

        c.specimenColumnCount = bb.getShort(startpos);
        startpos = startpos + 2;

        c.specimenRowCount = bb.getShort(startpos);
        startpos = startpos + 2;

        c.specimenPixelDataAddress = startpos
                - start;
        c.specimenPixelDataSize = c.specimenColumnCount * c.specimenRowCount
                * 4;
        startpos = startpos + c.specimenPixelDataSize;

        // An absent echo block takes no bytes and gets Integer.MIN_VALUE as both address and size,
        // so callers must test hasSpecimenHEcho or hasSpecimenVEcho before using those values.
        if (!c.hasSpecimenColumnEcho) {
            c.columnEchoDataAddress = Integer.MIN_VALUE;
            c.columnEchoDataSize = Integer.MIN_VALUE;
        } else {
                c.columnEchoDataAddress = startpos
                        - start;
                // Each echo entry is 8 bytes (a value int, then an index slot), hence columns × 2
                // × 4; the column echo block always precedes the row echo block.
                c.columnEchoDataSize = c.specimenColumnCount * 2 * 4;
                startpos += c.columnEchoDataSize;
        }

        if (!c.hasSpecimenRowEcho) {
            c.rowEchoDataAddress = Integer.MIN_VALUE;
            c.rowEchoDataSize = Integer.MIN_VALUE;
        } else {
                c.rowEchoDataAddress = startpos
                        - start;
                c.rowEchoDataSize = c.specimenRowCount * 2 * 4;
                startpos += c.rowEchoDataSize;
        }

        // Unlike the other addresses, hvStatusAddress is relative to the statistics block,
        // matching extractShotHVStatus, which reads it from a buffer that starts at that block.
        c.hvStatusAddress = startpos - start - c.shotStatisticsDataAddress;
        bb.getShort(startpos);
        startpos = startpos + 2;

        // The statistics block runs from its first short through the HV status short, so it also
        // covers the bitmap, profile, curve, specimen and echo blocks; shotSize spans the whole
        // shot from its index short onward.
        c.shotStatisticsDataSize = startpos - start - c.shotStatisticsDataAddress;
        c.shotSize = startpos - start;
      return c;
    }

    private AtfmShotCharacterizerV12() {
    }

    @Override
    public int getShotIndex() {
        return shotIndex;
    }

    @Override
    public int getShotSize() {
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

    @Override
    public IShotCharacteristics.EnumShotType getShotType() {
        return IShotCharacteristics.EnumShotType.ATFM;
    }

    @Override
    public IGateShotCharacteristics getGateShotCharacteristics() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ITfmShotCharacteristics getTfmShotCharacteristics() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IAtfmShotCharacteristics getAtfmShotCharcteristics() {
        return this;
    }

    @Override
    public IFmcShotCharacteristics getFmcShotCharacteristics() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasProfilePixelData() {
        return hasProfilePixel;
    }

    @Override
    public int getProfileColumnCount() {
        return profileColumnCount;
    }

    @Override
    public int getProfileRowCount() {
        return profileRowCount;
    }

    @Override
    public int getProfilePixelDataAddress() {
        return profilePixelDataAddress;
    }

    @Override
    public int getProfilePixelDataSize() {
        return profilePixelDataSize;
    }

    @Override
    public boolean hasProfileCurve() {
        return hasProfileCurve;
    }

    @Override
    public int getProfileCurveDataAddress() {
        return profileCurveDataAddress;
    }

    @Override
    public int getProfileCurveDataSize() {
        return profileCurveDataSize;
    }

    @Override
    public boolean hasSpecimenPixelData() {
        return hasSpecimenPixel;
    }

    @Override
    public int getSpecimenColumnCount() {
        return specimenColumnCount;
    }

    @Override
    public int getSpecimenRowCount() {
        return specimenRowCount;
    }

    @Override
    public int getSpecimenPixelDataAddress() {
        return specimenPixelDataAddress;
    }

    @Override
    public int getSpecimenPixelDataSize() {
        return specimenPixelDataSize;
    }

    @Override
    public boolean hasSpecimenHEcho() {
        return hasSpecimenColumnEcho;
    }

    @Override
    public int getHEchoDataAddress() {
        return columnEchoDataAddress;
    }

    @Override
    public int getHEchoDataSize() {
        return columnEchoDataSize;
    }

    @Override
    public boolean hasSpecimenVEcho() {
        return hasSpecimenRowEcho;
    }

    @Override
    public int getVEchoDataAddress() {
        return rowEchoDataAddress;
    }

    @Override
    public int getVEchoDataSize() {
        return rowEchoDataSize;
    }

    /**
     * The gain ints sit at 0, 4 and 8, in the order characterizeShot reads them, so the buffer
     * must start at the gain block; the stored value is in hundredths, so 1250 gives 12.5.
     */
    @Override
    public float extractGainAna(ByteBuffer bb) {
        return bb.getInt(0) / 100f;
    }

    @Override
    public float extractGainNum1(ByteBuffer bb) {
        return bb.getInt(4) / 100f;
    }

    @Override
    public float extractGainNum2(ByteBuffer bb) {
        return bb.getInt(8) / 100f;
    }

    @Override
    public int getSampleCount() {
        return sampleCount;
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
    public float extractProfilePixelValue(ByteBuffer bb, int column, int row) {
        // Pixels are stored row by row as 4-byte ints; with 3 profile columns, column 1 of row 2
        // is at (2 × 3 + 1) × 4 = 28.
        return bb.getInt((row * profileColumnCount + column) * 4);
    }

    @Override
    public float extractProfileCurveDepth(ByteBuffer bb, int depthIndex) {
        // Depths are 4-byte floats, indexed from the first curve value that follows the scale.
        return bb.getFloat(depthIndex * 4);
    }

    @Override
    public float extractSpecimenPixelValue(ByteBuffer bb, int column, int row) {
        return bb.getInt((row * specimenColumnCount + column) * 4);
    }

    @Override
    public float extractSpecimenHEchoValue(ByteBuffer bb, int index) {
        // Echo entries are 8-byte pairs: the value is the int at the start of the entry, and the
        // companion index is the short at the start of its second 4-byte slot. So entry 3 has its
        // value at 24 and its index at 28.
        return bb.getInt((2 * index + 0) * 4);
    }

    @Override
    public int extractSpecimenHEchoRowIndex(ByteBuffer bb, int index) {
        return bb.getShort((2 * index + 1) * 4);
    }

    @Override
    public float extractSpecimenVEchoValue(ByteBuffer bb, int index) {
        return bb.getInt((2 * index + 0) * 4);
    }

    @Override
    public int extractSpecimenVEchoColumnIndex(ByteBuffer bb, int index) {
        return bb.getShort((2 * index + 1) * 4);
    }

    @Override
    public float extractShotDuration(ByteBuffer bb) {
        // The duration comes from the first short of the statistics block divided by 1e6, so 500
        // gives 0.0005.
        float timeUs = bb.getShort(0);
        return timeUs / 1e6f;
    }

    @Override
    public boolean extractShotHVStatus(ByteBuffer bb) {
       // Only bit 0 of the HV status short is tested.
       return (bb.getShort(hvStatusAddress) & 0x1) == 0x1;
    }

    private int shotIndex;
    private int shotSize;
    private boolean hasProfilePixel;
    private int profileColumnCount;
    private int profileRowCount;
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
    private boolean hasSpecimenColumnEcho;
    /**
     * Column and row echo addresses and sizes hold Integer.MIN_VALUE when their bitmap flag is
     * off.
     */
    private int columnEchoDataAddress;
    private int columnEchoDataSize;
    private boolean hasSpecimenRowEcho;
    private int rowEchoDataAddress;
    private int rowEchoDataSize;

    private int gainAddress;
    private int gainSize;

    private int sampleCount;
    private int shotStatisticsDataAddress;
    private int shotStatisticsDataSize;
    private int hvStatusAddress;

}
