/*
 * Measures the layout of one gate-type shot in a ByteBuffer, starting at the buffer's current
 * position, and answers layout and value queries for it. caracterizeShot reads only with absolute
 * gets, so the buffer position is left unchanged, and it records every address as an offset from
 * the shot start. Gate records are split by compression factor into peak gates (factor 0) and
 * signal gates (nonzero). Each kind is numbered by its own counter and reached through its own
 * map, keyed by gate id for peak gates and by gate id plus factor for signal gates. The extract
 * methods take a buffer whose index 0 is the start of the relevant data block.
 */
package fr.m2m.hal.access.frame.v7;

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

public class GateShotCharacterizerV7 extends ACharacterizer implements
		IGateShotCharacteristics {
	private int shotIndex;
	private int shotSize;
	/**
	 * Maps each gate id to the position of its first record among all gate records; length and
	 * synchro are indexed by that position, not by the peak or signal counters.
	 */
	private HashMap<Integer, Integer> gateIndexMap;
	/**
	 * Gate id to index into the peak arrays; when a gate id appears again with factor 0, the later
	 * record's index replaces the earlier one.
	 */
	private HashMap<Integer, Integer> peakGateIndexMap;
	/**
	 * (gate id, compression factor) to index into the signal arrays and compressedLength.
	 */
	private HashMap<MapKey2<Integer, Integer>, Integer> signalGateIndexMap;
	private int sampleCount;

	private int channelSaturationDataAddress;
	/**
	 * Both saturation sizes stay 0 unless the shot was parsed with saturation data; the
	 * has-saturation tests read the channel size.
	 */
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

	public static IShotCharacteristics caracterizeShot(ByteBuffer data,
			boolean shotContainsSaturationData) {
		GateShotCharacterizerV7 shotCharac = new GateShotCharacterizerV7();
		// Absolute reads from here on leave data.position() at the shot start.
		int shotOriginalPosition = data.position();
		int currentShotPosition = shotOriginalPosition;
		shotCharac.shotIndex = data.getShort(currentShotPosition);
		currentShotPosition += Short.BYTES;
		shotCharac.sampleCount = data.getShort(currentShotPosition) & 0xFFFF;
		currentShotPosition += Short.BYTES;
		short flags = data.getShort(currentShotPosition);
		currentShotPosition += Short.BYTES;
		// A nonzero value is rejected; ShotCharacterizerV7 dispatches on this same short, and only
		// 0 routes to this class.
		if (flags != 0) {
			throw new IllegalStateException();
		}
		data.getShort(currentShotPosition);
		currentShotPosition += Short.BYTES;
		data.getShort(currentShotPosition);
		currentShotPosition += Short.BYTES;
		// Read as signed, so a count above 32767 turns negative and the HashMap constructor below
		// throws IllegalArgumentException.
		short gateCount = data.getShort(currentShotPosition);
		currentShotPosition += Short.BYTES;
		shotCharac.gateIndexMap = new HashMap<Integer, Integer>(gateCount);
		shotCharac.peakGateIndexMap = new HashMap<Integer, Integer>(gateCount);
		shotCharac.signalGateIndexMap = new HashMap<MapKey2<Integer, Integer>, Integer>(
				gateCount);
		shotCharac.length = new int[gateCount];
		// Every per-gate array is sized to the total gate count because peak and signal gates
		// share that count; slots that no record fills keep Integer.MIN_VALUE.
		Arrays.fill(shotCharac.length, Integer.MIN_VALUE);
		shotCharac.compressedLength = new int[gateCount];
		Arrays.fill(shotCharac.compressedLength, Integer.MIN_VALUE);
		shotCharac.synchro = new int[gateCount];
		Arrays.fill(shotCharac.synchro, Integer.MIN_VALUE);
		shotCharac.peakGateAddress = new int[gateCount];
		Arrays.fill(shotCharac.peakGateAddress, Integer.MIN_VALUE);
		shotCharac.peakGateSize = new int[gateCount];
		Arrays.fill(shotCharac.peakGateSize, Integer.MIN_VALUE);
		shotCharac.peakGateDataAddress = new int[gateCount];
		Arrays.fill(shotCharac.peakGateDataAddress, Integer.MIN_VALUE);
		shotCharac.peakGateDataSize = new int[gateCount];
		Arrays.fill(shotCharac.peakGateDataSize, Integer.MIN_VALUE);
		shotCharac.signalGateAddress = new int[gateCount];
		Arrays.fill(shotCharac.signalGateAddress, Integer.MIN_VALUE);
		shotCharac.signalGateSize = new int[gateCount];
		Arrays.fill(shotCharac.signalGateSize, Integer.MIN_VALUE);
		shotCharac.signalGateDataAddress = new int[gateCount];
		Arrays.fill(shotCharac.signalGateDataAddress, Integer.MIN_VALUE);
		shotCharac.signalGateDataSize = new int[gateCount];
		Arrays.fill(shotCharac.signalGateDataSize, Integer.MIN_VALUE);
		int peakGateIndex = 0;
		int signalGateIndex = 0;
		for (int currentGateIndex = 0; currentGateIndex < gateCount; currentGateIndex++) {
			// Each gate record starts with four shorts: a skipped one, gate id, compression factor
			// and synchro flag; its data block then begins at currentShotPosition.
			int originalGatePosition = currentShotPosition;
			data.getShort(currentShotPosition);
			currentShotPosition += Short.BYTES;
			short gateId = data.getShort(currentShotPosition);
			currentShotPosition += Short.BYTES;
			short gateCompressionFactor = data.getShort(currentShotPosition);
			currentShotPosition += Short.BYTES;
			short gateSynchro = data.getShort(currentShotPosition);
			currentShotPosition += Short.BYTES;
			// Peeks at the length at data offset 2 without advancing, since that short belongs to
			// the data block measured below.
			int gateLengthDiv16 = data
					.getShort(currentShotPosition + Short.BYTES) & 0xFFFF;
			// Only the first record of a gate id sets its length and synchro. With factor 4 and
			// stored length 10 the recorded length is 40; with factor 0 it is 10.
			if (!shotCharac.gateIndexMap.containsKey((int) gateId)) {
				shotCharac.gateIndexMap.put((int) gateId, currentGateIndex);
				shotCharac.length[currentGateIndex] = (gateCompressionFactor == 0) ? gateLengthDiv16
						: (gateCompressionFactor * gateLengthDiv16);
				shotCharac.synchro[currentGateIndex] = gateSynchro;
			}
			// Peak data is four shorts, 8 bytes, so a peak gate record spans 16 bytes in all.
			if (gateCompressionFactor == 0) {
				shotCharac.peakGateIndexMap.put((int) gateId, peakGateIndex);
				shotCharac.peakGateDataAddress[peakGateIndex] = currentShotPosition
						- shotOriginalPosition;
				shotCharac.peakGateDataSize[peakGateIndex] = 4 * Short.BYTES;
				currentShotPosition += shotCharac.peakGateDataSize[peakGateIndex];
				shotCharac.peakGateAddress[peakGateIndex] = originalGatePosition
						- shotOriginalPosition;
				shotCharac.peakGateSize[peakGateIndex] = currentShotPosition
						- originalGatePosition;
				peakGateIndex++;
			} else {
				// Signal data is three header shorts plus one short per stored sample: stored
				// length 10 gives 26 data bytes and a 34-byte record.
				shotCharac.signalGateIndexMap
						.put(new MapKey2<Integer, Integer>((int) gateId,
								(int) gateCompressionFactor), signalGateIndex);
				shotCharac.compressedLength[signalGateIndex] = gateLengthDiv16;
				shotCharac.signalGateDataAddress[signalGateIndex] = currentShotPosition
						- shotOriginalPosition;
				shotCharac.signalGateDataSize[signalGateIndex] = (gateLengthDiv16 + 3)
						* Short.BYTES;
				currentShotPosition += shotCharac.signalGateDataSize[signalGateIndex];
				shotCharac.signalGateAddress[signalGateIndex] = originalGatePosition
						- shotOriginalPosition;
				shotCharac.signalGateSize[signalGateIndex] = currentShotPosition
						- originalGatePosition;
				signalGateIndex++;
			}
		}
		// Channel saturation is a 64-bit mask held in two ints, matching getChannelCount. Sample
		// saturation rounds up to whole shorts, so 100 samples give 7 shorts, 14 bytes.
		if (shotContainsSaturationData) {
			shotCharac.channelSaturationDataAddress = currentShotPosition
					- shotOriginalPosition;
			shotCharac.channelSaturationDataSize = 2 * Integer.BYTES;
			currentShotPosition += shotCharac.channelSaturationDataSize;
			shotCharac.sampleSaturationDataAddress = currentShotPosition
					- shotOriginalPosition;
			// one bit per sample, packed into shorts
			shotCharac.sampleSaturationDataSize = ((shotCharac.sampleCount / Short.SIZE) + (shotCharac.sampleCount % Short.SIZE == 0 ? 0
					: 1)) * Short.BYTES;
			currentShotPosition += shotCharac.sampleSaturationDataSize;
		}
		// Offset just past the last block parsed, measured from the shot start.
		shotCharac.shotSize = currentShotPosition - shotOriginalPosition;
		return shotCharac;
	}

	/**
	 * Instances come only from caracterizeShot.
	 */
	private GateShotCharacterizerV7() {

	}

	@Override
	public int getShotIndex() {
		return this.shotIndex;
	}

	@Override
	public int getShotSize() {
		return shotSize;
	}

	@Override
	public int getSampleCount() {
		return sampleCount;
	}

	/**
	 * Gate shots carry no gain block, so the gain accessors below throw.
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
	public EnumShotType getShotType() {
		return EnumShotType.GATE;
	}

	/**
	 * Returns this, since this object is itself the gate view.
	 */
	@Override
	public IGateShotCharacteristics getGateShotCharacteristics() {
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
		return Collections.unmodifiableSet(this.gateIndexMap.keySet());
	}

	@Override
	public Set<Integer> getPeakGateIds() {
		return Collections.unmodifiableSet(this.peakGateIndexMap.keySet());
	}

	@Override
	public Set<Integer> getSignalGateIds() {
		return Collections.unmodifiableSet(MapKey2
				.buildKey1Set(this.signalGateIndexMap.keySet()));
	}

	/**
	 * Copies into a new TreeSet, so the factors come back in ascending order and detached from the
	 * map.
	 */
	@Override
	public SortedSet<Integer> getGateCompressionFactors(int gateId) {
		return new TreeSet<Integer>(MapKey2.buildKey21Set(gateId,
				this.signalGateIndexMap.keySet()));
	}

	@Override
	public int getGateLength(int gateId) {
		// A gate id missing from the map makes the unboxing of get throw NullPointerException; the
		// same holds for every id lookup below.
		int gateIndex = gateIndexMap.get(gateId);
		return length[gateIndex];
	}

	@Override
	public int getCompressedGateLength(int gateId, int compressionFactor) {
		int gateIndex = signalGateIndexMap.get(new MapKey2<Integer, Integer>(
				gateId, compressionFactor));
		return compressedLength[gateIndex];
	}

	@Override
	public boolean isGateSynchronized(int gateId) {
		int gateIndex = gateIndexMap.get(gateId);
		// Any nonzero synchro short counts as synchronized.
		return synchro[gateIndex] != 0;
	}

	@Override
	public int getPeakGateAddress(int gateId) {
		int gateIndex = peakGateIndexMap.get(gateId);
		return peakGateAddress[gateIndex];
	}

	@Override
	public int getPeakGateSize(int gateId) {
		int gateIndex = peakGateIndexMap.get(gateId);
		return peakGateSize[gateIndex];
	}

	@Override
	public int getPeakGateDataAddress(int gateId) {
		int gateIndex = peakGateIndexMap.get(gateId);
		return peakGateDataAddress[gateIndex];
	}

	@Override
	public int getPeakGateDataSize(int gateId) {
		int gateIndex = peakGateIndexMap.get(gateId);
		return peakGateDataSize[gateIndex];
	}

	@Override
	public int getSignalGateAddress(int gateId, int compressionFactor) {
		int gateIndex = signalGateIndexMap.get(new MapKey2<Integer, Integer>(
				gateId, compressionFactor));
		return signalGateAddress[gateIndex];
	}

	@Override
	public int getSignalGateSize(int gateId, int compressionFactor) {
		int gateIndex = signalGateIndexMap.get(new MapKey2<Integer, Integer>(
				gateId, compressionFactor));
		return signalGateSize[gateIndex];
	}

	@Override
	public int getSignalGateDataAddress(int gateId, int compressionFactor) {
		int gateIndex = signalGateIndexMap.get(new MapKey2<Integer, Integer>(
				gateId, compressionFactor));
		return signalGateDataAddress[gateIndex];
	}

	@Override
	public int getSignalGateDataSize(int gateId, int compressionFactor) {
		int gateIndex = signalGateIndexMap.get(new MapKey2<Integer, Integer>(
				gateId, compressionFactor));
		return signalGateDataSize[gateIndex];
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
		// Tests the channel size, which is set together with the sample size, so this is true
		// exactly when saturation data was parsed.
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

	/**
	 * No statistics block in this format, so its accessors throw.
	 */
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
	public int getChannelCount(int prmGateId) {
		// Fixed at 64 for every gate, the width of the two-int channel saturation mask.
		return 64;
	}

	@Override
	public float extractGainAna(ByteBuffer data) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractGainNum1(ByteBuffer data) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractGainNum2(ByteBuffer data) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int extractSignalGateStart(int gateId, int compressionFactor,
			ByteBuffer shotData) {
		// The start is the first short of the data block, read unsigned.
		return shotData.getShort(0) & 0xFFFF;
	}

	@Override
	public float extractSignalValue(int gateId, int compressionFactor,
			ByteBuffer shotData, int sampleIndex) {
		// Sample i sits after the three header shorts, at byte (i + 3) * 2, so sample 0 is at byte
		// 6; the value is signed.
		return shotData.getShort((sampleIndex + 3) * Short.BYTES);
	}

	@Override
	public int extractPeakGateStart(int gateId, ByteBuffer shotData) {
		return shotData.getShort(0) & 0xFFFF;
	}

	@Override
	public float extractPeakValue(int gateId, ByteBuffer shotData) {
		// The peak value is the signed short at byte 6.
		return shotData.getShort(3 * Short.BYTES);
	}

	@Override
	public int extractPeakSampleIndex(int gateId, ByteBuffer shotData) {
		// The peak sample index is the short at byte 4, read unsigned.
		return shotData.getShort(2 * Short.BYTES) & 0xFFFF;
	}

	@Override
	public boolean extractPeakValidity(int gateId, ByteBuffer shotData) {
		// 0xFFFF marks that no peak was detected and 0xFFFE a synchro loss; any other index is
		// valid.
		int peakSampleIndex = extractPeakSampleIndex(gateId, shotData);
		return peakSampleIndex != 0xFFFF
				&& peakSampleIndex != 0xFFFE;
	}

	@Override
	public boolean extractPeakNotDetected(int gateId, ByteBuffer shotData) {
		return extractPeakSampleIndex(gateId, shotData) == 0xFFFF;
	}

	@Override
	public boolean extractPeakSynchroLoss(int gateId, ByteBuffer shotData) {
		return extractPeakSampleIndex(gateId, shotData) == 0xFFFE;
	}

	@Override
	public boolean extractChannelSaturation(int gateId, ByteBuffer shotData,
			int channel) {
		// Channels 0 to 31 are in the first int and 32 to 63 in the second: channel 40 reads the
		// int at byte 4 and tests bit 8.
		int relativeStart = channel > 31 ? Integer.BYTES : 0;
		int bitIndex = channel % 32;
		int refValue = (1 << bitIndex);
		int channelSaturationFlags = shotData.getInt(relativeStart);
		return (channelSaturationFlags & refValue) == (refValue);
	}

	@Override
	public boolean extractSampleSaturation(int gateId, ByteBuffer shotData,
			int sampleIndex) {
		// Sample 37 reads the short at byte 4 and tests bit 5; the sign extension from getShort
		// leaves the test correct, even for bit 15.
		int relativeStart = (sampleIndex / Short.SIZE) * Short.BYTES;
		int bitIndex = sampleIndex % Short.SIZE;
		int refValue = 1 << bitIndex;
		int sampleSaturationFlags = shotData.getShort(relativeStart);
		return (sampleSaturationFlags & refValue) == refValue;
	}

	@Override
	public float extractShotDuration(ByteBuffer shotStatisticsData) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean extractShotHVStatus(ByteBuffer shotStatisticsData) {
		throw new UnsupportedOperationException();
	}

}
