/*
 * Parses a max slot, starting at the buffer's position: an int count of C-scan entries, each being
 * three shorts (max count, scan channel, gate id) followed by max-count pairs of 2-byte values.
 * For each entry, parallel arrays record the entry and data offsets and sizes relative to the slot
 * start, and cscanIndexMap maps (channel, gate id) to the entry index. The extract methods read a
 * pair from a buffer whose index 0 is the entry's data.
 */
package fr.m2m.hal.access.frame.v10;

import fr.cea.impact.core.MapKey2;
import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IMaxSlotCharacteristics;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MaxSlotCharacterizerV10 extends ACharacterizer implements IMaxSlotCharacteristics {

	private Map<MapKey2<Integer, Integer>, Integer> cscanIndexMap;
	private int[] maxCount;
	private int[] maxAddress;
	private int[] maxSize;
	private int[] maxDataAddress;
	private int[] maxDataSize;

	public static IMaxSlotCharacteristics characterizeMaxSlot(ByteBuffer buffer_){
		
		MaxSlotCharacterizerV10 ret = new MaxSlotCharacterizerV10();

		// Entete
		int offSet = buffer_.position();
		int offSet0 = buffer_.position();

		int cScanCount = buffer_.getInt(offSet);
		offSet += 4;
		// Each C-scan entry holds at least its 3 short header fields
		if (cScanCount < 0 || cScanCount > (buffer_.limit() - offSet) / 6){
			throw new IllegalStateException();
		}
		ret.cscanIndexMap = new HashMap<MapKey2<Integer,Integer>, Integer>(cScanCount);
		
		ret.maxCount = new int[cScanCount];
		ret.maxAddress = new int[cScanCount];
		ret.maxSize = new int[cScanCount];
		ret.maxDataAddress = new int[cScanCount];
		ret.maxDataSize = new int[cScanCount];
		
		for (int t = 0; t < cScanCount; t++){

			int baseAddress = offSet;

			// Max count
			int count = buffer_.getShort(offSet) & 0xffff;
			offSet += 2;
			// Scan channel
			int scanChannel = buffer_.getShort(offSet);
			offSet += 2;
			// Gate ID
			int gateId = buffer_.getShort(offSet);
			offSet += 2;
			MapKey2<Integer, Integer> key = new MapKey2<Integer, Integer>(scanChannel, gateId);
			// A repeated (channel, gate id) pair makes the map point at the later entry.
			ret.cscanIndexMap.put(key, t);
			ret.maxCount[t] = count;
			
			ret.maxDataAddress[t] = offSet - offSet0;

			// Each max is a 2-byte value plus a 2-byte sample index, so a count of 3 gives 12
			// bytes.
			ret.maxDataSize[t] = count * 2 /* 2 valeurs */* 2/* octets*/;
			if (ret.maxDataSize[t] > buffer_.limit() - offSet){
				throw new IllegalStateException();
			}
			offSet += ret.maxDataSize[t];
			
			// maxSize includes the 6-byte entry header, while maxDataSize covers only the pairs.
			ret.maxAddress[t] = baseAddress - offSet0;
			ret.maxSize[t] = offSet - baseAddress;
		}

		return ret;
	}

	@Override
	public boolean isEmpty() {
		// This characterizer always reports a non-empty slot.
		return false;
	}

	@Override
	public Set<Integer> getGateIds(int channel_) {
		return MapKey2.buildKey21Set(channel_, cscanIndexMap.keySet());
	}

	@Override
	public int getMaxCount(int channel_, int gateId_) {
		MapKey2<Integer, Integer> key = new MapKey2<Integer, Integer>(channel_, gateId_);
		// The pair must be present; an absent pair returns null and unboxing it throws
		// NullPointerException.
		int index = cscanIndexMap.get(key);
		return maxCount[index];
	}

	@Override
	public int getMaxAddress(int channel_, int gateId_) {
		MapKey2<Integer, Integer> key = new MapKey2<Integer, Integer>(channel_, gateId_);
		int index = cscanIndexMap.get(key);
		return maxAddress[index];
	}

	@Override
	public int getMaxSize(int channel_, int gateId_) {
		MapKey2<Integer, Integer> key = new MapKey2<Integer, Integer>(channel_, gateId_);
		int index = cscanIndexMap.get(key);
		return maxSize[index];
	}

	@Override
	public int getMaxDataAddress(int channel_, int gateId_) {
		MapKey2<Integer, Integer> key = new MapKey2<Integer, Integer>(channel_, gateId_);
		int index = cscanIndexMap.get(key);
		return maxDataAddress[index];
	}

	@Override
	public int getMaxDataSize(int channel_, int gateId_) {
		MapKey2<Integer, Integer> key = new MapKey2<Integer, Integer>(channel_, gateId_);
		int index = cscanIndexMap.get(key);
		return maxDataSize[index];
	}

	@Override
	public float extractMaxValue(int channel_, int gateId_, ByteBuffer buffer_, int index_) {
		// Pair index_ has its value at byte 4*index_ and its sample index 2 bytes later: index 2
		// reads bytes 8 and 10. Channel and gate id are not used.
		return ((float)buffer_.getShort(2 * index_ * 2));
	}

	@Override
	public int extractMaxSampleIndex(int channel_, int gateId_, ByteBuffer buffer_, int index_) {
		return buffer_.getShort((2 * index_ + 1) * 2) & 0xffff;
	}

	@Override
	public boolean extractMaxValidity(int channel_, int gateId_, ByteBuffer buffer_, int index_) {
		int idx = extractMaxSampleIndex(channel_, gateId_, buffer_, index_);
		// A sample index of 0xffff marks not detected and 0xfffe marks a synchro loss; the
		// unsigned mask lets these compare as written, and both make the max invalid.
		return (idx != 0xffff && idx != 0xfffe);
	}

	@Override
	public boolean extractMaxNotDetected(int channel_, int gateId_, ByteBuffer buffer_, int index_) {
		return (extractMaxSampleIndex(channel_, gateId_, buffer_, index_) == 0xffff);
	}

	@Override
	public boolean extractMaxSynchroLoss(int channel_, int gateId_, ByteBuffer buffer_, int index_) {
		return (extractMaxSampleIndex(channel_, gateId_, buffer_, index_) == 0xfffe);
	}

}
