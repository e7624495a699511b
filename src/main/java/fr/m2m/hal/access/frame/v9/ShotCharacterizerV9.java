package fr.m2m.hal.access.frame.v9;

import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;

/**
 * Reads the common shot header and dispatches on its type id.
 */
public class ShotCharacterizerV9 {
	
	private static final int SHORT_SIZE = 2;
	
	public static IShotCharacteristics charaterizeShot(final ByteBuffer frameBuffer, final boolean hasSaturationData) {
		// Extracts the shot size (2 bytes)
		int address = frameBuffer.position();
		frameBuffer.getShort(address);
		address += SHORT_SIZE;
		// Extracts the sample count (2 bytes)
		final int sampleCount = frameBuffer.getShort(address) & 0x0FFFF;
		address += SHORT_SIZE;
		// Extracts the shot type (2 bytes)
		final int shotTypeId = frameBuffer.getShort(address);
		address += SHORT_SIZE;
		
		// Based on the shot type id, builds the corresponding shot characterizer
		final IShotCharacteristics shotCharacterizer;
		// Absolute gets leave the position unchanged, so each shot characterizer starts reading at
		// the header start too.
		switch(shotTypeId) {
			
			case 0x0000:
				shotCharacterizer = GateShotCharacterizerV9.characterizeShot(frameBuffer, hasSaturationData);
				break;
			case 0x0001:
				shotCharacterizer = TfmShotCharacterizerV9.characterizeShot(frameBuffer);
				break;
			case 0x0002:
				shotCharacterizer = AtfmShotCharacterizerV9.characterizeShot(frameBuffer);
				break;
			default:
				// Any other type id is rejected.
				throw new UnsupportedOperationException();
		}
		
		// Returns the matching version of the characterizer
		return shotCharacterizer;
	}

}
