/*
 * Parses the max slot of a version 7 frame: an entry count followed by entries, each naming a
 * cscan index from 0 to 7, a gate id and a run of max records. characterizeMaxSlot reads with
 * absolute gets from the buffer position. It stores each entry's block and data offsets, relative
 * to the slot start, in parallel arrays indexed by entry order. Lookups go through one map per
 * cscan index, from gate id to entry index. The extract methods read a buffer whose index 0 is the
 * entry's max data.
 */
package fr.m2m.hal.access.frame.v7;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IMaxSlotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MaxSlotCharacterizerV7 extends ACharacterizer implements
		IMaxSlotCharacteristics {
	private static final int SALVO_MAX_COUNT = 8;

	private int[] maxCount;

	/**
	 * One map per cscan index; each starts as the shared immutable empty map and is replaced by a
	 * HashMap on first use.
	 */
	@SuppressWarnings("unchecked")
	private final Map<Integer, Integer>[] cscanIndexMap = new Map[SALVO_MAX_COUNT];

	private int[] maxAddress;
	private int[] maxSize;
	private int[] maxDataAddress;
	private int[] maxDataSize;

	public static IMaxSlotCharacteristics characterizeMaxSlot(ByteBuffer data) {
		MaxSlotCharacterizerV7 charac = new MaxSlotCharacterizerV7();
		int originalPosition = data.position();
		int currentPosition = originalPosition;
		int maxEntryCount = data.getInt(currentPosition);
		currentPosition += Integer.BYTES;
		// Each entry needs at least a six-byte header, so a count above the remaining bytes
		// divided by 6 is rejected: 600 bytes left allow at most 100 entries.
		if (maxEntryCount < 0
				|| maxEntryCount > (data.limit() - currentPosition)
						/ (3 * Short.BYTES)) {
			throw new IllegalStateException();
		}
		Arrays.fill(charac.cscanIndexMap, Collections.emptyMap());
		charac.maxCount = new int[maxEntryCount];
		charac.maxAddress = new int[maxEntryCount];
		charac.maxSize = new int[maxEntryCount];
		charac.maxDataAddress = new int[maxEntryCount];
		charac.maxDataSize = new int[maxEntryCount];

		for (int currentMaxIndex = 0; currentMaxIndex < maxEntryCount; currentMaxIndex++) {
			int originalMaxPosition = currentPosition;
			short maxCpt = data.getShort(currentPosition);
			currentPosition += Short.BYTES;
			short cscanIndex = data.getShort(currentPosition);
			currentPosition += Short.BYTES;
			short gateId = data.getShort(currentPosition);
			currentPosition += Short.BYTES;
			if (cscanIndex < 0 || cscanIndex >= SALVO_MAX_COUNT) {
				throw new IllegalStateException();
			}
			// The empty check detects the placeholder; a map that has received a put is never
			// empty again, so it is kept.
			if (charac.cscanIndexMap[cscanIndex].isEmpty()) {
				charac.cscanIndexMap[cscanIndex] = new HashMap<Integer, Integer>();
			}
			// A repeated (cscan index, gate id) pair points at the later entry.
			charac.cscanIndexMap[cscanIndex].put((int) gateId, currentMaxIndex);
			charac.maxCount[currentMaxIndex] = (int) maxCpt;
			charac.maxDataAddress[currentMaxIndex] = currentPosition
					- originalPosition;
			// Two shorts per max, value and sample index: 5 maxes give 20 data bytes and a 26-byte
			// entry.
			charac.maxDataSize[currentMaxIndex] = (2 * maxCpt) * Short.BYTES;
			currentPosition += charac.maxDataSize[currentMaxIndex];
			charac.maxAddress[currentMaxIndex] = originalMaxPosition
					- originalPosition;
			charac.maxSize[currentMaxIndex] = currentPosition
					- originalMaxPosition;
		}
		return charac;
	}

	@Override
	public boolean isEmpty() {
		// Always false, even when the entry count was 0.
		return false;
	}

	@Override
	public Set<Integer> getGateIds(int cscanIndex) {
		// Returns the map's own key set. An unused cscan index yields an empty set, while an index
		// outside 0 to 7 throws ArrayIndexOutOfBoundsException.
		return cscanIndexMap[cscanIndex].keySet();
	}

	@Override
	public int getMaxCount(int cscanIndex, int gateId) {
		// An unknown gate id makes the unboxing throw NullPointerException, here and in the
		// lookups below.
		int maxIndex = cscanIndexMap[cscanIndex].get(gateId);
		return maxCount[maxIndex];
	}

	@Override
	public int getMaxAddress(int cscanIndex, int gateId) {
		int maxIndex = cscanIndexMap[cscanIndex].get(gateId);
		return maxAddress[maxIndex];
	}

	@Override
	public int getMaxSize(int cscanIndex, int gateId) {
		int maxIndex = cscanIndexMap[cscanIndex].get(gateId);
		return maxSize[maxIndex];
	}

	@Override
	public int getMaxDataAddress(int cscanIndex, int gateId) {
		int maxIndex = cscanIndexMap[cscanIndex].get(gateId);
		return maxDataAddress[maxIndex];
	}

	@Override
	public int getMaxDataSize(int cscanIndex, int gateId) {
		int maxIndex = cscanIndexMap[cscanIndex].get(gateId);
		return maxDataSize[maxIndex];
	}

	@Override
	public float extractMaxValue(int cscanIndex, int gateId, ByteBuffer data,
			int maxIndex) {
		// Max i has its signed value at byte 4 * i and its sample index at 4 * i + 2: max 3 reads
		// bytes 12 and 14.
		int position = Short.BYTES * 2 * maxIndex;
		return (float) data.getShort(position);
	}

	@Override
	public int extractMaxSampleIndex(int cscanIndex, int gateId,
			ByteBuffer data, int maxIndex) {
		int relativePosition = Short.BYTES * ((2 * maxIndex) + 1);
		// The 0xFFFF mask reads the index unsigned, so the 0xFFFF and 0xFFFE markers compare
		// correctly.
		int refValue = (1 << 16) -1 ;
		return (int) data.getShort(relativePosition) & refValue;
	}

	@Override
	public boolean extractMaxValidity(int cscanIndex, int gateId,
			ByteBuffer data, int maxIndex) {
		int index = extractMaxSampleIndex(cscanIndex, gateId, data, maxIndex);
		// 0xFFFF means no max was detected and 0xFFFE a synchro loss.
		return index != 0xFFFF && index != 0xFFFE;
	}

	@Override
	public boolean extractMaxNotDetected(int cscanIndex, int gateId,
			ByteBuffer data, int maxIndex) {
		return extractMaxSampleIndex(cscanIndex, gateId, data, maxIndex) == 0xFFFF;
	}

	@Override
	public boolean extractMaxSynchroLoss(int cscanIndex, int gateId,
			ByteBuffer data, int maxIndex) {
		return extractMaxSampleIndex(cscanIndex, gateId, data, maxIndex) == 0xFFFE;
	}

}
