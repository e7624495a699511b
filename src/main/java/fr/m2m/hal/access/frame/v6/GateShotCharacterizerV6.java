/*
 * Parses the layout of one gate-type shot from a ByteBuffer into byte offsets and sizes relative
 * to the shot start, then answers lookups by gate id and decodes values from sub-buffers.
 * characterizeShot walks the shot once with absolute reads from the buffer's position, leaving the
 * position untouched, and fills three id-to-slot maps and parallel arrays. The offset getters
 * index those arrays through the maps. The extract methods read at fixed offsets from index 0, so
 * each expects a buffer whose index 0 is the start of the matching gate data or saturation block.
 * Only compression factor 1 is handled.
 */
package fr.m2m.hal.access.frame.v6;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class GateShotCharacterizerV6 extends ACharacterizer implements IGateShotCharacteristics {

	/**
	 * Taken from the first short of the shot and sign-extended, unlike the sample count.
	 */
	private int shotIndex;
	private int shotSize;
	
	/**
	 * Gate id to its position in gate order; for a repeated id only the first occurrence is
	 * recorded, so length and synchro describe the first one.
	 */
	private HashMap<Integer, Integer> gateIndexMap;
	/**
	 * Gate id to a slot in the peak arrays, counted over peak gates only; a repeated id is
	 * remapped to the later slot.
	 */
	private HashMap<Integer, Integer> peakGateIndexMap;
	private HashMap<Integer, Integer> signalGateIndexMap;
	
	private int sampleCount;
	
	private int channelSaturationDataAddress;
	private int channelSaturationDataSize;
	
	private int sampleSaturationDataAddress;
	private int sampleSaturationDataSize;
	
	/**
	 * Arrays are sized for gateCount, so the peak and signal arrays keep trailing slots no gate
	 * filled, left at Integer.MIN_VALUE.
	 */
	private int[] length;
	private int[] synchro;
	private int[] peakGateAddress;
	private int[] peakGateSize;
	private int[] signalGateAddress;
	private int[] signalGateSize;
	
	public static IShotCharacteristics characterizeShot(ByteBuffer buffer, boolean hasSaturationData) {
		GateShotCharacterizerV6 ch = new GateShotCharacterizerV6();
		int rp = buffer.position();
		int shotAddress = rp;
		
		// The shot header is six shorts: index, sample count, a field that must be 0, two skipped
		// shorts, then the gate count.
		ch.shotIndex = buffer.getShort(rp);
		rp += 2;
		// Masking reads the count as unsigned, so 0xFFFF gives 65535 rather than -1.
		ch.sampleCount = buffer.getShort(rp) & 0x0000ffff; //sample count
		rp += 2;
		short version = buffer.getShort(rp);
		rp += 2;
		// This third short is the shot type ShotCharacterizerV6 dispatched on; only 0, the gate
		// type, is accepted.
		if (version != 0) {
			throw new IllegalStateException();
		}
		buffer.getShort(rp);
		rp += 2;
		
		buffer.getShort(rp);
		rp += 2;
		short gateCount = buffer.getShort(rp);
		rp += 2;
		
		// gateCount is a signed short; a negative value makes these allocations throw.
		ch.gateIndexMap = new HashMap<Integer, Integer>(gateCount);
		ch.peakGateIndexMap = new HashMap<Integer, Integer>(gateCount);
		ch.signalGateIndexMap = new HashMap<Integer, Integer>(gateCount);
		ch.length = new int[gateCount];
		// Integer.MIN_VALUE marks slots that no gate fills.
		Arrays.fill(ch.length, Integer.MIN_VALUE);
		ch.synchro= new int[gateCount];
		ch.peakGateAddress = new int[gateCount];
		Arrays.fill(ch.peakGateAddress, Integer.MIN_VALUE);
		ch.peakGateSize = new int[gateCount];
		Arrays.fill(ch.peakGateSize, Integer.MIN_VALUE);
		ch.signalGateAddress = new int[gateCount];
		Arrays.fill(ch.signalGateAddress, Integer.MIN_VALUE);
		ch.signalGateSize = new int[gateCount];
		Arrays.fill(ch.signalGateSize, Integer.MIN_VALUE);
		
		int peakGateIndex = 0;
		int signalGateIndex = 0;
		
		for (int gateIndex = 0; gateIndex < gateCount; gateIndex++) {
			// Each gate opens with an 8-byte header of four shorts: skipped, id, type, synchro
			// flag.
			int gateAddress = rp;
			
			buffer.getShort(rp);
			rp += 2;
			short gateId = buffer.getShort(rp);
			rp += 2;
			short gateType = buffer.getShort(rp);
			rp += 2;
			short sync = buffer.getShort(rp);
			rp += 2;
			// the gate length lies inside the gate data, after its first short
			int gateLength = buffer.getShort(rp + 2) & 0x0000ffff;
			
			if (!ch.gateIndexMap.containsKey((int) gateId)) {
				ch.gateIndexMap.put((int) gateId, gateIndex);
				ch.length[gateIndex] = gateLength;
				ch.synchro[gateIndex] = sync;
			}
			// Type 0 is a peak gate with 8 data bytes, 16 bytes in all; any other type is handled
			// as a signal gate.
			if (gateType == 0) {
				// peak gate
				rp += 8;
				ch.peakGateIndexMap.put((int) gateId, peakGateIndex);
				// Stored relative to shotAddress, not as absolute buffer indexes.
				ch.peakGateAddress[peakGateIndex] = gateAddress - shotAddress;
				ch.peakGateSize[peakGateIndex] = rp - gateAddress;
				peakGateIndex++;
			} else {
				// Signal data is three shorts plus one short per sample: a gate length of 100 adds
				// 206 bytes, giving a signal gate size of 214.
				rp += (3 + gateLength) * 2;
				ch.signalGateIndexMap.put((int) gateId, signalGateIndex);
				ch.signalGateAddress[signalGateIndex] = gateAddress - shotAddress;
				ch.signalGateSize[signalGateIndex] = rp - gateAddress;
				signalGateIndex++;
			}
		}
		// Without saturation data the saturation addresses and sizes stay 0, which
		// hasChannelSaturationData reports as false.
		if (hasSaturationData) {
			// channel saturation data
			ch.channelSaturationDataAddress = rp - shotAddress;
			// Eight bytes give one bit per channel, matching the 64 channels getChannelCount
			// reports.
			ch.channelSaturationDataSize = 8;
			rp += ch.channelSaturationDataSize;
			
			// sample saturation data
			ch.sampleSaturationDataAddress = rp - shotAddress;
			// One bit per sample rounded up to whole shorts: 100 samples give 6 full shorts plus
			// one partial, 14 bytes; 0 samples give 0 bytes.
			ch.sampleSaturationDataSize = 2 * (ch.sampleCount / 16 + ((ch.sampleCount % 16 == 0) ? 0 : 1));
			rp += ch.sampleSaturationDataSize;
		}
		
		// Covers the header, every gate and any saturation blocks walked above.
		ch.shotSize = rp - shotAddress;
		
		return ch;
	}

	/**
	 * Instances are built only through characterizeShot.
	 */
	private GateShotCharacterizerV6() {}

	@Override
	public int getShotIndex() {
		return shotIndex;
	}

	@Override
	public int getShotSize() {
		return shotSize;
	}

	@Override
	public int getSampleCount() {
		return sampleCount;
	}

	@Override
	public boolean hasGainInfo() {
		return false;
	}

	@Override
	public int getGainDataAddress() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getGainDataSize() {
		throw new UnsupportedOperationException();
	}

	@Override
	public EnumShotType getShotType() {
		return EnumShotType.GATE;
	}

	@Override
	public ITfmShotCharacteristics getTfmShotCharacteristics() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IAtfmShotCharacteristics getAtfmShotCharcteristics() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IGateShotCharacteristics getGateShotCharacteristics() {
		return this;
	}

	@Override
	public IFmcShotCharacteristics getFmcShotCharacteristics() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<Integer> getGateIds() {
		return Collections.unmodifiableSet(gateIndexMap.keySet());
	}

	@Override
	public Set<Integer> getPeakGateIds() {
		return Collections.unmodifiableSet(peakGateIndexMap.keySet());
	}

	@Override
	public Set<Integer> getSignalGateIds() {
		return Collections.unmodifiableSet(signalGateIndexMap.keySet());
	}

	@Override
	public SortedSet<Integer> getGateCompressionFactors(int gateId) {
		// Each call returns a new mutable set holding only 1, the one factor the other methods
		// accept.
		return new TreeSet<Integer>(Collections.singleton(1));
	}

	@Override
	public int getGateLength(int gateId) {
		// An unknown id makes get return null, and unboxing it throws NullPointerException; the
		// other id lookups behave the same.
		int gateIndex = gateIndexMap.get(gateId);
		return length[gateIndex];
	}

	@Override
	public int getCompressedGateLength(int gateId, int compressionFactor) {
		if (compressionFactor == 1) {
			return getGateLength(gateId);
		} else {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public boolean isGateSynchronized(int gateId) {
		int gateIndex = gateIndexMap.get(gateId);
		// Any non-zero synchro short counts as synchronized.
		return synchro[gateIndex] != 0;
	}

	@Override
	public int getPeakGateAddress(int gateId) {
		int peakGateIndex = peakGateIndexMap.get(gateId);
		return peakGateAddress[peakGateIndex];
	}

	@Override
	public int getPeakGateSize(int gateId) {
		int peakGateIndex = peakGateIndexMap.get(gateId);
		return peakGateSize[peakGateIndex];
	}

	@Override
	public int getPeakGateDataAddress(int gateId) {
		// Peak data follows the 8-byte gate header.
		return getPeakGateAddress(gateId) + 8;
	}

	@Override
	public int getPeakGateDataSize(int gateId) {
		return 8;
	}

	@Override
	public int getSignalGateAddress(int gateId, int compressionFactor) {
		if (compressionFactor == 1) {
			int signalGateIndex = signalGateIndexMap.get(gateId);
			return signalGateAddress[signalGateIndex];
		} else {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public int getSignalGateSize(int gateId, int compressionFactor) {
		if (compressionFactor == 1) {
			int signalGateIndex = signalGateIndexMap.get(gateId);
			return signalGateSize[signalGateIndex];
		} else {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public int getSignalGateDataAddress(int gateId, int compressionFactor) {
		return getSignalGateAddress(gateId, compressionFactor) + 8;
	}

	@Override
	public int getSignalGateDataSize(int gateId, int compressionFactor) {
		// Recomputed from the gate length instead of stored: length 100 gives 206, the signal gate
		// size minus its 8-byte header.
		return 2 * (3 + getCompressedGateLength(gateId, compressionFactor));
	}

	@Override
	public boolean hasChannelSaturationData() {
		return channelSaturationDataSize != 0;
	}

	@Override
	public int getChannelSaturationDataAddress() {
		return channelSaturationDataAddress;
	}

	@Override
	public int getChannelSaturationDataSize() {
		return channelSaturationDataSize;
	}

	@Override
	public boolean hasSampleSaturationData() {
		return channelSaturationDataSize != 0;
	}

	@Override
	public int getSampleSaturationDataAddress() {
		return sampleSaturationDataAddress;
	}

	@Override
	public int getSampleSaturationDataSize() {
		return sampleSaturationDataSize;
	}
	
	@Override
	public boolean hasShotStatistics() {
		return false;
	}

	@Override
	public int getShotStatisticsDataAddress() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getShotStatisticsDataSize() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getChannelCount(int gateId) {
		return 64;
	}

	@Override
	public float extractGainAna(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractGainNum1(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractGainNum2(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int extractSignalGateStart(int gateId, int compressionFactor, ByteBuffer buffer) {
		// Index 0 of the buffer must be the start of the gate data; the first short is read
		// unsigned.
		int start = buffer.getShort(0) & 0x0000ffff;
		return start;
	}

	@Override
	public float extractSignalValue(int gateId, int compressionFactor, ByteBuffer buffer, int index) {
		// Samples follow three header shorts: index 0 is at byte 6, index 4 at byte 14. The value
		// is signed.
		float signal = buffer.getShort((3 + index) * 2);
		return signal;
	}
	
	@Override
	public int extractPeakGateStart(int gateId, ByteBuffer buffer) {
		int peakStart = buffer.getShort(0) & 0x0000ffff;
		return peakStart;
	}

	@Override
	public float extractPeakValue(int gateId, ByteBuffer buffer) {
		// Peak data holds the start at byte 0, the sample index at byte 4 and the signed amplitude
		// at byte 6.
		float amplitude = buffer.getShort(6);
		return amplitude;
	}

	@Override
	public int extractPeakSampleIndex(int gateId, ByteBuffer buffer) {
		// Read unsigned so the sentinels compare as 65535 and 65534.
		int sampleIndex = buffer.getShort(4) & 0x0000ffff;
		return sampleIndex;
	}

	@Override
	public boolean extractPeakValidity(int gateId, ByteBuffer buffer) {
		int sampleIndex = extractPeakSampleIndex(gateId, buffer);
		// 65535 means no peak found and 65534 a synchro loss; any other index is a valid peak.
		return (sampleIndex != 65535) && (sampleIndex != 65534);
	}
	
	@Override
	public boolean extractPeakNotDetected(int gateId, ByteBuffer buffer) {
		int sampleIndex = extractPeakSampleIndex(gateId, buffer);
		return sampleIndex == 65535;
	}

	@Override
	public boolean extractPeakSynchroLoss(int gateId, ByteBuffer buffer) {
		int sampleIndex = extractPeakSampleIndex(gateId, buffer);
		return sampleIndex == 65534;
	}

	@Override
	public boolean extractChannelSaturation(int gateId, ByteBuffer buffer, int channelIndex) {
		int saturation;
		// Channels 0 to 31 sit in the first int, 32 to 63 in the second; channel 40 reads the int
		// at byte 4 and tests bit 8.
		if (channelIndex > 31) {
			saturation = buffer.getInt(4);
		} else {
			saturation = buffer.getInt(0);
		}
		int bitMask = 1 << channelIndex % 32;
		return (saturation & bitMask) == bitMask;
	}

	@Override
	public boolean extractSampleSaturation(int gateId, ByteBuffer buffer, int sampleIndex) {
		// Sample 37 reads the short at byte 4 and tests bit 5; sign extension of the short leaves
		// the masked bit unchanged.
		int saturation = buffer.getShort(sampleIndex / 16 * 2);
		int bitMask = 1 << sampleIndex % 16;
		return (saturation & bitMask) == bitMask;
	}

	@Override
	public float extractShotDuration(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean extractShotHVStatus(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}	
}
