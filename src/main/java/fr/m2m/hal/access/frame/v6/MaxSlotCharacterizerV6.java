/*
 * Parses a max slot: an int entry count, then entries each made of three shorts (value count,
 * salvo index, gate id) followed by that many pairs of shorts. characterizeMaxSlot walks the
 * entries once with absolute reads, storing offsets relative to the slot start in parallel arrays
 * indexed by entry order, and maps each salvo index and gate id to its entry. The lookups resolve
 * an entry through that map; the extract methods decode a pair from a buffer whose index 0 is the
 * entry's data.
 */
package fr.m2m.hal.access.frame.v6;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IMaxSlotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MaxSlotCharacterizerV6 extends ACharacterizer implements IMaxSlotCharacteristics {

	private static final int SALVO_MAX_COUNT = 16;

	
	/**
	 * One map per salvo index, 0 to 15; a salvo index outside that range makes characterizeMaxSlot
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private final Map<Integer, Integer>[] cscanIndexMap = new Map[SALVO_MAX_COUNT];
	private int[] maxCount;
	private int[] maxAddress;
	private int[] maxSize;
	private int[] maxDataAddress;
	private int[] maxDataSize;

	public static IMaxSlotCharacteristics characterizeMaxSlot(ByteBuffer buffer) {
		MaxSlotCharacterizerV6 ch = new MaxSlotCharacterizerV6();

		int rp = buffer.position();
		int slotAddress = rp;

		int maxCount = buffer.getInt(rp);
		rp += 4;

		// Every salvo starts with the shared immutable empty map, so getGateIds on an unused salvo
		// returns an empty set.
		Arrays.fill(ch.cscanIndexMap, Collections.<Integer, Integer> emptyMap());
		ch.maxCount = new int[maxCount];
		ch.maxAddress = new int[maxCount];
		ch.maxSize = new int[maxCount];
		ch.maxDataAddress = new int[maxCount];
		ch.maxDataSize = new int[maxCount];
		for (int i = 0; i < maxCount; i++) {
			int salvoAddress = rp;

			short nbe = buffer.getShort(rp);
			rp += 2;
			short sn = buffer.getShort(rp);
			rp += 2;
			short gn = buffer.getShort(rp);
			rp += 2;
			// The empty check spots the shared placeholder, which would reject put, and swaps in a
			// HashMap once, since after the first put the map is no longer empty. A repeated salvo
			// and gate pair keeps the later entry.
			if (ch.cscanIndexMap[sn].isEmpty()) {
				ch.cscanIndexMap[sn] = new HashMap<Integer, Integer>();
			}
			ch.cscanIndexMap[sn].put((int) gn, i);
			ch.maxCount[i] = nbe;
			ch.maxDataAddress[i] = rp - slotAddress;
			// Each value is an amplitude and a sample index, two shorts: three values give 12 data
			// bytes and, with the 6-byte entry header, a max size of 18.
			ch.maxDataSize[i] = 2 /* short */* 2 /* short(s) per amplitude */* nbe;
			rp += ch.maxDataSize[i];
			ch.maxAddress[i] = salvoAddress - slotAddress;
			ch.maxSize[i] = rp - salvoAddress;
		}

		return ch;
	}

	@Override
	public boolean isEmpty() {
		// Reports content even when the entry count is 0.
		return false;
	}

	@Override
	public Set<Integer> getGateIds(int maxSalvoIndex) {
		return cscanIndexMap[maxSalvoIndex].keySet();
	}

	@Override
	public int getMaxCount(int maxSalvoIndex, int gateId) {
		// An unmapped gate id unboxes null and throws NullPointerException; the other lookups
		// behave the same.
		int maxIndex = cscanIndexMap[maxSalvoIndex].get(gateId);
		return maxCount[maxIndex];
	}

	@Override
	public int getMaxAddress(int maxSalvoIndex, int gateId) {
		int maxIndex = cscanIndexMap[maxSalvoIndex].get(gateId);
		return maxAddress[maxIndex];
	}

	@Override
	public int getMaxSize(int maxSalvoIndex, int gateId) {
		int maxIndex = cscanIndexMap[maxSalvoIndex].get(gateId);
		return maxSize[maxIndex];
	}

	@Override
	public int getMaxDataAddress(int maxSalvoIndex, int gateId) {
		int maxIndex = cscanIndexMap[maxSalvoIndex].get(gateId);
		return maxDataAddress[maxIndex];
	}

	@Override
	public int getMaxDataSize(int maxSalvoIndex, int gateId) {
		int maxIndex = cscanIndexMap[maxSalvoIndex].get(gateId);
		return maxDataSize[maxIndex];
	}

	@Override
	public float extractMaxValue(int maxSalvoIndex, int gateId, ByteBuffer buffer, int index) {
		// Pair i starts at byte 4*i: the signed amplitude at 4*i and the sample index at 4*i+2, so
		// index 2 reads bytes 8 and 10.
		float amplitude = buffer.getShort(2 /* shorts per Amplitude-Index Pair */* index * 2);
		return amplitude;
	}

	@Override
	public int extractMaxSampleIndex(int maxSalvoIndex, int gateId, ByteBuffer buffer, int index) {
		int sampleIndex = buffer.getShort((2 * index + 1) * 2) & 0x0000ffff;
		return sampleIndex;
	}

	@Override
	public boolean extractMaxValidity(int maxSalvoIndex, int gateId, ByteBuffer buffer, int index) {
		int sampleIndex = extractMaxSampleIndex(maxSalvoIndex, gateId, buffer, index);
		// 65535 means not detected and 65534 synchro loss; the sample index is read unsigned so
		// these compare directly.
		return (sampleIndex != 65535) && (sampleIndex != 65534);
	}

	@Override
	public boolean extractMaxNotDetected(int maxSalvoIndex, int gateId, ByteBuffer buffer, int index) {
		int sampleIndex = extractMaxSampleIndex(maxSalvoIndex, gateId, buffer, index);
		return sampleIndex == 65535;
	}

	@Override
	public boolean extractMaxSynchroLoss(int maxSalvoIndex, int gateId, ByteBuffer buffer, int index) {
		int sampleIndex = extractMaxSampleIndex(maxSalvoIndex, gateId, buffer, index);
		return sampleIndex == 65534;
	}

}
