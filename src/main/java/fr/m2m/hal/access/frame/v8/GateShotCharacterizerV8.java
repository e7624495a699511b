/*
 * Parses the layout of one gate-type shot from a frame buffer, then answers address, size and
 * value queries about it. characterizeShot walks the shot once from the buffer's current position.
 * For each gate it records the byte offset and size of the gate's header and data, relative to the
 * shot start, and it does the same for the optional saturation blocks that follow the gates. Gates
 * with compression factor zero are filed as peak gates; the others are signal gates keyed by id
 * and factor. The extract methods then decode values from a buffer whose index 0 is the relevant
 * data block.
 */
package fr.m2m.hal.access.frame.v8;

import fr.cea.impact.core.MapKey2;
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

public class GateShotCharacterizerV8 extends ACharacterizer implements
		IGateShotCharacteristics {

	
	private int shotIndex;
	private int shotSize;
	
	/**
	 * Maps each hardware gate id to the position of its first occurrence among all gates of the
	 * shot; that position indexes length and synchro.
	 */
	private HashMap<Integer, Integer> gateIndexMap;
	/**
	 * Maps a gate id to its slot in the peak arrays. Slots are filled densely in read order, so
	 * only the first peak-count entries differ from Integer.MIN_VALUE.
	 */
	private HashMap<Integer, Integer> peakGateIndexMap;
	/**
	 * Keys signal gates by gate id and compression factor, so one gate can appear several times
	 * with different factors.
	 */
	private HashMap<MapKey2<Integer, Integer>, Integer> signalGateIndexMap;
	

	private int sampleCount;
	private int channelSaturationDataAddress;
	private int channelSaturationDataSize;
	private int sampleSaturationDataAddress;
	private int sampleSaturationDataSize;
	
	
	private int[] length;
	private int[] compressedLength;
	private int[] synchro;
	private int[] peakGateAddress;
	private int[] peakGateSize;
	private int[] peakGateDataAddress;
	private int[] peakGateDataSize;
	private int[] signalGateAddress;
	private int[] signalGateSize;
	private int[] signalGateDataAddress;
	private int[] signalGateDataSize;
	
	/**
	 * Reads only with absolute gets, so the buffer position is left unchanged, and every stored
	 * address is a byte offset from that starting position. Throws IllegalStateException when the
	 * shot type is not zero, or when the gate count is negative or cannot fit in the remaining
	 * bytes.
	 */
	public static IShotCharacteristics characterizeShot(ByteBuffer buffer, boolean hasSaturationData) {
		GateShotCharacterizerV8 v = new GateShotCharacterizerV8();

		int offset = buffer.position();
		int shotOffset = offset;
		
		// The shot header is six shorts: index, unsigned sample count, type, two skipped words and
		// gate count.
		v.shotIndex  = buffer.getShort(offset); offset += 2;
		// Masking makes the count unsigned, so 0xFFFF reads as 65535 rather than -1.
		v.sampleCount = (int) buffer.getShort(offset) & 0xFFFF; offset += 2;
		int shotType = buffer.getShort(offset); offset += 2;
		if (shotType != 0) {
			throw new IllegalStateException();
		}
		buffer.getShort(offset); offset += 2;
		buffer.getShort(offset); offset += 2;
		int gateCount = buffer.getShort(offset); offset += 2;
		// each gate holds at least its 4-short header
		if (gateCount < 0 || gateCount > (buffer.limit() - offset) / 8) {
			throw new IllegalStateException();
		}
		v.gateIndexMap = new HashMap<Integer, Integer>(gateCount);
		v.peakGateIndexMap = new HashMap<Integer, Integer>(gateCount);
		v.signalGateIndexMap = new HashMap<MapKey2<Integer, Integer>, Integer>(gateCount);
		
		// Slots that the gate loop never fills keep Integer.MIN_VALUE.
		v.length = new int[gateCount];
		Arrays.fill(v.length, Integer.MIN_VALUE);
		v.compressedLength = new int[gateCount];
		Arrays.fill(v.compressedLength, gateCount);
		v.synchro = new int[gateCount];
		Arrays.fill(v.synchro, Integer.MIN_VALUE);
		v.peakGateAddress = new int[gateCount];
		Arrays.fill(v.peakGateAddress, Integer.MIN_VALUE);
		v.peakGateSize = new int[gateCount];
		Arrays.fill(v.peakGateSize, Integer.MIN_VALUE);
		v.peakGateDataAddress = new int[gateCount];
		Arrays.fill(v.peakGateDataAddress, Integer.MIN_VALUE);
		v.peakGateDataSize = new int[gateCount];
		Arrays.fill(v.peakGateDataSize, Integer.MIN_VALUE);
		v.signalGateAddress = new int[gateCount];
		Arrays.fill(v.signalGateAddress, Integer.MIN_VALUE);
		v.signalGateSize = new int[gateCount];
		Arrays.fill(v.signalGateSize, Integer.MIN_VALUE);
		v.signalGateDataAddress = new int[gateCount];
		Arrays.fill(v.signalGateDataAddress, Integer.MIN_VALUE);
		v.signalGateDataSize = new int[gateCount];
		Arrays.fill(v.signalGateDataSize, Integer.MIN_VALUE);
		
		int peakGateIndex = 0, signalGateIndex = 0;
		for (int gateIndex = 0; gateIndex < gateCount; gateIndex++) {
			// Each gate opens with a four-short header: an ignored word, hardware id, compression
			// factor and synchro word.
			int gateOffset = offset;
			buffer.getShort(offset); offset += 2;
			int hwGateId = (int) buffer.getShort(offset);
			offset += 2;
			int compressionFactor = (int) buffer.getShort(offset);
			offset += 2;
			int gateSynchro = (int) buffer.getShort(offset);
			offset += 2;
			// gate length in number of sampling points, read ahead without moving the offset
			int compressedLength = (int) buffer.getShort(offset + 2);
			
			// Only the first occurrence of a gate id sets length and synchro; later entries with
			// the same id, such as that gate at another factor, leave them unchanged.
			if (!v.gateIndexMap.containsKey(hwGateId)) {
				int index = gateIndex;
				v.gateIndexMap.put(hwGateId, index);
				// Factor 0 keeps the read length as it is; otherwise the length is expanded, e.g.
				// factor 4 and 50 compressed points give 200.
				v.length[index] = compressionFactor == 0 ? compressedLength : compressionFactor * compressedLength;
				v.synchro[index] = gateSynchro;
			}
			
			// Peak data is four shorts: start, length, peak sample index and peak value, matching
			// the offsets read by the extractPeak methods.
			if (compressionFactor == 0) {
				// A repeated peak gate id overwrites the map entry, so lookups return the last one
				// read.
				v.peakGateIndexMap.put(hwGateId, peakGateIndex);
				v.peakGateDataAddress[peakGateIndex] = offset - shotOffset;
				v.peakGateDataSize[peakGateIndex] = 8;
				offset += v.peakGateDataSize[peakGateIndex];
				v.peakGateAddress[peakGateIndex] = gateOffset - shotOffset;
				// Gate size covers the 8-byte header plus the 8 data bytes, so a peak gate is 16
				// bytes.
				v.peakGateSize[peakGateIndex] = offset - gateOffset;
				peakGateIndex ++;
			}
			else {
				v.signalGateIndexMap.put(new MapKey2<Integer, Integer>(hwGateId, compressionFactor), signalGateIndex);
				v.compressedLength[signalGateIndex] = compressedLength;
				v.signalGateDataAddress[signalGateIndex] = offset - shotOffset;
				// Signal data is three header shorts plus one short per compressed sample; 100
				// samples give (3+100)*2 = 206 bytes, and 214 for the whole gate.
				v.signalGateDataSize[signalGateIndex] = (3 + compressedLength) * 2;
				offset += v.signalGateDataSize[signalGateIndex];
				v.signalGateAddress[signalGateIndex] = gateOffset - shotOffset;
				v.signalGateSize[signalGateIndex] = offset - gateOffset;
				signalGateIndex ++;	
			}
		}

		// The saturation blocks follow the last gate; without them both sizes and addresses stay
		// at zero.
		if (hasSaturationData) {
			v.channelSaturationDataAddress = offset - shotOffset; 
			// Holds 64 channel bits in two ints, as read by extractChannelSaturation.
			v.channelSaturationDataSize  = 8;
			offset += v.channelSaturationDataSize;
			v.sampleSaturationDataAddress  = offset - shotOffset;
			// one bit per sample, packed into 16-bit words
			v.sampleSaturationDataSize  = ((v.sampleCount / 16) + (v.sampleCount % 16 == 0 ? 0 : 1)) * 2;
			offset += v.sampleSaturationDataSize;
		}
		
		// Total bytes from the shot start through the gates and any saturation blocks.
		v.shotSize = offset - shotOffset;
		return v;
	}

	/**
	 * Instances are only built through characterizeShot.
	 */
	private GateShotCharacterizerV8() {		
	}
	
	@Override
	public int getShotIndex() {
		return this.shotIndex;
	}

	@Override
	public int getShotSize() {
		return this.shotSize;
	}

	@Override
	public int getSampleCount() {
		return this.sampleCount;
	}

	/**
	 * No gain info is reported; the gain, statistics and non-gate accessors throw
	 * UnsupportedOperationException.
	 */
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
	public IShotCharacteristics.EnumShotType getShotType() {
		return IShotCharacteristics.EnumShotType.GATE;
	}

	@Override
	public IGateShotCharacteristics getGateShotCharacteristics() {
		// Returns this object, which itself implements the gate view.
		return this;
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
	public IFmcShotCharacteristics getFmcShotCharacteristics() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<Integer> getGateIds() {
		// Returns a read-only wrapper over the live key set.
		return Collections.unmodifiableSet(this.gateIndexMap.keySet());
	}

	@Override
	public Set<Integer> getPeakGateIds() {
		return Collections.unmodifiableSet(this.peakGateIndexMap.keySet());
	}

	@Override
	public Set<Integer> getSignalGateIds() {
		return Collections.unmodifiableSet(MapKey2.buildKey1Set(this.signalGateIndexMap.keySet()));
	}

	@Override
	public SortedSet<Integer> getGateCompressionFactors(int gateId) {
		// Copies into a new TreeSet, so the factors come back in ascending order.
		return new TreeSet<>(MapKey2.buildKey21Set(gateId, this.signalGateIndexMap.keySet()));
	}

	@Override
	public int getGateLength(int gateId) {
		// Unboxing the map result makes a gate id not found in the shot throw
		// NullPointerException; the same holds for every id-based getter below.
		int index = this.gateIndexMap.get(gateId);
		return this.length[index];
	}

	@Override
	public int getCompressedGateLength(int gateId, int compressionFactor) {
		int index = this.signalGateIndexMap.get(new MapKey2<Integer, Integer>(gateId, compressionFactor));
		return this.compressedLength[index];
	}

	@Override
	public boolean isGateSynchronized(int gateId) {
		int index = this.gateIndexMap.get(gateId);
		// Any nonzero synchro word counts as synchronized.
		return this.synchro[index] != 0;
	}

	@Override
	public int getPeakGateAddress(int gateId) {
		int index = this.peakGateIndexMap.get(gateId);
		return this.peakGateAddress[index];
	}

	@Override
	public int getPeakGateSize(int gateId) {
		int index = this.peakGateIndexMap.get(gateId);
		return this.peakGateSize[index];
	}

	@Override
	public int getPeakGateDataAddress(int gateId) {
		int index = this.peakGateIndexMap.get(gateId);
		return this.peakGateDataAddress[index];
	}

	@Override
	public int getPeakGateDataSize(int gateId) {
		int index = this.peakGateIndexMap.get(gateId);
		return this.peakGateDataSize[index];
	}

	@Override
	public int getSignalGateAddress(int gateId, int compressionFactor) {
		int index = this.signalGateIndexMap.get(new MapKey2<Integer, Integer>(gateId, compressionFactor));
		return this.signalGateAddress[index];
	}

	@Override
	public int getSignalGateSize(int gateId, int compressionFactor) {
		int index = this.signalGateIndexMap.get(new MapKey2<Integer, Integer>(gateId, compressionFactor));
		return this.signalGateSize[index];
	}

	@Override
	public int getSignalGateDataAddress(int gateId, int compressionFactor) {
		int index = this.signalGateIndexMap.get(new MapKey2<Integer, Integer>(gateId, compressionFactor));
		return this.signalGateDataAddress[index];
	}

	@Override
	public int getSignalGateDataSize(int gateId, int compressionFactor) {
		int index = this.signalGateIndexMap.get(new MapKey2<Integer, Integer>(gateId, compressionFactor));
		return this.signalGateDataSize[index];
	}

	@Override
	public boolean hasChannelSaturationData() {
		return channelSaturationDataSize != 0;
	}

	@Override
	public int getChannelSaturationDataAddress() {
		return this.channelSaturationDataAddress;
	}

	@Override
	public int getChannelSaturationDataSize() {
		return this.channelSaturationDataSize;
	}

	@Override
	public boolean hasSampleSaturationData() {
		return channelSaturationDataSize != 0;
	}

	@Override
	public int getSampleSaturationDataAddress() {
		return this.sampleSaturationDataAddress;
	}

	@Override
	public int getSampleSaturationDataSize() {
		return this.sampleSaturationDataSize;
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
		// Fixed at 64, the number of bits in the channel saturation block.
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
		// Reads at absolute index 0, so the buffer's first byte must be the start of the gate's
		// data block; every extract method below relies on the same rule.
		return (int) buffer.getShort(0) & 0xFFFF;
	}

	@Override
	public float extractSignalValue(int gateId, int compressionFactor, ByteBuffer buffer, int sample) {
		// Samples follow three header shorts, so sample n sits at byte (n+3)*2 (sample 0 at byte
		// 6); values are signed.
		return (float) buffer.getShort((sample + 3) * 2);
	}

	@Override
	public int extractPeakGateStart(int gateId, ByteBuffer buffer) {
		return (int) buffer.getShort(0) & 0xFFFF;
	}

	@Override
	public float extractPeakValue(int gateId, ByteBuffer buffer) {
		return (float) buffer.getShort(6);
	}

	@Override
	public int extractPeakSampleIndex(int gateId, ByteBuffer buffer) {
		return (int) buffer.getShort(4) & 0xFFFF;
	}

	@Override
	public boolean extractPeakValidity(int gateId, ByteBuffer buffer) {
		int sampleIndex = extractPeakSampleIndex(gateId, buffer);
		// 0xFFFF marks no peak found and 0xFFFE a synchro loss; any other index is valid.
		return (sampleIndex != 0xFFFF && sampleIndex != 0xFFFE);
	}

	@Override
	public boolean extractPeakNotDetected(int gateId, ByteBuffer buffer) {
		return (extractPeakSampleIndex(gateId, buffer) == 0xFFFF);
	}

	@Override
	public boolean extractPeakSynchroLoss(int gateId, ByteBuffer buffer) {
		return (extractPeakSampleIndex(gateId, buffer) == 0xFFFE);
	}

	@Override
	public boolean extractChannelSaturation(int gateId, ByteBuffer buffer, int channel) {
		// Channels 0 to 31 are in the first int and 32 to 63 in the second; channel 40 reads the
		// int at byte 4 and tests bit 8.
		int word = buffer.getInt((channel > 31 ? 4 : 0));
		int mask = 1 << (channel % 32);
		return ((word & mask) == mask);
	}

	@Override
	public boolean extractSampleSaturation(int gateId, ByteBuffer buffer, int sample) {
		// The buffer must start at the sample saturation block; sample 37 reads the short at byte
		// 4 and tests bit 5.
		short word = buffer.getShort((sample / 16) * 2);
		int mask = 1 << (sample % 16);
		return ((word & mask) == mask);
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
