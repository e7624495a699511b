/*
 * Parses a max slot and answers address and value queries about it. The slot is a list of entries,
 * each holding some max pairs for one cscan and gate. characterizeMaxSlot walks the entries once
 * from the buffer's position. It stores byte offsets relative to the slot start, and keeps each
 * entry's index in a per-cscan map keyed by gate id. The extract methods decode pairs from a
 * buffer whose index 0 is an entry's data block.
 */
package fr.m2m.hal.access.frame.v8;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IMaxSlotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MaxSlotCharacterizerV8 extends ACharacterizer implements IMaxSlotCharacteristics {

	/**
	 * Cscan numbers must lie in 0 to 7, and each cscan has its own gate map.
	 */
	private static final int SALVO_MAX_COUNT = 8;
	
	private final Map<Integer, Integer>[] cscanIndexMap = (Map<Integer, Integer>[])new Map[SALVO_MAX_COUNT];
	private int[] maxCount;
	private int[] maxAddress;
	private int[] maxSize;
	private int[] maxDataAddress;
	private int[] maxDataSize;
	
	/**
	 * Uses absolute gets, so the buffer position is unchanged. Throws IllegalStateException on a
	 * negative or oversized entry count, or on a cscan outside 0 to 7.
	 */
	public static IMaxSlotCharacteristics characterizeMaxSlot(ByteBuffer buffer) {
		MaxSlotCharacterizerV8 v = new MaxSlotCharacterizerV8();
		int offset = buffer.position();
		int maxSlotOffset = offset;
		
		int maxSlotCount = buffer.getInt(offset); offset += 4;
		// each max entry holds at least its 3-short header
		if (maxSlotCount < 0 || maxSlotCount > (buffer.limit() - offset) / 6) {
			throw new IllegalStateException();
		}
		// Each cscan starts with the shared immutable empty map, so getGateIds returns an empty
		// set for an unused cscan. That map is replaced with a HashMap before the first put,
		// because the empty map rejects puts.
		Arrays.fill(v.cscanIndexMap, Collections.<Integer, Integer>emptyMap());
		v.maxCount = new int[maxSlotCount];
		v.maxAddress = new int[maxSlotCount];
		v.maxSize = new int[maxSlotCount];
		v.maxDataAddress = new int[maxSlotCount];
		v.maxDataSize = new int[maxSlotCount];
		for (int index = 0; index < maxSlotCount; index++) {
			int maxOffset = offset;
			// The entry header is three shorts: pair count, cscan and gate id.
			int num = buffer.getShort(offset); offset += 2;
			int cscan = buffer.getShort(offset); offset += 2;
			int gateId = buffer.getShort(offset); offset += 2;
			if (cscan < 0 || cscan >= SALVO_MAX_COUNT) {
				throw new IllegalStateException();
			}
			if (v.cscanIndexMap[cscan].isEmpty()) {
				v.cscanIndexMap[cscan] = new HashMap<Integer, Integer>();
			}
			// A repeated gate id within one cscan overwrites the earlier index.
			v.cscanIndexMap[cscan].put(gateId, index);
			v.maxCount[index] = num;
			v.maxDataAddress[index] = offset - maxSlotOffset;
			// Each max is two shorts, value then sample index, so 3 maxes take 12 data bytes and
			// 18 bytes for the whole entry.
			v.maxDataSize[index] = num * 2 * 2;
			offset += v.maxDataSize[index];
			v.maxAddress[index] = maxOffset - maxSlotOffset;
			v.maxSize[index] = offset - maxOffset;
		}
		return v;
	}

	@Override
	public boolean isEmpty() {
		// Returns false, since an instance only exists after a slot was parsed.
		return false;
	}

	@Override
	public Set<Integer> getGateIds(int cscan) {
		return this.cscanIndexMap[cscan].keySet();
	}

	@Override
	public int getMaxCount(int cscan, int gateId) {
		// Unboxing throws NullPointerException for a gate absent from that cscan, and a cscan
		// outside 0 to 7 throws ArrayIndexOutOfBoundsException; the other getters behave the same
		// way.
		int index = this.cscanIndexMap[cscan].get(gateId);
		return this.maxCount[index];
	}

	@Override
	public int getMaxAddress(int cscan, int gateId) {
		int index = this.cscanIndexMap[cscan].get(gateId);
		return this.maxAddress[index];
	}

	@Override
	public int getMaxSize(int cscan, int gateId) {
		int index = this.cscanIndexMap[cscan].get(gateId);
		return this.maxSize[index];
	}

	@Override
	public int getMaxDataAddress(int cscan, int gateId) {
		int index = this.cscanIndexMap[cscan].get(gateId);
		return this.maxDataAddress[index];
	}

	@Override
	public int getMaxDataSize(int cscan, int gateId) {
		int index = this.cscanIndexMap[cscan].get(gateId);
		return this.maxDataSize[index];
	}

	@Override
	public float extractMaxValue(int cscan, int gateId, ByteBuffer buffer, int maxIndex) {
		// The value of max n is the signed short at byte n*4.
		return (float) buffer.getShort(maxIndex * 2 * 2);
	}

	@Override
	public int extractMaxSampleIndex(int cscan, int gateId, ByteBuffer buffer,
			int maxIndex) {
		// The sample index is the unsigned short right after the value, at byte n*4+2; max 2 reads
		// byte 10.
		return (int) buffer.getShort((maxIndex * 2 + 1) * 2) & 0xFFFF;
	}

	@Override
	public boolean extractMaxValidity(int cscan, int gateId, ByteBuffer buffer,
			int maxIndex) {
		int sampleIndex = extractMaxSampleIndex(cscan, gateId, buffer, maxIndex);
		// 0xFFFF means not detected and 0xFFFE synchro loss; any other index is valid.
		return (sampleIndex != 0xFFFF && sampleIndex != 0xFFFE);
	}

	@Override
	public boolean extractMaxNotDetected(int cscan, int gateId,
			ByteBuffer buffer, int maxIndex) {
		return (extractMaxSampleIndex(cscan, gateId, buffer, maxIndex) == 0xFFFF);
	}

	@Override
	public boolean extractMaxSynchroLoss(int cscan, int gateId,
			ByteBuffer buffer, int maxIndex) {
		return (extractMaxSampleIndex(cscan, gateId, buffer, maxIndex) == 0xFFFE);
	}

}
