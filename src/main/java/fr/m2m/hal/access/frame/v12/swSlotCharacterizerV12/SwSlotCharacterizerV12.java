/*
 * Parses a software slot from a ByteBuffer. The slot holds a 4-byte start marker, a 4-byte frame
 * generation duration and a salvo count, then the salvos back to back, then a 2-byte footer
 * marker. Each salvo is handed to SalvoCharacterizerV12 and stepped over by its reported size.
 * Salvos are indexed by ID, together with their offset from the slot start. A wrong start or
 * footer marker throws IllegalStateException, so the footer check depends on every salvo size
 * being right.
 */
package fr.m2m.hal.access.frame.v12.swSlotCharacterizerV12;

import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.access.frame.swSlot.ASwSlotCharacterizer;
import fr.m2m.hal.access.frame.swSlot.ISalvoCharacteristics;
import fr.m2m.hal.access.frame.swSlot.ISwSlotCharacteristics;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Set;

public class SwSlotCharacterizerV12 extends ASwSlotCharacterizer implements ISwSlotCharacteristics {

	private		HashMap<Integer, ISalvoCharacteristics>		salvoCharacteristicsMap;
	private		HashMap<ISalvoCharacteristics, Integer>	salvoAddressMap;
	private 		int 												swHeaderAddress;
	private 		int 												swHeaderSize;
	private 		int												frameGenerationDurationAddress;
	private 		int 												frameGenerationDurationSize;

	public static ISwSlotCharacteristics characterizeSwSlot(ByteBuffer bb) {
		SwSlotCharacterizerV12 swSlotInfo = new SwSlotCharacterizerV12();
		int swSlotAddress = bb.position();
		{// --- SW_Slot Header ---
			int index = swSlotAddress;
			swSlotInfo.swHeaderAddress = index;
			int frameMarker = bb.getInt(index);
			if (frameMarker != 0x91ABBA19) {
				throw new IllegalStateException();
			}
			index += 4;
			swSlotInfo.frameGenerationDurationAddress = index;
			index += 4;// frame_generation_duration
			swSlotInfo.frameGenerationDurationSize = index - swSlotInfo.frameGenerationDurationAddress;
			short salvoCount = bb.getShort(index);
			index += 2;

			// The header is 10 bytes: the marker, the duration and the salvo count.
			swSlotInfo.swHeaderSize = index - swSlotInfo.swHeaderAddress;

			swSlotInfo.salvoCharacteristicsMap = new HashMap<>(salvoCount);
			swSlotInfo.salvoAddressMap = new HashMap<>(salvoCount);
			for (int i : MathUtil.count(salvoCount)) {
				ISalvoCharacteristics salvoInfo = SalvoCharacterizerV12.characterizeSalvo(subBufferView(bb, index));
				// Salvo offsets are relative to the slot start; a salvo ID seen twice replaces the
				// earlier entry in the ID map.
				swSlotInfo.salvoAddressMap.put(salvoInfo, (index - swSlotAddress));
				swSlotInfo.salvoCharacteristicsMap.put(salvoInfo.getSalvoId(), salvoInfo);
				index += salvoInfo.getSalvoSize();
			}

			// The mask keeps the 16 bits unsigned, so the comparison does not depend on the sign
			// extension done by getShort.
			int swFooterMarker = bb.getShort(index) & 0xFFFF;
			if (swFooterMarker != 0x7FF7) {
				throw new IllegalStateException();
			}

		}
		return swSlotInfo;

	}


	// ----- ISwSlotCharacteristics ------------------------------------------
	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public int getSwHeaderAddress() {
		return swHeaderAddress;
	}

	@Override
	public int getSwHeaderSize() {
		return swHeaderSize;
	}

	@Override
	public int getSalvoAddress(int salvoId) {
		// An unknown salvo ID makes both lookups return null, and unboxing that null to int throws
		// NullPointerException.
		return salvoAddressMap.get(salvoCharacteristicsMap.get(salvoId));
	}

	@Override
	public int getSalvoSize(int salvoId) {
		return salvoCharacteristicsMap.get(salvoId).getSalvoSize();
	}

	@Override
	public Set<Integer> getSalvoIds() {
		return salvoCharacteristicsMap.keySet();
	}

	@Override
	public ISalvoCharacteristics getSalvoCharacteristics(int salvoId) {
		return salvoCharacteristicsMap.get(salvoId);
	}

	@Override
	public float extractFrameGenerationDuration(ByteBuffer bb) {
		// Expects a buffer whose offset 0 is the duration field; the integer is divided by
		// 1,000,000.
		return bb.getInt(0) / 1000000.f;
	}

	@Override
	public boolean hasFrameStatistics() {
		return true;
	}

	@Override
	public int getFrameStatisticsDataAddress() {
		// The frame statistics are the duration field, 4 bytes after the marker.
		return frameGenerationDurationAddress;
	}

	@Override
	public int getFrameStatisticsDataSize() {
		return frameGenerationDurationSize;
	}
}
