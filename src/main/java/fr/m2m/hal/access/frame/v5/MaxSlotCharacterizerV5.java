/*
 * Indexes a max data slot, which holds a count followed by sub-slots, each with a point count,
 * shot index, gate id and pairs of shorts. characterizeMaxSlot walks them once, filling parallel
 * arrays and mapping each shot and gate pair to its entry number. The getters look up that pair,
 * and the extract methods read single points by offset.
 */
package fr.m2m.hal.access.frame.v5;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IMaxSlotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Representation of Max data slot.
 */
public class MaxSlotCharacterizerV5 extends ACharacterizer implements IMaxSlotCharacteristics {

    private static final int SALVO_MAX_COUNT = 16;
    /**
     * Holds one map per shot index 0 to 15, from gate id to entry position; every element starts
     * as the shared immutable empty map.
     */
    private final Map<Integer, Integer>[] cscanIndexMap;
    private int[] maxCount;
    private int[] maxAddress;
    private int[] maxSize;
    private int[] maxDataAddress;
    private int[] maxDataSize;

    {
	// Prepare Map
	cscanIndexMap = new Map[SALVO_MAX_COUNT];
    }

    public static IMaxSlotCharacteristics characterizeMaxSlot(ByteBuffer buffer) {
	MaxSlotCharacterizerV5 characterizer = new MaxSlotCharacterizerV5();

	int bufferAddress = buffer.position();
	int startAddress = bufferAddress;

	int maxCount = buffer.getInt(bufferAddress);
	bufferAddress += 4;
	// Each sub-slot needs at least its 6-byte header. With limit 100 and position 0, 96 bytes
	// remain, so at most 16 entries are accepted.
	if (maxCount < 0 || maxCount > (buffer.limit() - bufferAddress) / 6) {
	    throw new IllegalStateException();
	}

	// Prepare arrays
	Arrays.fill(characterizer.cscanIndexMap, Collections.<Integer, Integer>emptyMap());
	characterizer.maxCount = new int[maxCount];
	characterizer.maxAddress = new int[maxCount];
	characterizer.maxSize = new int[maxCount];
	characterizer.maxDataAddress = new int[maxCount];
	characterizer.maxDataSize = new int[maxCount];

	for (int i = 0 ; i < maxCount ; i++) {
	    int subSlotStartAddress = bufferAddress;
	    // Main subslot header
	    int pointCount = buffer.getShort(bufferAddress);
	    bufferAddress += 2;
	    short shotIndex = buffer.getShort(bufferAddress);
	    bufferAddress += 2;
	    if (shotIndex < 0 || shotIndex >= SALVO_MAX_COUNT) {
	        throw new IllegalStateException();
	    }
	    short gateId = buffer.getShort(bufferAddress);
	    bufferAddress += 2;

	    // Update info
            if (characterizer.cscanIndexMap[shotIndex].isEmpty()) {
                characterizer.cscanIndexMap[shotIndex] = new HashMap<Integer, Integer>();
            }
	    // A repeated gate id within one shot overwrites the mapping, so lookups reach only the
	    // last such entry.
	    characterizer.cscanIndexMap[shotIndex].put((int)gateId, i);
	    characterizer.maxCount[i] = pointCount;
	    // Offsets are relative to the slot start. A first sub-slot at 4 with 3 points gives data
	    // address 10, data size 12 and sub-slot size 18, and the next sub-slot begins at 22.
	    characterizer.maxDataAddress[i] = bufferAddress - startAddress;
	    characterizer.maxDataSize[i] = pointCount * 2 * 2;
	    bufferAddress += characterizer.maxDataSize[i];
	    characterizer.maxAddress[i] = subSlotStartAddress - startAddress;
	    characterizer.maxSize[i] = bufferAddress - subSlotStartAddress;
	}
	return characterizer;
    }

    @Override
    public boolean isEmpty() {
	return false;
    }

    @Override
    public Set<Integer> getGateIds(int shotIndex) {
        return this.cscanIndexMap[shotIndex].keySet();
    }

    @Override
    public int getMaxCount(int shotIndex, int gateId) {
        // For an unknown gate id, get returns null and unboxing throws NullPointerException; the
        // other getters behave the same way.
        int mapping = this.cscanIndexMap[shotIndex].get(gateId);
	return maxCount[mapping];
    }

    @Override
    public int getMaxAddress(int shotIndex, int gateId) {
        int mapping = this.cscanIndexMap[shotIndex].get(gateId);
	return maxAddress[mapping];
    }

    @Override
    public int getMaxSize(int shotIndex, int gateId) {
        int mapping = this.cscanIndexMap[shotIndex].get(gateId);
        return maxSize[mapping];
    }

    @Override
    public int getMaxDataAddress(int shotIndex, int gateId) {
        int mapping = this.cscanIndexMap[shotIndex].get(gateId);
	return maxDataAddress[mapping];
    }

    @Override
    public int getMaxDataSize(int shotIndex, int gateId) {
        int mapping = this.cscanIndexMap[shotIndex].get(gateId);
	return maxDataSize[mapping];
    }

    @Override
    public float extractMaxValue(int shotIndex, int gateId, ByteBuffer buffer, int pointIndex) {
	// Each point takes 4 bytes from index 0 of the given buffer: a signed value at 4i and an
	// unsigned sample index at 4i+2. The shot and gate arguments are not used.
	int address = 2 * pointIndex * 2;
	return buffer.getShort(address);
    }

    @Override
    public int extractMaxSampleIndex(int shotIndex, int gateId, ByteBuffer buffer, int pointIndex) {
	int address = (2 * pointIndex + 1) * 2;
	return buffer.getShort(address) & 0xFFFF;
    }

    @Override
    public boolean extractMaxValidity(int shotIndex, int gateId, ByteBuffer buffer, int pointIndex) {
	int index = extractMaxSampleIndex(shotIndex, gateId, buffer, pointIndex);
	// The two highest sample indexes mark invalid points: extractMaxNotDetected reports 65535 and
	// extractMaxSynchroLoss reports 65534.
	return index != 65535 && index != 65534;
    }

    @Override
    public boolean extractMaxNotDetected(int shotIndex, int gateId, ByteBuffer buffer, int pointIndex) {
	int index = extractMaxSampleIndex(shotIndex, gateId, buffer, pointIndex);
	return index == 65535;
    }

    @Override
    public boolean extractMaxSynchroLoss(int shotIndex, int gateId, ByteBuffer buffer, int pointIndex) {
	int index = extractMaxSampleIndex(shotIndex, gateId, buffer, pointIndex);
	return index == 65534;
    }

}
