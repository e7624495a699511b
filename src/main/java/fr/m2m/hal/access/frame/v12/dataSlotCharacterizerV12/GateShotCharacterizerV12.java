/*
 * Parses one gate-type shot (type 0) in a single pass: the shared header, a list of gates,
 * optional channel and sample saturation bit fields, and a trailing 2-byte statistics word. It
 * records each block's offset and size relative to the shot's start instead of copying any data.
 * characterizeShot is the only way to build an instance, and the private constructor keeps callers
 * from getting an unfilled object. Gates are parsed by GateCharacterizerV12 and filed into a peak
 * map keyed by gate id and a signal map keyed by (gate id, compression factor), while a third map
 * keyed by the gate object records where each gate starts. The address getters return these
 * offsets, and the extract methods decode values from buffers the caller positions at them,
 * passing gate-level decoding to the stored gate objects.
 */
package fr.m2m.hal.access.frame.v12.dataSlotCharacterizerV12;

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

/**
 * Helper class for lazy characterization of V12 gate shots.
 */
public class GateShotCharacterizerV12 extends ACharacterizer implements IGateShotCharacteristics{

	/**
	 * The shot index.
	 */
	private int shotIndex;
	/**
	 * The shot size in bytes.
	 */
	private int shotSize;
	/**
	 * The shot peak gate characteristics indexed by gate ids.
	 */
	private HashMap<Integer, IGateCharacteristics> peakGateCharacteristicsMap;
	/**
	 * The shot gate characteristics indexed by (gate id, compression factor).
	 */
	private HashMap<MapKey2<Integer, Integer>, IGateCharacteristics> signalGateCharacteristicsMap;
	/**
	 * The addresses of the gate relative to the shot address, indexed by gate characteristics.
	 */
	private HashMap<IGateCharacteristics, Integer> gateAddressMap;
	/**
	 * The address of the gain data in the buffer.
	 */
	private int gainAddress;
	/**
	 * The gain size.
	 */
	private int gainSize;
	/**
	 * The sample count.
	 */
	private int sampleCount;
	/**
	 * The shot statistics data's address relative to the shot address.
	 */
	private int shotStatisticsDataAddress;
	/**
	 * The shot statistics data's size.
	 */
	private int shotStatisticsDataSize;
	/**
	 * The channel saturation data's address relative to the shot address.
	 */
	private int channelSaturationDataAddress;
	/**
	 * The channel saturation data's size.
	 */
	private int channelSaturationDataSize;
	/**
	 * The sample saturation data's address relative to the shot address.
	 */
	private int sampleSaturationDataAddress;
	/**
	 * The sample saturation data's size.
	 */
	private int sampleSaturationDataSize;

