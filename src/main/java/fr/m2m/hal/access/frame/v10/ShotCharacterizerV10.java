/*
 * Peeks at the shot type stored 16 bytes into a shot (2+2 header bytes, then 12 gain bytes)
 * without moving the buffer's position. It then hands the same buffer to the characterizer for
 * that type, which parses again from the shot start. Only the gate characterizer receives the
 * saturation flag, and unknown types throw UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v10;

import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;

public class ShotCharacterizerV10 {

	private static final int SHORT_SIZE = 2;
	private static final int INT_SIZE = 4;

	public static IShotCharacteristics charaterizeShot(ByteBuffer buffer_,
			boolean hasSaturationData_) {
		
		// Entete
		int offSet = buffer_.position();
		
		buffer_.getShort(offSet);
		offSet += SHORT_SIZE;
		int sampleCount = (buffer_.getShort(offSet) & 0xffff);
		offSet += SHORT_SIZE;
		
		// Gain
		buffer_.getInt(offSet);
		offSet += INT_SIZE;
		buffer_.getInt(offSet);
		offSet += INT_SIZE;
		buffer_.getInt(offSet);
		offSet += INT_SIZE;
		
		// Shot type
		short shotType = buffer_.getShort(offSet);
		offSet += SHORT_SIZE;
		
		// Because every read above is absolute, the position still marks the shot start when the
		// chosen characterizer begins.
		switch(shotType){
		case 0: return GateShotCharacterizerV10.characterizeShot(buffer_, hasSaturationData_);
		case 1: return TfmShotCharacterizerV10.characterizeShot(buffer_);
		case 2: return AtfmShotCharacterizerV10.characterizeShot(buffer_);
		case 3: return FmcShotCharacterizerV10.characterizeShot(buffer_);
		default: throw new UnsupportedOperationException();
		}
		
	}
}
