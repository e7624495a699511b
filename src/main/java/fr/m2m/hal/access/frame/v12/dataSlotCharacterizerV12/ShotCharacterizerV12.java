/*
 * Reads the shared V12 shot header only as far as the shot type at offset 16 (2 bytes of index, 2
 * of sample count, 12 of gains), then hands the same buffer to the matching parser: 0 for gate, 1
 * for TFM, 2 for ATFM and 3 for FMC. Any other type throws UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v12.dataSlotCharacterizerV12;

import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.v12.fmcDataSlotCharacterizerV12.FmcShotCharacterizerV12;

import java.nio.ByteBuffer;

public class ShotCharacterizerV12{

	private static final int SHORT_SIZE = 2;
	private static final int INT_SIZE = 4;

	public static IShotCharacteristics charaterizeShot(ByteBuffer buffer, final boolean hasSaturationData) {
		// The absolute reads leave the buffer's position at the shot start, so the chosen parser
		// reads the header again from the same place.
		int writtenAddress = buffer.position();
		//get info on shot format and size

		@SuppressWarnings("unused")
		short shotIndex = buffer.getShort(writtenAddress); writtenAddress += SHORT_SIZE;
		@SuppressWarnings("unused")
		final int sampleCount = buffer.getShort(writtenAddress) & 0x0000FFFF; writtenAddress += SHORT_SIZE;

		@SuppressWarnings("unused")
		int gainAna = buffer.getInt(writtenAddress); writtenAddress += INT_SIZE;
		@SuppressWarnings("unused")
		int gainNum1 = buffer.getInt(writtenAddress); writtenAddress += INT_SIZE;
		@SuppressWarnings("unused")
		int gainNum2 = buffer.getInt(writtenAddress); writtenAddress += INT_SIZE;

		final short shotType = buffer.getShort(writtenAddress); writtenAddress += SHORT_SIZE;

		IShotCharacteristics result;
		
		switch (shotType) {

		case 0://gate
			// Only the gate parser takes the saturation flag; the other shot types ignore it.
			result = GateShotCharacterizerV12.characterizeShot(buffer, hasSaturationData);
			break;
		case 1://tfm
			result = TfmShotCharacterizerV12.characterizeShot(buffer);
			break;
		case 2://atfm
			result = AtfmShotCharacterizerV12.characterizeShot(buffer);
			break;
		case 3://fmc
			result = FmcShotCharacterizerV12.characterizeShot(buffer);
			break;
		default:
		        throw new UnsupportedOperationException();
		}

		return result;
	}



}
