/*
 * Parses one TFM shot laid out from the buffer's current position and records its sizes and where
 * its blocks sit, with every address counted from the shot's first byte. characterizeShot walks a
 * cursor through five 16-bit header fields (shot index, sample count, pixel type, column count,
 * row count), then a block of one 32-bit value per pixel, a 16-bit echo flag and, only when bit 0
 * of that flag is set, a horizontal echo block followed by a vertical one. The resulting object is
 * immutable and its getters return what parsing stored. Gain, statistics, saturation, duration and
 * other shot kinds are either reported absent or throw UnsupportedOperationException, and the
 * extract methods read 32-bit ints from a caller-supplied buffer as floats.
 */
package fr.m2m.hal.access.frame.v6;

import fr.m2m.hal.access.frame.EDataFormat;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;

public class TfmShotCharacterizerV6 implements ITfmShotCharacteristics
{
    private int shotIndex;
    private int shotSize;

    private int columnCount;
    private int rowCount;

    private boolean hasEcho;

    /**
     * Block addresses below are offsets from the shot index field, not absolute buffer positions,
     * so callers must add the shot's own start.
     */
    private int pixelDataAddress;
    private int pixelDataSize;
    private int vEchoDataAddress;
    private int vEchoDataSize;
    private int hEchoDataAddress;
    private int hEchoDataSize;
    private int sampleCount;

    /**
     * All reads use absolute getShort calls, so the buffer's position is never moved and the
     * caller keeps control of where the next shot starts.
     */
    public static ITfmShotCharacteristics characterizeShot(ByteBuffer bbuffer)
    {
        TfmShotCharacterizerV6 info = new TfmShotCharacterizerV6();

        final int SHORT_SIZE = Short.SIZE / 8;

        final int INT_SIZE = Integer.SIZE / 8;

        int cursor = bbuffer.position();
        // add 2 bytes for the 16 bits shot index
        final int shotIndexAddress = cursor;
        cursor += SHORT_SIZE;
        // Each 16-bit header value is read as a signed short, so raw values of 0x8000 and above
        // come out negative.
        info.shotIndex = bbuffer.getShort(shotIndexAddress);

        // add 2 bytes for the 16 bits sample count
        final int sampleCountAddress = cursor;
        cursor += SHORT_SIZE;
        info.sampleCount = bbuffer.getShort(sampleCountAddress);

        // add 2 bytes for the enum value of pixel type. Pixel type must be 0x0001
        final int pixelTypeAddress = cursor;
        cursor += SHORT_SIZE;
        // Only pixel type 1 (32-bit integer pixels) is accepted; any other value aborts parsing
        // with an IllegalStateException and no message.
        if (bbuffer.getShort(pixelTypeAddress) != 0x0001)
        {
            throw new IllegalStateException();
        }

        // add 2 bytes for the column and row count data
        final int colCountAddress = cursor;
        cursor += SHORT_SIZE;
        info.columnCount = bbuffer.getShort(colCountAddress);

        final int rowCountAddress = cursor;
        cursor += SHORT_SIZE;
        info.rowCount = bbuffer.getShort(rowCountAddress);

        // pixel data block, one 32 bits value per pixel
        {
            // The header occupies five shorts, so this offset is always 10.
            info.pixelDataAddress = cursor - shotIndexAddress;
            // For example, 64 columns by 32 rows gives 64 * 32 * 4 = 8192 bytes.
            info.pixelDataSize = info.columnCount * info.rowCount * INT_SIZE;
            cursor += info.pixelDataSize;
        }

        // add 2 bytes for the echo indication
        final int echoHeaderAddress = cursor;
        cursor += SHORT_SIZE;

        // read the echo flag
        info.hasEcho = (bbuffer.getShort(echoHeaderAddress) & 0x0001) == 0x0001;

        if (info.hasEcho)
        {

            // allocate data for the horizontal echo
            {
                // Continuing the 64 by 32 example, the horizontal echo starts at 10 + 8192 + 2 =
                // 8204 and holds 64 * 4 = 256 bytes.
                info.hEchoDataAddress = cursor - shotIndexAddress;
                info.hEchoDataSize = info.columnCount * INT_SIZE;
                cursor += info.hEchoDataSize;
            }

            // allocate data for the vertical echo
            {
                // The vertical echo follows directly, at 8204 + 256 = 8460, with 32 * 4 = 128
                // bytes, so the whole shot size becomes 8588.
                info.vEchoDataAddress = cursor - shotIndexAddress;
                info.vEchoDataSize = info.rowCount * INT_SIZE;
                cursor += info.vEchoDataSize;
            }
        }
        else
        {
            // Integer.MIN_VALUE marks the echo fields as absent, and the cursor does not move, so
            // a shot without echo in the example ends at 8204; check hasHEcho or hasVEcho before
            // using these values.
            info.hEchoDataAddress = Integer.MIN_VALUE;
            info.hEchoDataSize = Integer.MIN_VALUE;

            info.vEchoDataAddress = Integer.MIN_VALUE;
            info.vEchoDataSize = Integer.MIN_VALUE;
        }

        // The total size is what a data slot adds to its cursor to reach the next shot.
        info.shotSize = cursor - shotIndexAddress;

        return info;
    }

