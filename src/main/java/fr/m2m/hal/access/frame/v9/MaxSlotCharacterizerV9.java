package fr.m2m.hal.access.frame.v9;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IMaxSlotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Characterizes a v9 MAX slot: an int entry count, then per entry three shorts (sample count,
 * CSCAN index, gate id) followed by that many pairs of shorts (value, sample index). All stored
 * addresses are relative to the slot start.
 */
public class MaxSlotCharacterizerV9 extends ACharacterizer implements IMaxSlotCharacteristics {
	
	private static final int SHORT_SIZE = 2;
	private static final int INT_SIZE = 4;
	
	private static final int SALVO_MAX_COUNT = 8;
	
	/**
	 * One map per CSCAN index 0..7, from gate id to entry index; a later entry with the same CSCAN
	 * index and gate id replaces the earlier one.
	 */
	private final Map<Integer,Integer>[] cscanIndexMap = new Map[SALVO_MAX_COUNT];
	private int[] maxCount, maxAddress, maxSize, maxDataAddress, maxDataSize;
	
	
	public static IMaxSlotCharacteristics characterizeMaxSlot(final ByteBuffer frameBuffer) {
		
		// Builds a new characterizer
		final MaxSlotCharacterizerV9 characterizer = new MaxSlotCharacterizerV9();
		// Address (relative to the frame buffer) of the beginning of the MAX slot
		int slotAddress = frameBuffer.position();
		// Absolute gets are used throughout, so the buffer position stays on the slot start.
		int address = slotAddress;
		
		// Extracts the number of max indices available in the frame
		final int countMax = frameBuffer.getInt(address);
		address += INT_SIZE;
		// Each max index holds at least its count, CSCAN index and gate id
		if(countMax < 0 || countMax > (frameBuffer.limit() - address) / (3 * SHORT_SIZE)) {
			// With limit 100 and the count at 0, entries start at 4 and at most (100 - 4) / 6 = 16
			// entry headers fit.
			throw new IndexOutOfBoundsException("Invalid max count: " + countMax);
		}
		
		// Initializes the CSCAN index map
		Arrays.fill(characterizer.cscanIndexMap, Collections.emptyMap());
		
		// Initialzies the characteristic arrays
		characterizer.maxCount = new int[countMax];
		characterizer.maxAddress = new int[countMax];
		characterizer.maxSize = new int[countMax];
		characterizer.maxDataAddress = new int[countMax];
		characterizer.maxDataSize = new int[countMax];
		
		// Performs the characterization for all available max indices in the frame
		for(int maxIndex=0; maxIndex < countMax; ++maxIndex) {
			
			// Extracts the sample max count (2 bytes)
			int offset = 0;
			final int maxCount = frameBuffer.getShort(address + offset);
			offset += SHORT_SIZE;
			// Extracts the CSCAN max index (2 bytes)
			final int cscanIndex = frameBuffer.getShort(address + offset);
			offset += SHORT_SIZE;
			// Extracts the gate id (2 bytes)
			final int gateId = frameBuffer.getShort(address + offset);
			offset += SHORT_SIZE;
			
			// Guards the array lookup below; one bad index aborts the whole slot.
			if(cscanIndex < 0 || cscanIndex >= SALVO_MAX_COUNT) {
				throw new IndexOutOfBoundsException("Invalid CSCAN index: " + cscanIndex);
			}
			
			// Replaces the shared empty map with a modifiable one on first use
			if(characterizer.cscanIndexMap[cscanIndex].isEmpty()) {
				characterizer.cscanIndexMap[cscanIndex] = new HashMap<>();
			}
			characterizer.cscanIndexMap[cscanIndex].put(gateId, maxIndex);
			
			// Stores the max count
			characterizer.maxCount[maxIndex] = maxCount;
			
			// Stores the data address:
			characterizer.maxDataAddress[maxIndex] = address + offset - slotAddress;
			// Each sample is a value short plus an index short: a count of 3 gives 12 bytes.
			characterizer.maxDataSize[maxIndex] = 2 * SHORT_SIZE * maxCount;
			// Increments the address accordingly with the current max size
			offset += characterizer.maxDataSize[maxIndex];
			
			// Stores the max address
			characterizer.maxAddress[maxIndex] = address			 - slotAddress;
			// Header plus data: 6 + 12 = 18 bytes for a count of 3.
			characterizer.maxSize[maxIndex] = address + offset - address;
			
			// The next entry starts right after this one's data.
			address += offset;
		}
		
		return characterizer;
	}

