/*
 * Reads the shot type, the third short of a shot, and hands the same buffer to the gate, TFM or
 * ATFM characterizer; all reads are absolute, so the position stays at the shot start for them.
 * Other types throw UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v6;

import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;

public class ShotCharacterizerV6 {

	private static final int SHORT_SIZE = 2;

	public static IShotCharacteristics charaterizeShot(ByteBuffer buffer, boolean hasSaturationData) {
		int rp = buffer.position();

		short shotIdx = buffer.getShort(rp);
		rp += 2;
		int sampleCount = buffer.getShort(rp) & 0x0000ffff;
		rp += 2;
		short shotType = buffer.getShort(rp);
		rp += 2;
		switch (shotType) {
		case 0:
			return GateShotCharacterizerV6.characterizeShot(buffer, hasSaturationData);
		case 1:
			return TfmShotCharacterizerV6.characterizeShot(buffer);
		case 2:
			return AtfmShotCharacterizerV6.characterizeShot(buffer);
		default:
			throw new UnsupportedOperationException();
		}
	}
}