	/**
	 * Static constructor method.
	 * Fill a new shot characteristics object and return it.
	 */
	public static IShotCharacteristics characterizeShot(ByteBuffer buffer, boolean hasSaturationData){
		GateShotCharacterizerV12 shot = new GateShotCharacterizerV12();

		// Every read below uses an absolute getter, so the buffer's position stays at the shot
		// start; getShotSize gives the number of bytes to skip to reach the next shot.
		final int shotAddress = buffer.position();
		int currentPosition = shotAddress;
		//get gate infos

		shot.shotIndex = buffer.getShort(currentPosition); currentPosition += Short.BYTES;
		// Masked to read the count as unsigned, so a raw short of -1 gives 65535 rather than a
		// negative count.
		shot.sampleCount = buffer.getShort(currentPosition) & 0x0000FFFF; currentPosition += Short.BYTES;

		// The gain block starts at offset 4 and holds three ints, so gainSize ends up as 12; the
		// extractGain methods decode it later.
		shot.gainAddress = currentPosition - shotAddress;
		// The values are discarded, but an absolute get still throws IndexOutOfBoundsException if
		// the block runs past the buffer's limit.
		buffer.getInt(currentPosition); currentPosition += Integer.BYTES;//Gain Ana
		buffer.getInt(currentPosition); currentPosition += Integer.BYTES;//Gain Num1
		buffer.getInt(currentPosition); currentPosition += Integer.BYTES;//Gain Num2
		shot.gainSize = currentPosition - shotAddress - shot.gainAddress;

		short shotType = buffer.getShort(currentPosition); currentPosition += Short.BYTES;
		// The type short sits at offset 16, the same place ShotCharacterizerV12 reads to pick this
		// parser, so anything other than 0 means the buffer is not positioned at a gate shot.
		if (shotType != 0)throw new IllegalStateException();

		// The option and reserved shorts are skipped without being interpreted, which leaves the
		// gate count at offset 22 and the first gate at 24.
		buffer.getShort(currentPosition); currentPosition += Short.BYTES;//option

		buffer.getShort(currentPosition); currentPosition += Short.BYTES;//reserved

		short gateCount = buffer.getShort(currentPosition); currentPosition += Short.BYTES;
		// A negative count read from the short makes these HashMap constructors throw
		// IllegalArgumentException, and a count of 0 leaves all three maps empty.
		shot.peakGateCharacteristicsMap = new HashMap<>(gateCount);
		shot.signalGateCharacteristicsMap = new HashMap<>(gateCount);
		shot.gateAddressMap = new HashMap<>(gateCount);
		for (int i = 0; i < gateCount; i++){
			// Each gate is parsed from a sub-buffer view taken at its offset, and its own
			// getGateSize moves the cursor, so gates are read back to back with no padding between
			// them.
			IGateCharacteristics gate = GateCharacterizerV12.characterizeGate(ACharacterizer.subBufferView(buffer, currentPosition));

			final int gateAdress = currentPosition - shotAddress;
			// Every gate gets an address entry, including gates whose type is neither PEAK nor
			// SIGNAL; those gates only advance the cursor and cannot be reached through the
			// id-based getters.
			shot.gateAddressMap.put(gate, gateAdress);
			currentPosition += gate.getGateSize();
			if (gate.getGateType() == IGateCharacteristics.EnumGateType.PEAK){
				// A repeated peak id overwrites the earlier gate here, although the earlier gate
				// keeps its entry in gateAddressMap.
				shot.peakGateCharacteristicsMap.put(gate.getGateId(), gate);
			}
			if (gate.getGateType() == IGateCharacteristics.EnumGateType.SIGNAL){
				shot.signalGateCharacteristicsMap.put(new MapKey2<Integer, Integer>(gate.getGateId(), gate.getCompressionFactor()), gate);
			}
		}


		// Without the flag, the saturation sizes stay 0, hasChannelSaturationData reports false,
		// and the statistics word follows the last gate directly.
		if (hasSaturationData){
			shot.channelSaturationDataAddress = currentPosition - shotAddress;
			// 8 bytes hold 64 channel bits as two ints, which matches the fixed count returned by
			// getChannelCount.
			shot.channelSaturationDataSize = 8;
			currentPosition += shot.channelSaturationDataSize;

			shot.sampleSaturationDataAddress = currentPosition - shotAddress;
			// one bit per sample, packed in shorts
			shot.sampleSaturationDataSize = (shot.sampleCount / 16 + (shot.sampleCount % 16 == 0 ? 0 : 1)) * Short.BYTES;
			currentPosition += shot.sampleSaturationDataSize;
		}

		shot.shotStatisticsDataAddress = currentPosition - shotAddress;
		// The statistics word packs the shot duration in its low 15 bits and the HV status in its
		// top bit, as the last two extract methods decode.
		buffer.getShort(currentPosition); shot.shotStatisticsDataSize = 2; currentPosition += shot.shotStatisticsDataSize;


		// For example, a shot with no gates and no saturation data is 24 + 2 = 26 bytes; with
		// saturation data and 100 samples it is 24 + 8 + 14 + 2 = 48 bytes.
		shot.shotSize = currentPosition - shotAddress;



		return shot;
	}



	// *********************************************************
	// *                     Shot Formats                      *
	// *********************************************************

	private GateShotCharacterizerV12() {
		
	}

	@Override
	public EnumShotType getShotType(){
		return EnumShotType.GATE;
	}

	/**
	 * Only the gate view returns data; the TFM, ATFM and FMC views throw
	 * UnsupportedOperationException, so getShotType decides which accessor may be called.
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

	//************************************************************
	//*                     Shot fields                          *
	//************************************************************

	@Override
	public int getShotIndex(){
		return shotIndex;
	}

	@Override
	public int getSampleCount(){
		return sampleCount;
	}
	@Override
	public int getShotSize(){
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

	//*************************************************************
	//*                Shot subformats characteristics            *
	//*************************************************************

	@Override
	public Set<Integer> getGateIds() {
		// The union counts an id used by both a peak gate and a signal gate only once, and it is
		// returned as an unmodifiable copy.
		Set<Integer> resultSet  = new HashSet<>();
		resultSet.addAll(peakGateCharacteristicsMap.keySet());
		resultSet.addAll(MapKey2.buildKey1Set(signalGateCharacteristicsMap.keySet()));
		return Collections.unmodifiableSet(resultSet);
	}

	@Override
	public Set<Integer> getPeakGateIds() {
		// Unlike getGateIds, this returns the map's own key set view rather than a copy.
		return peakGateCharacteristicsMap.keySet();
	}

	@Override
	public Set<Integer> getSignalGateIds() {
		return MapKey2.buildKey1Set(signalGateCharacteristicsMap.keySet());
	}

	/**
	 * Return the sorted set of compression factors.
	 */
	@Override
	public SortedSet<Integer> getGateCompressionFactors(int gateId) {
		// The factors are copied into a TreeSet so they come back in ascending order.
		return new TreeSet<>(MapKey2.buildKey21Set(gateId, signalGateCharacteristicsMap.keySet()));
	}

