/*
 * Parses a V7 data slot from the buffer's current position into per-salvo shot counts and per-shot
 * offsets measured from the slot start. The header holds a 16-bit salvo end index, an 8-bit
 * descriptor count and an 8-bit salvo count. It is followed by a table of 16-bit last-shot
 * indices, a 16-bit saturation word and then the shots, stored one after another. Only the first
 * shot of each salvo is parsed with ShotCharacterizerV7, and its size is used to step over every
 * shot of that salvo. The getters index these tables, and getShotSize and getShotCharacteristics
 * ignore shotIndex because every shot in a salvo shares one description.
 */
package fr.m2m.hal.access.frame.v7;

import fr.m2m.hal.access.frame.dataSlot.ADataSlotCharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;

public class DataSlotCharacterizerV7 extends ADataSlotCharacterizer implements IDataSlotCharacteristics {

	private int salvoCount;
	private int[] firstShotIndex;
	private int[] shotCount;
	private int[] shotAddress;
	private IShotCharacteristics[] shotInfo;
	private int saturation;

	public static IDataSlotCharacteristics characterizeDataSlot(ByteBuffer bbuffer) {
		DataSlotCharacterizerV7 info = new DataSlotCharacterizerV7();

		final int BYTE_SIZE = Byte.SIZE / 8;
		final int SHORT_SIZE = Short.SIZE / 8;

		int cursor = bbuffer.position();
		final int cursorStart = cursor;

		// The salvo end index sizes the shot address table
		final int salvoEndIndexAddress = cursor;
		cursor += SHORT_SIZE;
		int salvoEndIndex = bbuffer.getShort(salvoEndIndexAddress);

		// Get the salvo descriptor count
		final int salvoDescriptorCountAddress = cursor;
		cursor += BYTE_SIZE;
		int salvoDescriptorCount = bbuffer.get(salvoDescriptorCountAddress);

		// Get the salvo count
		final int salvoCountAddress = cursor;
		cursor += BYTE_SIZE;
		int salvoCount = bbuffer.get(salvoCountAddress);

		// The salvo count may not exceed the descriptor count, because only the first salvoCount
		// descriptors are read while the cursor skips the whole table.
		if (salvoEndIndex < 0 || salvoCount < 0 || salvoCount > salvoDescriptorCount) {
			throw new IllegalStateException();
		}

		info.firstShotIndex = new int[salvoCount];
		info.shotCount = new int[salvoCount];
		// One slot is reserved per global shot index from 0 through salvoEndIndex.
		info.shotAddress = new int[salvoEndIndex + 1];
		info.shotInfo = new IShotCharacteristics[salvoCount];

		// Process each salvo descriptor
		{
			int lastEndIndex = -1;

			for (int i = 0; i < salvoCount; i++) {
				// Each descriptor holds the last shot index of its salvo; for example, descriptors
				// 3 and 7 give salvo 0 shots 0 to 3 and salvo 1 shots 4 to 7, each a count of 4.
				info.firstShotIndex[i] = (lastEndIndex + 1);

				lastEndIndex = bbuffer.getShort(cursor + i * SHORT_SIZE);

				info.shotCount[i] = 1 + lastEndIndex - info.firstShotIndex[i];
			}
		}

		cursor += salvoDescriptorCount * SHORT_SIZE;

		// Get the saturation
		final int saturationStateAddress = cursor;
		cursor += SHORT_SIZE;
		info.saturation = bbuffer.getShort(saturationStateAddress);

		info.salvoCount = salvoCount;
		for (int i = 0; i < info.salvoCount; i++) {
			// The saturation flag passed on is any nonzero value, while isSaturationEnabled below
			// reports true only when the value is exactly 1.
			info.shotInfo[i] = ShotCharacterizerV7.charaterizeShot(subBufferView(bbuffer, cursor),
					info.saturation != 0);

			for (int j = info.firstShotIndex[i]; j < info.firstShotIndex[i] + info.shotCount[i]; j++) {
				// This rejects descriptor indices that fall outside the table sized from
				// salvoEndIndex.
				if (j < 0 || j >= info.shotAddress.length) {
					throw new IllegalStateException();
				}
				info.shotAddress[j] = cursor - cursorStart;

				cursor += info.shotInfo[i].getShotSize();
			}
		}

		return info;
	}

	private DataSlotCharacterizerV7() {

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
	public int getShotCount(int salvoIndex) {
		return this.shotCount[salvoIndex];
	}

	@Override
	public int getShotAddress(int salvoIndex, int shotIndex) {
		// shotIndex is local to the salvo and is offset by that salvo's first global shot index.
		return this.shotAddress[this.firstShotIndex[salvoIndex] + shotIndex];
	}

	@Override
	public int getShotSize(int salvoIndex, int shotIndex) {
		return this.shotInfo[salvoIndex].getShotSize();
	}

	@Override
	public IShotCharacteristics getShotCharacteristics(int salvoIndex, int shotIndex) {
		return this.shotInfo[salvoIndex];
	}

	@Override
	public boolean hasFmcData(int salvoIndex) {
		return false;
	}

	@Override
	public boolean isSaturationEnabled(int salvoIndex, int shotIndex) {
		return this.saturation == 1;
	}
}
