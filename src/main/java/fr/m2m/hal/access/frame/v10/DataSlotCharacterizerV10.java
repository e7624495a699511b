/*
 * Parses a version-10 data slot into shot tables grouped by salvo, then answers lookups by salvo
 * and shot. characterizeDataSlot reads the slot header in order: shot count, table width, salvo
 * count, a table of salvo end indices, and a saturation word. It then passes each shot in turn to
 * ShotCharacterizerV10 and advances by the size that shot reports. Lookups turn a (salvo, shot)
 * pair into a flat shot index through firstShotIndex.
 */
package fr.m2m.hal.access.frame.v10;

import fr.m2m.hal.access.frame.dataSlot.ADataSlotCharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;

public class DataSlotCharacterizerV10 extends ADataSlotCharacterizer implements IDataSlotCharacteristics {

	private int salvoCount;
	/**
	 * Number of shots in each salvo, indexed by salvo.
	 */
	private int[] shotCount;
	private int[] shotAddress;
	/**
	 * Flat index of each salvo's first shot in shotAddress and shotInfo.
	 */
	private int[] firstShotIndex;
	private IShotCharacteristics[] shotInfo;
	private short saturation;
	
	public static IDataSlotCharacteristics characterizeDataSlot(ByteBuffer buffer) {
		DataSlotCharacterizerV10 result = new DataSlotCharacterizerV10();
		int address = buffer.position();
		int dataSlotAddress = address;
		short shotCount = buffer.getShort(address);
		address += 2;
		byte b = buffer.get(address);
		int shotsTablePadding = b;
		address += 1;
		b = buffer.get(address);
		int salvoCount = b;
		address += 1;
		result.firstShotIndex = new int[salvoCount];
		result.shotCount = new int[salvoCount];
		result.shotAddress = new int[shotCount];
		result.shotInfo = new IShotCharacteristics[shotCount];
		// Each table entry is the one-based index of its salvo's last shot. With entries 3 and 5:
		// for i=0, first is 0, shotIndex becomes 2 and the count is 3; for i=1, first is 3,
		// shotIndex becomes 4 and the count is 2.
		int shotIndex = -1;
		for (int i = 0 ; i < salvoCount ; i++) {
			result.firstShotIndex[i] = shotIndex + 1;
			shotIndex = buffer.getShort(address + i * 2) - 1;
			result.shotCount[i] = shotIndex - result.firstShotIndex[i] + 1;
		}
		// The table is read at fixed 2-byte steps and skipped by the padding count, so its stored
		// width in 16-bit words comes from the header byte and not from salvoCount.
		address += shotsTablePadding * 2;
		result.saturation = buffer.getShort(address);
		address += 2;
		result.salvoCount = salvoCount;
		for (int i = 0 ; i < shotCount ; i++) {
			// Shot addresses are stored relative to the slot start, not to the buffer.
			result.shotAddress[i] = address - dataSlotAddress;
			result.shotInfo[i] = ShotCharacterizerV10.charaterizeShot(subBufferView(buffer, address), result.saturation != 0);
			address += result.shotInfo[i].getShotSize();
		}
		return result;
	}
	
	private DataSlotCharacterizerV10() {
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public int getSalvoCount() {
		return salvoCount;
	}

	@Override
	public int getShotCount(int salvoIndex) {
		return shotCount[salvoIndex];
	}

	@Override
	public boolean hasFmcData(int salvoIndex) {
		return false;
	}
	
	@Override
	public int getShotAddress(int salvoIndex, int shotIndex) {
		// Adds the salvo's first flat index to the shot index within the salvo; an out-of-range
		// pair throws ArrayIndexOutOfBoundsException.
		return shotAddress[firstShotIndex[salvoIndex] + shotIndex];
	}

	@Override
	public int getShotSize(int salvoIndex, int shotIndex) {
		return shotInfo[firstShotIndex[salvoIndex] + shotIndex].getShotSize();
	}
	
	@Override
	public IShotCharacteristics getShotCharacteristics(int salvoIndex, int shotIndex) {
		return shotInfo[firstShotIndex[salvoIndex] + shotIndex];
	}

	@Override
	public boolean isSaturationEnabled(int salvoIndex, int shotIndex) {
		return saturation == 1;
	}
	
}