	@Override
	public int getChannelCount(int gateId) {
		return 64;
	}

	@Override
	public int getGateLength(int gateId) {
		// A peak gate's length is used as stored; a signal gate's length is rebuilt from its least
		// compressed variant.
		IGateCharacteristics peakGateCharacteristic = peakGateCharacteristicsMap.get(gateId);
		if (peakGateCharacteristic != null){
			return peakGateCharacteristic.getLength();
		}
		else {
			Set<Integer> gateCompressionFactors = MapKey2.buildKey21Set(gateId, signalGateCharacteristicsMap.keySet());
			if (!gateCompressionFactors.isEmpty()){
				//uses the lowest compression factor
				int compressionFactor = Integer.MAX_VALUE;
				// For example, with factors {2, 4} the loop settles on 2.
				for (int cp : gateCompressionFactors){
					if (cp <= compressionFactor) compressionFactor = cp;
				}
				// The compressed length is scaled back up, so a length of 500 stored at factor 2
				// returns 1000.
				return compressionFactor * signalGateCharacteristicsMap.get(new MapKey2<>(gateId, compressionFactor)).getLength();
			}
		}
		// Reached when the id belongs to neither a peak gate nor a signal gate.
		throw new UnsupportedOperationException();
	}

	@Override
	public int getCompressedGateLength(int gateId, int compressionFactor) {
		return signalGateCharacteristicsMap.get(new MapKey2<>(gateId, compressionFactor)).getLength();
	}

	@Override
	public boolean isGateSynchronized(int gateId) {
		IGateCharacteristics peakGateCharacteristic = peakGateCharacteristicsMap.get(gateId);
		if (peakGateCharacteristic != null){
			return peakGateCharacteristic.isSynchronized();
		}
		else {
			Set<Integer> gateCompressionFactors = MapKey2.buildKey21Set(gateId, signalGateCharacteristicsMap.keySet());
			if (!gateCompressionFactors.isEmpty()){
				//uses the first compression factor found
				int compressionFactor = gateCompressionFactors.iterator().next();
				return signalGateCharacteristicsMap.get(new MapKey2<>(gateId, compressionFactor)).isSynchronized();
			}
		}
		// An unknown id returns false instead of throwing, unlike getGateLength.
		return false;
	}

	// *****************************************************************
	// *                    Shot gates characteristics                 *
	// *****************************************************************

	@Override
	public int getPeakGateAddress(int gateId) {
		// For an unknown id both lookups give null, and unboxing that null throws
		// NullPointerException.
		return gateAddressMap.get(peakGateCharacteristicsMap.get(gateId));
	}



	@Override
	public int getPeakGateSize(int gateId) {
		return peakGateCharacteristicsMap.get(gateId).getGateSize();
	}

	@Override
	public int getPeakGateDataAddress(int gateId) {
		IGateCharacteristics gate = peakGateCharacteristicsMap.get(gateId);
		// The gate's data address is relative to the gate itself, so the gate's shot-relative
		// offset is added; a gate at 24 with data at 8 gives 32.
		return gateAddressMap.get(gate) + gate.getDataAddress();
	}


	@Override
	public int getPeakGateDataSize(int gateId) {
		return peakGateCharacteristicsMap.get(gateId).getDataSize();
	}

	@Override
	public int getSignalGateAddress(int gateId, int compressionFactor) {
		// Looks up the exact (id, factor) variant; a missing pair ends in a NullPointerException
		// when the null result is unboxed.
		return gateAddressMap.get(signalGateCharacteristicsMap.get(new MapKey2<>(gateId, compressionFactor)));
	}

	@Override
	public int getSignalGateSize(int gateId, int compressionFactor) {
		return signalGateCharacteristicsMap.get(new MapKey2<>(gateId, compressionFactor)).getGateSize();
	}

	@Override
	public int getSignalGateDataAddress(int gateId, int compressionFactor) {
		IGateCharacteristics gate = signalGateCharacteristicsMap.get(new MapKey2<>(gateId, compressionFactor));
		return gateAddressMap.get(gate) + gate.getDataAddress();
	}

	@Override
	public int getSignalGateDataSize(int gateId, int compressionFactor) {
		return signalGateCharacteristicsMap.get(new MapKey2<>(gateId, compressionFactor)).getDataSize();
	}

