/*
 * Reads the shot type, the third short from the buffer position, without moving the position. It
 * then passes the same buffer to a type-specific characterizer, which parses the shot from its
 * start.
 */
package fr.m2m.hal.access.frame.v5;

import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;

/**
 * Characterizer factory for shot slots characterizers.
 */
public class ShotCharacterizerV5 {

    private static final int SHORT_SIZE = 2;
    public static IShotCharacteristics charaterizeShot(ByteBuffer buffer, boolean hasSaturationData) {

	int bufferAddress = buffer.position();

	// Shot global data
	buffer.getShort(bufferAddress);
	bufferAddress += SHORT_SIZE;
	int  shotIndex = buffer.getShort(bufferAddress)&0xffff;
	bufferAddress += SHORT_SIZE;
	short shotType = buffer.getShort(bufferAddress);
	bufferAddress += SHORT_SIZE;

	// Characterize the shot
	switch (shotType) {
	case 0: return GateShotCharacterizerV5.characterizeShot(buffer, hasSaturationData);
	case 1: return TfmShotCharacterizerV5.characterizeShot(buffer);
	default: throw new UnsupportedOperationException();
	}
    }

}
