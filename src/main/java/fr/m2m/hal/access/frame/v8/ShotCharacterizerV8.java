/*
 * Reads the shot type, the third short of the shot header, with absolute gets that leave the
 * buffer position unmoved. It then hands the same buffer to GateShotCharacterizerV8,
 * TfmShotCharacterizerV8 or AtfmShotCharacterizerV8 for types 0, 1 and 2.
 */
package fr.m2m.hal.access.frame.v8;

import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;

public class ShotCharacterizerV8 {
	
	
	private static final int SHORT_SIZE = 2;
	
	
	public static IShotCharacteristics charaterizeShot(ByteBuffer buffer, boolean hasSaturationData) {
		int offset = buffer.position();
		
		buffer.getShort(offset); offset += 2;
		int sampleCount = (int) buffer.getShort(offset) & 0xFFFF; offset += 2;
		int shotType = buffer.getShort(offset); offset += 2;
		
		switch (shotType) {
		case 0:
			return GateShotCharacterizerV8.characterizeShot(buffer, hasSaturationData);
		case 1:
			return TfmShotCharacterizerV8.characterizeShot(buffer);
		case 2:
			return AtfmShotCharacterizerV8.characterizeShot(buffer);
		default:
			// Any other type throws; only the gate path receives hasSaturationData.
			throw new UnsupportedOperationException();
		}
	}
	
}