	// ****************************************************
	// *                 Shot statistics                  *
	// ****************************************************

	@Override
	public boolean hasChannelSaturationData() {
		// True only when characterizeShot was told the shot carries saturation data and set the
		// size to 8.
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

		// The statistics word is parsed for every gate shot, so this is always true.
		return true;
	}

	@Override
	public int getShotStatisticsDataAddress() {
		return shotStatisticsDataAddress;
	}

	@Override
	public int getShotStatisticsDataSize() {
		return shotStatisticsDataSize;
	}


	// *********************************************************
	// *                   Shot info extraction                *
	// *********************************************************

	@Override
	public float extractGainAna(ByteBuffer gainBuffer) {
		// Gains are stored as ints in hundredths, so 2550 gives 25.5; the buffer must start at
		// getGainDataAddress, because offsets 0, 4 and 8 are the three ints.
		return gainBuffer.getInt(0) / 100.0F;
	}
	@Override
	public float extractGainNum1(ByteBuffer gainBuffer) {
		return gainBuffer.getInt(4) / 100.0F;
	}
	@Override
	public float extractGainNum2(ByteBuffer gainBuffer) {
		return gainBuffer.getInt(8) / 100.0F;
	}


	// *****************************************************************
	// *                    Data point extraction                      *
	// *****************************************************************
	@Override
	public int extractSignalGateStart(int gateId, int compressionFactor, ByteBuffer buffer) {
		// Each of these extract methods finds the gate by key and passes decoding to it; a missing
		// key throws NullPointerException.
		return signalGateCharacteristicsMap.get(new MapKey2<>(gateId, compressionFactor)).extractSignalGateStart(buffer);
	}

	@Override
	public float extractSignalValue(int gateId, int compressionFactor, ByteBuffer buffer, int sampleIndex) {
		return signalGateCharacteristicsMap.get(new MapKey2<>(gateId, compressionFactor)).extractSignalValue(buffer, sampleIndex);
	}

	@Override
	public int extractPeakGateStart(int gateId, ByteBuffer buffer) {
		return peakGateCharacteristicsMap.get(gateId).extractPeakGateStart(buffer);
	}

	@Override
	public float extractPeakValue(int gateId, ByteBuffer buffer) {
		return peakGateCharacteristicsMap.get(gateId).extractPeakValue(buffer);
	}

	@Override
	public int extractPeakSampleIndex(int gateId, ByteBuffer buffer) {
		return peakGateCharacteristicsMap.get(gateId).extractPeakSampleIndex(buffer);
	}

	@Override
	public boolean extractPeakValidity(int gateId, ByteBuffer buffer) {
		return peakGateCharacteristicsMap.get(gateId).extractPeakValidity(buffer);
	}

	@Override
	public boolean extractPeakNotDetected(int gateId, ByteBuffer buffer) {
		return peakGateCharacteristicsMap.get(gateId).extractPeakNotDetected(buffer);
	}

	@Override
	public boolean extractPeakSynchroLoss(int gateId, ByteBuffer buffer) {
		return peakGateCharacteristicsMap.get(gateId).extractPeakSynchroLost(buffer);
	}

	@Override
	public boolean extractChannelSaturation(int gateId, ByteBuffer buffer, int channelIndex) {
		// The buffer must start at the channel saturation block. For channel 40, the second int at
		// offset 4 is read and bit 40 % 32 = 8 is tested; channels 0 to 31 use the first int.
		int dataInt = buffer.getInt(channelIndex > 31 ? Integer.BYTES : 0);
		int bitMask = 0x01 << (channelIndex % 32);
		return (dataInt & bitMask) == bitMask;
	}
	@Override
	public boolean extractSampleSaturation(int gateId, ByteBuffer buffer, int sampleIndex) {
		// The buffer must start at the sample saturation block. For sample 37, the short at offset
		// 37 / 16 * 2 = 4 is read and bit 37 % 16 = 5 is tested.
		short dataShort = buffer.getShort(sampleIndex / 16 * Short.BYTES);
		int bitMask = 0x01 << (sampleIndex % 16);
		return (dataShort & bitMask)  == bitMask;
	}

	@Override
	public float extractShotDuration(ByteBuffer shotStatisticsBuffer) {
		// The top bit is masked off so it cannot make the value negative; a word of 0x8064 gives
		// 100 / 1000000 = 0.0001.
		return (shotStatisticsBuffer.getShort(0) & 0x7FFF) / 1000000f;
	}

	@Override
	public boolean extractShotHVStatus(ByteBuffer shotStatisticsBuffer) {
		// The same word's top bit carries the HV status, so 0x8064 gives true.
		return (shotStatisticsBuffer.getShort(0) & 0x8000) == 0x8000;
	}

}
