/*
 * Parses a version-10 FMC data slot whose header has the same layout as the standard data slot,
 * but all its shots form one salvo. The index table is skipped. Each shot is characterized by
 * FmcShotCharacterizerV10, which reads at the buffer's position. Shot addresses are kept relative
 * to the slot start.
 */
package fr.m2m.hal.access.frame.v10;

import fr.m2m.hal.access.frame.dataSlot.ADataSlotCharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;

public class DataSlotFMCCharacterizerV10 extends ADataSlotCharacterizer implements IDataSlotCharacteristics {

	private int shotCount;
	private int[] shotAddress;
	private IShotCharacteristics[] shotCharacteristics;
	private short saturation;
	
	public static IDataSlotCharacteristics characterizeDataSlot(ByteBuffer buffer) {
		DataSlotFMCCharacterizerV10 result = new DataSlotFMCCharacterizerV10();
		int address = buffer.position();
		int dataSlotAddress = address;
		short shotCount = buffer.getShort(address);
		address += 2;
		byte b = buffer.get(address);
		int shotsTablePadding = b;
		address += 1;
		b = buffer.get(address);
		address += 1;
		result.shotCount = shotCount;
		result.shotAddress = new int[shotCount];
		result.shotCharacteristics = new IShotCharacteristics[shotCount];
		// The index table is skipped without reading it; its width is the padding byte counted in
		// 16-bit words.
		address += shotsTablePadding * 2;
		result.saturation = buffer.getShort(address);
		address += 2;
		for (int i = 0 ; i < shotCount ; i++) {
			// characterizeShot reads from buffer.position(), so the position must be set before
			// each call; this moves the caller's buffer and leaves it at the last shot's start.
			buffer.position(address);
			result.shotCharacteristics[i] = FmcShotCharacterizerV10.characterizeShot(buffer);
			result.shotAddress[i] = address - dataSlotAddress;
			address += result.shotCharacteristics[i].getShotSize();
		}
		return result;
	}
	
	private DataSlotFMCCharacterizerV10() {
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public int getSalvoCount() {
		// A single salvo holds every FMC shot.
		return 1;
	}

	@Override
	public int getShotCount(int salvoIndex) {
		return shotCount;
	}

	@Override
	public boolean hasFmcData(int salvoIndex) {
		// Only salvo 0 exists, so only it reports FMC data.
		return salvoIndex == 0;
	}

	@Override
	public int getShotAddress(int salvoIndex, int shotIndex) {
		// The salvo index is not consulted; shotIndex indexes the single flat table directly.
		return shotAddress[shotIndex];
	}

	@Override
	public int getShotSize(int salvoIndex, int shotIndex) {
		return shotCharacteristics[shotIndex].getShotSize();
	}
	
	@Override
	public IShotCharacteristics getShotCharacteristics(int salvoIndex, int shotIndex) {
		return shotCharacteristics[shotIndex];
	}

	@Override
	public boolean isSaturationEnabled(int salvoIndex, int shotIndex) {
		return saturation == 1;
	}
	
}