    private TfmShotCharacterizerV6()
    {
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
        return this.columnCount;
    }

    @Override
    public int getRowCount()
    {
        return this.rowCount;
    }

    @Override
    public int getPixelDataAddress()
    {
        return this.pixelDataAddress;
    }

    @Override
    public int getPixelDataSize()
    {
        return this.pixelDataSize;
    }

    @Override
    public boolean hasPixelData()
    {
        return true;
    }

    @Override
    public boolean hasHEcho()
    {
        return this.hasEcho;
    }

    @Override
    public boolean hasVEcho()
    {
        // One flag bit controls both echo blocks, so hasHEcho and hasVEcho always agree.
        return this.hasEcho;
    }

    @Override
    public int getVEchoDataAddress()
    {
        return this.vEchoDataAddress;
    }

    @Override
    public int getVEchoDataSize()
    {
        return this.vEchoDataSize;
    }

    @Override
    public int getHEchoDataAddress()
    {
        return this.hEchoDataAddress;
    }

    @Override
    public int getHEchoDataSize()
    {
        return this.hEchoDataSize;
    }

    @Override
    public int getSampleCount()
    {
        return this.sampleCount;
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
    public float extractGainAna(ByteBuffer bb)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractGainNum1(ByteBuffer bb)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractGainNum2(ByteBuffer bb)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractPixelValue(ByteBuffer bb, int columnIndex, int rowIndex)
    {
        // Pixels are stored row by row and indexed from offset 0 of bb, not from pixelDataAddress;
        // for example, column 3 of row 2 with 64 columns is read at (2 * 64 + 3) * 4 = 524.
        int shorts = bb.getInt((rowIndex * this.columnCount + columnIndex) * (Integer.SIZE / 8));
        return (float) shorts;
    }

    @Override
    public float extractHEchoValue(ByteBuffer bb, int sampleIndex)
    {
        // The sample index is counted from offset 0 of bb, 4 bytes per value.
        int shorts = bb.getInt(sampleIndex * (Integer.SIZE / 8));
        return (float) shorts;
    }

    @Override
    public int extractHEchoRowIndex(ByteBuffer bb, int sampleIndex)
    {
        // Always returns 0, whatever the sample index.
        return 0;
    }

    @Override
    public float extractVEchoValue(ByteBuffer bb, int sampleIndex)
    {
        int shorts = bb.getInt(sampleIndex * (Integer.SIZE / 8));
        return (float) shorts;
    }

    @Override
    public int extractVEchoColumnIndex(ByteBuffer bb, int sampleIndex)
    {
        return 0;
    }

    @Override
    public float extractShotDuration(ByteBuffer bb)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean extractShotHVStatus(ByteBuffer bb)
    {
        throw new UnsupportedOperationException();
    }

}
