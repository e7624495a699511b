/*
 * Parses a data slot: a total shot count, 16 salvo end indexes, a saturation flag, then the shots
 * themselves. From the end indexes it derives each salvo's first shot and shot count. The salvo
 * count is the position of the first empty salvo. Only one shot is characterized per salvo, and
 * its size is reused to place every shot of that salvo in a flat address table. The getters map
 * salvo and shot ids back through these arrays.
 */
package fr.m2m.hal.access.frame.v6;

import fr.m2m.hal.access.frame.dataSlot.ADataSlotCharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;

/**
 * Exploits the header items returned by the transfer chain
 * and provides data extraction and data bloc location information
 * in the buffer
 */
public class DataSlotCharacterizerV6
extends ADataSlotCharacterizer
implements IDataSlotCharacteristics
{

	// Fields
	private static final int SALVO_MAX_COUNT = 16;

	private int salvoCount;
	private int[] firstShotIndex;
	private int[] shotCount;
	private int[] shotAddress;
	private IShotCharacteristics[] shotInfo;
	private int saturation;

	/**
	 * Static factory to return DataSlotCharacterizerV6
	 * @param buffer the input byte buffer
	 * @return IDataSlotCharacteristics
	 */
	static public IDataSlotCharacteristics caracteriseDataSlot(final ByteBuffer buffer) {
		final DataSlotCharacterizerV6 dataSlotCharacterizer = new DataSlotCharacterizerV6();

		int offset = buffer.position();
		final int baseOffset = offset;

		final short shotCount = buffer.getShort(offset);
		offset += Short.SIZE / Byte.SIZE;

		dataSlotCharacterizer.firstShotIndex = new int[DataSlotCharacterizerV6.SALVO_MAX_COUNT];
		dataSlotCharacterizer.shotCount = new int[DataSlotCharacterizerV6.SALVO_MAX_COUNT];
		dataSlotCharacterizer.shotAddress = new int[shotCount];

		// Negative sentinel that means no empty salvo has been seen yet.
		int firstEmptySalvoSlot = Integer.MIN_VALUE;

		int salvoLastShot = -1;
		for (int i = 0; i < dataSlotCharacterizer.SALVO_MAX_COUNT; i++) {
			// Each salvo starts right after the previous salvo's last shot. With last shots 3 then
			// 7, salvo 0 covers shots 0-3 (count 4) and salvo 1 covers shots 4-7.
			dataSlotCharacterizer.firstShotIndex[i] = salvoLastShot + 1;
			salvoLastShot = buffer.getShort(offset);
			offset += Short.SIZE / Byte.SIZE;
			dataSlotCharacterizer.shotCount[i] = salvoLastShot - dataSlotCharacterizer.firstShotIndex[i] + 1;

			// clamp the salvo to the total shot count of the slot
			if ((dataSlotCharacterizer.firstShotIndex[i] + dataSlotCharacterizer.shotCount[i]) > shotCount) {
				dataSlotCharacterizer.shotCount[i] = shotCount - dataSlotCharacterizer.firstShotIndex[i];
			}
			// The first salvo with zero or negative count ends the list; later salvos are not used
			// even if they have shots.
			if (firstEmptySalvoSlot < 0 && dataSlotCharacterizer.shotCount[i] <= 0) {
				firstEmptySalvoSlot = i;
			}
		}
		if (firstEmptySalvoSlot < 0) {
			firstEmptySalvoSlot = SALVO_MAX_COUNT;
		}
		dataSlotCharacterizer.salvoCount = firstEmptySalvoSlot;

		dataSlotCharacterizer.saturation = buffer.getShort(offset);
		offset += Short.SIZE / Byte.SIZE;

		dataSlotCharacterizer.shotInfo = new IShotCharacteristics[dataSlotCharacterizer.salvoCount];
		for (int i = 0; i < dataSlotCharacterizer.salvoCount; i++) {
			// Only the first shot of each salvo is parsed, and its size is used to advance through
			// all of that salvo's shots, so shots within a salvo are taken to share one layout.
			dataSlotCharacterizer.shotInfo[i] = ShotCharacterizerV6.charaterizeShot(subBufferView(buffer, offset), dataSlotCharacterizer.saturation != 0);
			for (int j = dataSlotCharacterizer.firstShotIndex[i]; j < dataSlotCharacterizer.firstShotIndex[i] + dataSlotCharacterizer.shotCount[i]; j++) {
				dataSlotCharacterizer.shotAddress[j] = offset - baseOffset;
				offset += dataSlotCharacterizer.shotInfo[i].getShotSize();
			}
		}
		return dataSlotCharacterizer;
	}

	private DataSlotCharacterizerV6() {
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public int getSalvoCount() {
		return this.salvoCount;
	}

	@Override
	public int getShotCount(final int salvoID) {
		return this.shotCount[salvoID];
	}

	@Override
	public int getShotAddress(final int salvoID, final int shotID) {
		// Shot ids are local to the salvo and are turned into an index of the flat address table.
		return this.shotAddress[this.firstShotIndex[salvoID] + shotID];
	}

	@Override
	public int getShotSize(final int salvoID, final int shotID) {
		// shotID is ignored because every shot of a salvo is given the same size.
		return this.shotInfo[salvoID].getShotSize();
	}

	@Override
	public IShotCharacteristics getShotCharacteristics(final int salvoID, final int shotID) {
		return this.shotInfo[salvoID];
	}

	@Override
	public boolean hasFmcData(final int salvoID) {
		return false;
	}

	@Override
	public boolean isSaturationEnabled(final int salvoID, final int shotID) {
		// True only when the stored flag is exactly 1, and the same answer is given for every
		// salvo and shot.
		return this.saturation == 1 ? true : false;
	}
}
