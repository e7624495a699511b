/*
 * Parses the data-slot header of a V5 frame into per-salvo shot counts and per-shot addresses.
 * characterizeDataSlot reads a shot count, sixteen cumulative last-shot indices and a saturation
 * word with absolute gets from the buffer's current position, so the position is left unchanged.
 * It then asks ShotCharacterizerV5 to describe one shot per salvo and lays that salvo's shots end
 * to end using that shot's size. Every later query is answered from the arrays filled here, and
 * all shots of a salvo share one IShotCharacteristics.
 */
package fr.m2m.hal.access.frame.v5;

import fr.m2m.hal.access.frame.dataSlot.ADataSlotCharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;

public class DataSlotCharacterizerV5 extends ADataSlotCharacterizer implements IDataSlotCharacteristics {
    public static IDataSlotCharacteristics characterizeDataSlot(final ByteBuffer buffer) {
        final DataSlotCharacterizerV5 characterizer = new DataSlotCharacterizerV5();
        final int startOffset = buffer.position();
        int offset = startOffset;

        // Signed 16-bit total shot count. It sizes shotAddress, so the last-shot indices that
        // follow must stay below it, or the address store throws ArrayIndexOutOfBoundsException.
        final short shotCount = buffer.getShort(offset);
        offset += SHORT_SIZE;

        characterizer.firstShotIndex = new int[SALVO_MAX_COUNT];
        characterizer.shotCount = new int[SALVO_MAX_COUNT];
        characterizer.shotAddress = new int[shotCount];
        int salvoCount = Integer.MIN_VALUE;
        // Each of the 16 words holds the index of its salvo's last shot, counted across all
        // salvos, and the salvo's count is the gap from the previous word. Example: words 2, 5, 5
        // give salvo 0 shots 0..2 (count 3), salvo 1 shots 3..5 (count 3) and salvo 2 count 0, so
        // salvoCount becomes 2. All 16 words are always read, so the offset lands on the
        // saturation word 36 bytes after the start.
        for (int iSalvo = 0, counter = 0, lastShot = -1;
             iSalvo < SALVO_MAX_COUNT;
             iSalvo++, counter++) {
            characterizer.firstShotIndex[iSalvo] = lastShot + 1;
            lastShot = buffer.getShort(offset);
            offset += SHORT_SIZE;
            characterizer.shotCount[iSalvo] = lastShot - characterizer.firstShotIndex[iSalvo] + 1;
            if (salvoCount < 0 && characterizer.shotCount[iSalvo] == 0) {
                salvoCount = counter;
            }
        }
        // No salvo had zero shots, so all 16 salvos are in use.
        if (salvoCount < 0) {
            salvoCount = SALVO_MAX_COUNT;
        }
        characterizer.salvoCount = salvoCount;

        // Any non-zero value makes the shot parser expect saturation blocks, while
        // isSaturationEnabled reports true only for exactly 1.
        characterizer.saturation = buffer.getShort(offset);
        offset += SHORT_SIZE;

        characterizer.shotCharacteristics = new IShotCharacteristics[salvoCount];
        for (int iSalvo = 0; iSalvo < salvoCount; iSalvo++) {
            characterizer.shotCharacteristics[iSalvo] = ShotCharacterizerV5.charaterizeShot(subBufferView(buffer, offset), characterizer.saturation != 0);

            // One shot is parsed per salvo, and its size is reused to step over each shot of that
            // salvo. Addresses are stored relative to the slot start, not the buffer start.
            for (int iShot = characterizer.firstShotIndex[iSalvo]; iShot < characterizer.firstShotIndex[iSalvo] + characterizer.shotCount[iSalvo]; iShot++) {
                characterizer.shotAddress[iShot] = offset-startOffset;
                offset += characterizer.shotCharacteristics[iSalvo].getShotSize();
            }
        }

        return characterizer;
    }

    private static final int SHORT_SIZE = 2;
    private static final int SALVO_MAX_COUNT = 16;

    private DataSlotCharacterizerV5() {
        // nothing to do
    }

    // Generic
    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics#isEmpty()
	 */
    @Override
    public boolean isEmpty() {
        return false;
    }

    // Salvo related
    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics#getSalvoCount()
	 */
    @Override
    public int getSalvoCount() {
        return salvoCount;
    }

    // Shot related
    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics#getShotCount(int)
	 */
    @Override
    public int getShotCount(final int iSalvo) {
        return shotCount[iSalvo];
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics#getShotAddress(int, int)
	 */
    @Override
    public int getShotAddress(final int iSalvo, final int iShot) {
        // iShot counts from the start of its salvo and becomes a slot-wide index through the
        // salvo's first shot index.
        return shotAddress[firstShotIndex[iSalvo]+iShot];
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics#getShotSize(int, int)
	 */
    @Override
    public int getShotSize(final int iSalvo, final int iShot) {
        // Size and characteristics come from the salvo's single parsed shot, so iShot does not
        // change the result.
        return shotCharacteristics[iSalvo].getShotSize();
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics#getShotCharacteristics(int, int)
	 */
    @Override
    public IShotCharacteristics getShotCharacteristics(final int iSalvo, final int iShot) {
        return shotCharacteristics[iSalvo];
    }

    // FMC data
    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics#hasFmcData(int)
	 */
    @Override
    public boolean hasFmcData(final int iSalvo) {
        return false;
    }

    // Saturation
    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics#isSaturationEnabled(int, int)
	 */
    @Override
    public boolean isSaturationEnabled(final int iSalvo, final int iShot) {
        return (saturation==1);
    }

    private int salvoCount;

    private int firstShotIndex[];
    private int[] shotCount;
    private int[] shotAddress;
    private IShotCharacteristics[] shotCharacteristics;
    private int saturation; // TODO Find a better place to put this int
}
