/*
 * Parses an FMC data slot header from a ByteBuffer into offsets and per-shot descriptors, then
 * answers the data-slot queries from them. characterizeDataSlot reads the header at the buffer's
 * current position. It then moves the buffer to each shot in turn so
 * FmcShotCharacterizerV12.characterizeShot can read it, and uses each shot's reported size to find
 * the next one. The slot is always reported as one salvo, so the shot accessors do not consult the
 * salvo index passed to them.
 */
package fr.m2m.hal.access.frame.v12.fmcDataSlotCharacterizerV12;

import fr.m2m.hal.access.frame.dataSlot.ADataSlotCharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;

public class DataSlotFMCCharacterizerV12 extends ADataSlotCharacterizer implements IDataSlotCharacteristics {

	private int				shotCount;
	private int[]			shotAddress;
	private IShotCharacteristics[] shotInfo;
	private short			saturation;

	public static IDataSlotCharacteristics characterizeDataSlot(ByteBuffer bb) {
		DataSlotFMCCharacterizerV12 dataSlotInfo = new DataSlotFMCCharacterizerV12();
		// Shot addresses are stored relative to this start. The loop below changes the caller's
		// buffer position: with at least one shot, the position is left at the last shot's start.
		int dataSlotAddress = bb.position();
		{// --- Shot Count ---
			int index = dataSlotAddress;
			short shotCount = bb.getShort(index);
			index += 2;
			if (shotCount < 0) {
				throw new IllegalStateException();
			}
			byte sshLength = bb.get(index);
			index += 1;
			bb.get(index);
			index += 1;
			dataSlotInfo.shotCount = shotCount;
			dataSlotInfo.shotAddress = new int[shotCount];
			dataSlotInfo.shotInfo = new IShotCharacteristics[shotCount];
			// skip the 2-byte entries announced by the first header byte
			index += sshLength * 2;
			dataSlotInfo.saturation = bb.getShort(index);
			index += 2;

			// --- Shots ---
			for (int i = 0; i < shotCount; ++i) {
				// characterizeShot takes the shot's start from the buffer position, so the
				// position must be set before each call.
				bb.position(index);
				dataSlotInfo.shotInfo[i] = FmcShotCharacterizerV12.characterizeShot(bb);
				dataSlotInfo.shotAddress[i] = index - dataSlotAddress;
				index += dataSlotInfo.shotInfo[i].getShotSize();
			}
		}
		return dataSlotInfo;
	}

	// ----- Ctor. -----------------------------------------------------------
	private DataSlotFMCCharacterizerV12() {

	}

	// ----- IDataSlotCharacteristics ----------------------------------------
	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public int getSalvoCount() {
		return 1;
	}

	@Override
	public int getShotCount(int index) {
		return shotCount;
	}

	@Override
	public int getShotAddress(int salvoIdx, int shotIdx) {
		return shotAddress[shotIdx];
	}

	@Override
	public int getShotSize(int salvoIdx, int shotIdx) {
		return shotInfo[shotIdx].getShotSize();
	}

	@Override
	public IShotCharacteristics getShotCharacteristics(int salvoIdx, int shotIdx) {
		return shotInfo[shotIdx];
	}

	@Override
	public boolean hasFmcData(int salvoIdx) {
		return (salvoIdx == 0);
	}

	@Override
	public boolean isSaturationEnabled(int salvoIdx, int shotIdx) {
		// Saturation counts as enabled only when the stored word equals 1, for every salvo and
		// shot.
		return (saturation == 1);
	}

}
