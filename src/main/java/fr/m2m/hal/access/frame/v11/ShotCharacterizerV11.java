/*
 * Finds the parser for one shot in a version 11 frame by reading its type word, then hands the
 * same buffer to the matching shot characterizer. All reads use absolute indexes, so the buffer
 * position still marks the shot start when the chosen characterizer parses from it.
 */
package fr.m2m.hal.access.frame.v11;

import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;

public class ShotCharacterizerV11 {

    private static final int SHORT_SIZE = 2;
    private static final int INT_SIZE = 4;

    /**
     * Characterize shot.
     *
     * @param buffer the buffer
     * @param withSaturation the with saturation
     * @return the shot characteristics
     */
    public static IShotCharacteristics charaterizeShot(final ByteBuffer buffer, final boolean withSaturation) {
        int currentAddress = buffer.position();

        // The skipped fields are two shorts and three ints, 2+2+4+4+4 = 16 bytes, so the type sits
        // at shot start + 16. The gate parser reads that same word as a reserved short that must
        // be 0.
        buffer.getShort(currentAddress);
        currentAddress += SHORT_SIZE;

        buffer.getShort(currentAddress);
        currentAddress += SHORT_SIZE;

        buffer.getInt(currentAddress);
        currentAddress += INT_SIZE;

        buffer.getInt(currentAddress);
        currentAddress += INT_SIZE;

        buffer.getInt(currentAddress);
        currentAddress += INT_SIZE;

        final short shotType = buffer.getShort(currentAddress);
        currentAddress += SHORT_SIZE;

        // Only the gate parser takes the saturation flag. A type outside 0 to 3 throws
        // UnsupportedOperationException.
        switch (shotType) {
        case 0:
            return GateShotCharacterizerV11.characterizeShot(buffer, withSaturation);
        case 1:
            return TfmShotCharacterizerV11.characterizeShot(buffer);
        case 2:
            return AtfmShotCharacterizerV11.characterizeShot(buffer);
        case 3:
            return FmcShotCharacterizerV11.characterizeShot(buffer);
        default:
            throw new UnsupportedOperationException();
        }
    }
}