	/**
	 * Always false, even when the entry count is zero.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}
	
	@Override
	public Set<Integer> getGateIds(int cscanIndex) {
		// Returns an empty set for a CSCAN index with no entry; an index outside 0..7 throws
		// ArrayIndexOutOfBoundsException.
		return cscanIndexMap[cscanIndex].keySet();
	}
	
	@Override
	public int getMaxCount(int cscanIndex, int gateId) {
		// Unboxing throws NullPointerException when the gate id has no entry for this CSCAN index.
		final int maxIndex = cscanIndexMap[cscanIndex].get(gateId);
		return maxCount[maxIndex];
	}
	
	@Override
	public int getMaxAddress(int cscanIndex, int gateId) {
		final int maxIndex = cscanIndexMap[cscanIndex].get(gateId);
		return maxAddress[maxIndex];
	}
	
	@Override
	public int getMaxSize(int cscanIndex, int gateId) {
		final int maxIndex = cscanIndexMap[cscanIndex].get(gateId);
		return maxSize[maxIndex];
	}
	
	@Override
	public int getMaxDataAddress(int cscanIndex, int gateId) {
		final int maxIndex = cscanIndexMap[cscanIndex].get(gateId);
		return maxDataAddress[maxIndex];
	}
	
	@Override
	public int getMaxDataSize(int cscanIndex, int gateId) {
		final int maxIndex = cscanIndexMap[cscanIndex].get(gateId);
		return maxDataSize[maxIndex];
	}
	
	
	
	@Override
	public float extractMaxValue(int cscanIndex, int gateId, ByteBuffer frameBuffer, int maxIndex) {
		// Extracts the max value in the acquisition order
		// Address pointing to the max array stored in the frame
		final int maxValueAddress = 2 * maxIndex * SHORT_SIZE;
		// Extracts the max in the acquisition order
		// The value is read as signed
		final int maxValue = frameBuffer.getShort(maxValueAddress);
		// Returns the extracted value
		return maxValue;
	}
	
	@Override
	public int extractMaxSampleIndex(int cscanIndex, int gateId, ByteBuffer frameBuffer, int maxIndex) {
		// Extracts the max index in the acquisition order
		// Address pointing to the max array stored in the frame
		final int maxIndexAddress = (2 * maxIndex + 1) * SHORT_SIZE;
		// Extracts the max index in the acquisition order
		final int maxIndexValue = frameBuffer.getShort(maxIndexAddress);
		// Converts the value to the unsigned representation
		final int unsignedMaxIndexValue = maxIndexValue & 0xFFFF;
		// Returns the unsigned index value
		return unsignedMaxIndexValue;
	}
	
	@Override
	public boolean extractMaxValidity(int cscanIndex, int gateId, ByteBuffer frameBuffer, int maxIndex) {
		// Extracts the sample index value
		final int maxSampleIndex = extractMaxSampleIndex(cscanIndex, gateId, frameBuffer, maxIndex);
		// Checks that the maximum is valid
		final boolean valid = (maxSampleIndex != 0xFFFF && maxSampleIndex != 0xFFFE);
		return valid;
	}
	
	@Override
	public boolean extractMaxNotDetected(int cscanIndex, int gateId, ByteBuffer frameBuffer, int maxIndex) {
		// Extracts the sample index value
		final int maxSampleIndex = extractMaxSampleIndex(cscanIndex, gateId, frameBuffer, maxIndex);
		// Checks whether the maximum was not detected
		final boolean notDetected = (maxSampleIndex == 0xFFFF);
		return notDetected;
	}
	
	@Override
	public boolean extractMaxSynchroLoss(int cscanIndex, int gateId, ByteBuffer frameBuffer, int maxIndex) {
		// Extracts the sample index value
		final int maxSampleIndex = extractMaxSampleIndex(cscanIndex, gateId, frameBuffer, maxIndex);
		// Checks whether the maximum has a synchro loss
		final boolean synchroLoss = (maxSampleIndex == 0xFFFE);
		return synchroLoss;
	}

}
