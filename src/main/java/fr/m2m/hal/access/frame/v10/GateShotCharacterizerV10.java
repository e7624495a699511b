/*
 * Parses the header of one gate-type shot, starting at the buffer's current position, and records
 * the offsets and sizes of the shot's parts relative to the shot start: the gain block, each gate
 * and the optional saturation blocks. characterizeShot reads the fixed fields and rejects any shot
 * type other than 0. It then walks the gates through GateCharacterizerV10, indexing peak gates by
 * id and signal gates by (id, compression factor), and recording each gate's offset. The query
 * methods answer from these maps. The extract methods read at fixed indexes from a caller-supplied
 * buffer whose index 0 must be the start of the relevant block.
 */
package fr.m2m.hal.access.frame.v10;

import fr.cea.impact.core.MapKey2;
import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class GateShotCharacterizerV10 extends ACharacterizer implements IGateShotCharacteristics {

	private int shotIndex;
	private int shotSize;
	private HashMap<Integer, IGateCharacteristics> peakGateCharacteristicsMap;
	/**
	 * Signal gates are keyed by (gate id, compression factor), so one gate id can appear once per
	 * compression factor.
	 */
	private HashMap<MapKey2<Integer, Integer>, IGateCharacteristics> signalGateCharacteristicsMap;
	/**
	 * Holds each gate's byte offset from the shot start, keyed by the gate characteristics object
	 * itself; peak and signal lookups both end here to get addresses.
	 */
	private HashMap<IGateCharacteristics, Integer> gateAddressMap;
	private int gainAddress;
	private int gainSize;
	private int sampleCount;
	
	private int channelSaturationDataAddress;
	private int channelSaturationDataSize;
	private int sampleSaturationDataAddress;
	private int sampleSaturationDataSize;
	
	/**
	 * All reads use absolute ByteBuffer gets, so the buffer's position is left unchanged and
	 * offSet0 stays the shot start for every relative address stored.
	 */
	public static IShotCharacteristics characterizeShot(ByteBuffer buffer_,
			boolean hasSaturationData_) {
		
		GateShotCharacterizerV10 ret = new GateShotCharacterizerV10();
		
		// Entete
		int offSet = buffer_.position();
		int offSet0 = buffer_.position();
		
		// shotIndex is read signed, while sampleCount is masked to unsigned, so a raw 0xFFFF gives
		// 65535 rather than -1.
		ret.shotIndex = buffer_.getShort(offSet);
		offSet += 2;
		ret.sampleCount = (buffer_.getShort(offSet) & 0xffff);
		offSet += 2;
		
		// Gain
		ret.gainAddress = offSet - offSet0;
		// The three gain ints are only skipped here; their values are read later by the
		// extractGain methods from a buffer starting at gainAddress, and gainSize comes out as 12.
		buffer_.getInt(offSet);
		offSet += 4;
		buffer_.getInt(offSet);
		offSet += 4;
		buffer_.getInt(offSet);
		offSet += 4;
		ret.gainSize = offSet - offSet0 - ret.gainAddress;
		
		// Gate header
		short shotType = buffer_.getShort(offSet);
		offSet += 2;
		// Only shot type 0 (gate) is accepted here; any other type throws.
		if (shotType != 0){
			throw new IllegalStateException();
		}
		buffer_.getShort(offSet);
		offSet += 2;
		buffer_.getShort(offSet);
		offSet += 2;
		// Gates
		int gateNb = buffer_.getShort(offSet);
		offSet += 2;
		ret.peakGateCharacteristicsMap = new HashMap<Integer, IGateCharacteristics>(gateNb);
		ret.signalGateCharacteristicsMap = new HashMap<MapKey2<Integer, Integer>, IGateCharacteristics>(gateNb);
		ret.gateAddressMap = new HashMap<>(gateNb);
		for (int t = 0; t < gateNb; t++){
			// Each gate is parsed from a view starting at the cursor, and the gate's own reported
			// size advances the cursor, so the next gate starts right after it.
			IGateCharacteristics gc = GateCharacterizerV10.characterizeGate(subBufferView(buffer_, offSet));
			ret.gateAddressMap.put(gc, offSet - offSet0);
			offSet += gc.getGateSize();
			// A gate that is neither PEAK nor SIGNAL still takes up space and gets an address, but
			// no id map can reach it; a repeated key replaces the earlier gate in its map.
			if (gc.getGateType() == IGateCharacteristics.EnumGateType.PEAK){
				ret.peakGateCharacteristicsMap.put(gc.getGateId(), gc);
			}
			if (gc.getGateType() == IGateCharacteristics.EnumGateType.SIGNAL){
				ret.signalGateCharacteristicsMap.put(new MapKey2<Integer, Integer>(gc.getGateId(), gc.getCompressionFactor()), gc);
			}
		}

		// Saturation
		if (hasSaturationData_){
			ret.channelSaturationDataAddress = offSet - offSet0;
			// The 8 bytes hold 64 bits, one per channel, matching the fixed channel count of 64.
			ret.channelSaturationDataSize = 8;
			offSet += ret.channelSaturationDataSize;
			ret.sampleSaturationDataAddress = offSet - offSet0;
			// Sample saturation is one bit per sample packed into 16-bit words, rounded up: 100
			// samples give 100/16 = 6 with remainder 4, so 7 words, or 14 bytes.
			ret.sampleSaturationDataSize = (ret.sampleCount / 16 + ((ret.sampleCount % 16 == 0) ? 0 : 1)) * 2;
			offSet += ret.sampleSaturationDataSize;
		}

		// shotSize is the total bytes consumed, letting a caller step to the next shot; without
		// saturation data the saturation fields stay 0.
		ret.shotSize = offSet - offSet0;
		return ret;
	}

	private GateShotCharacterizerV10(){
		
	}

	@Override
	public int getShotIndex() {
		return shotIndex;
	}

	@Override
	public int getSampleCount() {
		return this.sampleCount;
	}

	@Override
	public int getShotSize() {
		return shotSize;
	}

	@Override
	public boolean hasGainInfo() {
		return true;
	}

	@Override
	public int getGainDataAddress() {
		return gainAddress;
	}

	@Override
	public int getGainDataSize() {
		return gainSize;
	}

	@Override
	public EnumShotType getShotType() {
		return EnumShotType.GATE;
	}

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
		// Builds the union of the peak ids and the first component of the signal keys, returned
		// read-only.
		Set<Integer> ret = new HashSet<Integer>();
		ret.addAll(peakGateCharacteristicsMap.keySet());
		ret.addAll(MapKey2.buildKey1Set(signalGateCharacteristicsMap.keySet()));
		return Collections.unmodifiableSet(ret);
	}

	@Override
	public Set<Integer> getPeakGateIds() {
		// Returns the map's live key set rather than a copy.
		return peakGateCharacteristicsMap.keySet();
	}

	@Override
	public Set<Integer> getSignalGateIds() {
		return MapKey2.buildKey1Set(signalGateCharacteristicsMap.keySet());
	}

	@Override
	public SortedSet<Integer> getGateCompressionFactors(int gateId_) {
		// The TreeSet orders the compression factors of this gate ascending.
		return new TreeSet<Integer>(MapKey2.buildKey21Set(gateId_, signalGateCharacteristicsMap.keySet()));
	}

	@Override
	public int getGateLength(int gateId_) {

		IGateCharacteristics peakGC = peakGateCharacteristicsMap.get((Integer)gateId_);
		if (peakGC != null){
			return peakGC.getLength();
		}

		// For a signal gate, the uncompressed length is rebuilt from the smallest compression
		// factor: factors {2, 4} with a compressed length of 500 at factor 2 give 1000. An id
		// found in neither map throws.
		Set<Integer> compressionFactors = MapKey2.buildKey21Set(gateId_, signalGateCharacteristicsMap.keySet());

		if (!compressionFactors.isEmpty()){
			int min = Integer.MAX_VALUE;
			for (int compressionFactor : compressionFactors) {
				if (compressionFactor <= min) min = compressionFactor;
			}
			IGateCharacteristics signalGC = signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateId_, min));
			return min * signalGC.getLength();
		}
		
		throw new UnsupportedOperationException();
	}

	@Override
	public int getCompressedGateLength(int gateId_, int compressionFactor_) {
		IGateCharacteristics signalGC = signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateId_, compressionFactor_));
		return signalGC.getLength();
	}

	@Override
	public boolean isGateSynchronized(int gateId_) {
		IGateCharacteristics peakGC = peakGateCharacteristicsMap.get((Integer)gateId_);
		if (peakGC != null){
			return peakGC.isSynchronized();
		}
		
		Set<Integer> compressionFactors = MapKey2.buildKey21Set(gateId_, signalGateCharacteristicsMap.keySet());
		
		if (!compressionFactors.isEmpty()){
			// Takes whichever compression factor the set yields first; an unknown id gives false.
			int compressionFactor = compressionFactors.iterator().next();
			IGateCharacteristics signalGC = signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateId_, compressionFactor));
			return signalGC.isSynchronized();
		}

		return false;
	}

	@Override
	public int getPeakGateAddress(int gateId_) {
		// The address is relative to the shot start; the id must be a known peak gate.
		return gateAddressMap.get(peakGateCharacteristicsMap.get(gateId_));
	}

	@Override
	public int getPeakGateSize(int gateId_) {
		IGateCharacteristics gc = peakGateCharacteristicsMap.get(gateId_);
		return gc.getGateSize();
	}

	@Override
	public int getPeakGateDataAddress(int gateId_) {
		IGateCharacteristics gc = peakGateCharacteristicsMap.get(gateId_);
		// The data address is the gate's offset in the shot plus the data offset inside the gate.
		return gateAddressMap.get(gc) + gc.getDataAddress();
	}

	@Override
	public int getPeakGateDataSize(int gateId_) {
		return peakGateCharacteristicsMap.get(gateId_).getDataSize();
	}

	@Override
	public int getSignalGateAddress(int gateId_, int compressionFactor_) {
		return gateAddressMap.get(signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateId_, compressionFactor_)));
	}

	@Override
	public int getSignalGateSize(int gateId_, int compressionFactor_) {
		return signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateId_, compressionFactor_)).getGateSize();
	}

	@Override
	public int getSignalGateDataAddress(int gateId_, int compressionFactor_) {

		IGateCharacteristics gc = signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateId_, compressionFactor_));
		return gateAddressMap.get(gc) + gc.getDataAddress();
	}

	@Override
	public int getSignalGateDataSize(int gateId_, int compressionFactor_) {
		return signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateId_, compressionFactor_)).getDataSize();
	}

	@Override
	public boolean hasChannelSaturationData() {
		return channelSaturationDataSize > 0;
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
		return channelSaturationDataSize > 0;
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
	public int getChannelCount(int gateId_){
		// Fixed at 64 for every gate id.
		return 64;
	}

	/**
	 * The three gain reads at byte offsets 0, 4 and 8 match the three ints skipped during parsing;
	 * a raw 1250 gives 12.5.
	 */
	@Override
	public float extractGainAna(ByteBuffer buffer_){
		// 100ème db
		return ((float)buffer_.getInt(0)) / 100.0f;
	}

	@Override
	public float extractGainNum1(ByteBuffer buffer_){
		// 100ème db
		return ((float)buffer_.getInt(4)) / 100.0f;
	}

	@Override
	public float extractGainNum2(ByteBuffer buffer_){
		// 100ème db
		return ((float)buffer_.getInt(8)) / 100.0f;
	}

	@Override
	public int extractSignalGateStart(int gateId_, int compressionFactor_, ByteBuffer buffer_){
		// Signal and peak extraction delegate to the gate characteristics looked up by key; the
		// key must exist.
		return signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateId_, compressionFactor_)).extractSignalGateStart(buffer_);
	}

	@Override
	public float extractSignalValue(int gateId_, int compressionFactor_, ByteBuffer buffer_, int sample_) {
		return signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateId_, compressionFactor_)).extractSignalValue(buffer_, sample_);
	}

	@Override
	public int extractPeakGateStart(int gateId_, ByteBuffer buffer_) {
		return peakGateCharacteristicsMap.get(gateId_).extractPeakGateStart(buffer_);
	}

	@Override
	public float extractPeakValue(int gateId_, ByteBuffer buffer_) {
		return peakGateCharacteristicsMap.get(gateId_).extractPeakValue(buffer_);
	}

	@Override
	public int extractPeakSampleIndex(int gateId_, ByteBuffer buffer_) {
		return peakGateCharacteristicsMap.get(gateId_).extractPeakSampleIndex(buffer_);
	}

	@Override
	public boolean extractPeakValidity(int gateId_, ByteBuffer buffer_) {
		return peakGateCharacteristicsMap.get(gateId_).extractPeakValidity(buffer_);
	}

	@Override
	public boolean extractPeakNotDetected(int gateId_, ByteBuffer buffer_) {
		return peakGateCharacteristicsMap.get(gateId_).extractPeakNotDetected(buffer_);
	}

	@Override
	public boolean extractPeakSynchroLoss(int gateId_, ByteBuffer buffer_) {
		return peakGateCharacteristicsMap.get(gateId_).extractPeakSynchroLost(buffer_);
	}
	
	@Override
	public boolean extractChannelSaturation(int gateId_, ByteBuffer buffer_, int channel_) {
		// Channels 0–31 are bits of the first int and 32–63 of the second: channel 40 reads the
		// int at byte 4 and tests bit 8.
		boolean b1 = channel_ > 31;
		int position = b1 ? 4 : 0;
		int value = buffer_.getInt(position);
		int mask = 1 << (channel_ % 32);
		return (value & mask) == mask;
	}

	@Override
	public boolean extractSampleSaturation(int gateId_, ByteBuffer buffer_, int sample_) {
		// One 16-bit word per 16 samples
		int value = buffer_.getShort((sample_ / 16) * 2);
		// Sample 37 reads the word at byte 4 and tests bit 5; the short's sign extension only
		// touches bits above 15, which the mask never tests.
		int mask = 1 << (sample_ % 16);
		return (value & mask) == mask;
	}

	@Override
	public float extractShotDuration(ByteBuffer buffer_){
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean extractShotHVStatus(ByteBuffer buffer_){
		throw new UnsupportedOperationException();
	}
}
