/*
 * Chooses the parser for one shot from the type short at byte 4 of the shot: 0 goes to
 * GateShotCharacterizerV7, 1 goes to TfmShotCharacterizerV7, and any other value throws
 * UnsupportedOperationException. Reads are absolute, so the delegate starts again from the same
 * buffer position.
 */
package fr.m2m.hal.access.frame.v7;

import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;

public class ShotCharacterizerV7 {
	private static final int SHORT_SIZE = Short.BYTES;

	public static IShotCharacteristics charaterizeShot(ByteBuffer data,
			boolean shotContainsSaturationData) {
		int originalPosition = data.position();
		int currentPosition = originalPosition;
		data.getShort(currentPosition);
		currentPosition += Short.BYTES;
		int sampleCount = data.getShort(currentPosition) & 0xFFFF;
		currentPosition += Short.BYTES;
		short shotType = data.getShort(currentPosition);
		currentPosition += Short.BYTES;
		switch (shotType) {
		case 0:
			return GateShotCharacterizerV7.caracterizeShot(data,
					shotContainsSaturationData);
		case 1:
			return TfmShotCharacterizerV7.characterizeShot(data);
		default:
			throw new UnsupportedOperationException();
		}

	}
}
