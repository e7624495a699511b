/*
 * Maps a V12 data slot. characterizeDataSlot reads the slot header to split the shots into salvos,
 * then characterizes each shot in order. Each shot's reported size locates the next one. The
 * accessors turn a (salvo, shot) pair into a global shot index through firstShotIndex.
 */
package fr.m2m.hal.access.frame.v12.dataSlotCharacterizerV12;

import fr.m2m.hal.access.frame.dataSlot.ADataSlotCharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;

public class DataSlotCharacterizerV12 extends ADataSlotCharacterizer implements IDataSlotCharacteristics {

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * The header holds the shot total, a byte giving the salvo table size in shorts, and the salvo
     * count; the saturation short follows the table, and the shots follow it back to back.
     */
    public static IDataSlotCharacteristics characterizeDataSlot(ByteBuffer bb) {
        DataSlotCharacterizerV12 c = new DataSlotCharacterizerV12();
        int start = bb.position();

        int startPosition = start;
        short totalShotCount = bb.getShort(startPosition);
        startPosition = startPosition + 2;

        byte headerSizeByte = bb.get(startPosition);
        startPosition = startPosition + 1;

        byte salveNumberByte = bb.get(startPosition);
        startPosition = startPosition + 1;

        int headerOffset = headerSizeByte * 2;

        c.firstShotIndex = new int[salveNumberByte];
        c.shotCount = new int[salveNumberByte];
        c.shotAddress = new int[totalShotCount];
        c.shotInfo = new IShotCharacteristics[totalShotCount];

        int globalShotId = -1;

        // the header holds, for each salvo, the global index following its last shot
        for (int count = 0; count < salveNumberByte; count++) {
            // Each salvo starts just after the previous one ends; with end values 3 and 7, salvo 0
            // holds shots 0 to 2 and salvo 1 holds shots 3 to 6.
            c.firstShotIndex[count] = globalShotId + 1;
            globalShotId = bb.getShort(startPosition + count * 2) - 1;
            c.shotCount[count] = globalShotId - c.firstShotIndex[count] + 1;
        }

        // The salvo table is skipped by headerSizeByte × 2 bytes rather than by the salvo count,
        // so it may be longer than the entries read.
        int globalOffset = startPosition + headerOffset;
        c.saturation = bb.getShort(globalOffset);
        globalOffset = globalOffset + 2;
        c.salvoCount = salveNumberByte;

        for (int shotId = 0; shotId < totalShotCount; shotId++) {
            // Shot addresses are relative to the slot start, while globalOffset stays an absolute
            // buffer index.
            c.shotAddress[shotId] = globalOffset - start;
            c.shotInfo[shotId] = ShotCharacterizerV12.charaterizeShot(subBufferView(bb, globalOffset), c.saturation != 0);
            globalOffset += c.shotInfo[shotId].getShotSize();
        }

        return c;
    }

    private DataSlotCharacterizerV12() {
    }

    @Override
    public int getSalvoCount() {
        return salvoCount;
    }

    @Override
    public int getShotCount(int salvoIndex) {
        return shotCount[salvoIndex];
    }

    @Override
    public int getShotAddress(int salvoIndex, int shotIndex) {
        // shotIndex counts from the salvo's first shot; in the example above, salvo 1, shot 2 is
        // global shot 5.
        return shotAddress[firstShotIndex[salvoIndex] + shotIndex];
    }

    @Override
    public int getShotSize(int salvoIndex, int shotIndex) {
        return shotInfo[firstShotIndex[salvoIndex] + shotIndex].getShotSize();
    }

    @Override
    public IShotCharacteristics getShotCharacteristics(int salvoIndex,
            int shotIndex) {
        return shotInfo[firstShotIndex[salvoIndex] + shotIndex];
    }

    @Override
    public boolean hasFmcData(int salvoIndex) {
        return false;
    }

    @Override
    public boolean isSaturationEnabled(int salvoIndex, int shotIndex) {
        return saturation == 0x1;
    }

    private int salvoCount;
    private int[] firstShotIndex;

    private int[] shotCount;
    private int[] shotAddress;
    private IShotCharacteristics[] shotInfo;
    private short saturation;

}
