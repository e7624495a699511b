/*
 * Works out where each kind of measurement data sits inside a data-slot frame and how to decode
 * it. It does this by turning a slot and shot pair into a shot-characteristics object and asking
 * that object, or its gate, TFM, A-TFM or FMC part, for the answer. Subclasses supply only
 * getShotCharacteristics, and every method here goes through it. Address getters add the shot's
 * base address from getShotAddress to the offset the shot object reports, while sizes, counts and
 * flags come back unchanged. Properties handled as slot-wide, such as shot type, gate ids and TFM
 * or A-TFM grid sizes, are read from shot 0. Extraction methods hand the caller's ByteBuffer
 * straight to the shot object for decoding.
 */
package fr.m2m.hal.access.frame.dataSlot;

import fr.m2m.hal.access.frame.ACharacterizer;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.SortedSet;

/**
 * Holds no fields of its own, so all frame layout knowledge lives in whatever
 * getShotCharacteristics returns. The class fulfils IDataSlotCharacteristics purely by routing
 * each call to the right shot object.
 */
public abstract class ADataSlotCharacterizer extends ACharacterizer implements IDataSlotCharacteristics {

	/**
	 * The single hook every method depends on. It must return a usable object for shot 0 of any
	 * slot that is queried, because slot-wide answers are always taken from shot 0. It must also
	 * work for slot 0, shot 0, which hasGainInfo asks for without any slot argument.
	 */
	abstract public IShotCharacteristics getShotCharacteristics(int slotNum, int shotNum);

	/*========================================================================================
	 * Gain
	 *========================================================================================*/

	@Override
	public boolean hasGainInfo() {
		// Gain presence is answered once for the whole frame, from slot 0, shot 0.
		return getShotCharacteristics(0, 0).hasGainInfo();
	}

	@Override
	public int getGainDataAddress(int slotNum, int shotNum) {
		// Gives an absolute position. For example, a shot starting at 1000 whose gain data sits 24
		// bytes into the shot gives 1000 + 24 = 1024.
		return getShotAddress(slotNum, shotNum)
				+ getShotCharacteristics(slotNum, shotNum).getGainDataAddress();
	}

	@Override
	public int getGainDataSize(int slotNum, int shotNum) {
		// Sizes are lengths, not positions, so no shot base address is added to them.
		return getShotCharacteristics(slotNum, shotNum).getGainDataSize();
	}

	@Override
	public IShotCharacteristics.EnumShotType getShotType(int slotNum) {
		// The type of shot 0 stands for the whole slot, and each TFM and A-TFM has method below
		// depends on it.
		return getShotCharacteristics(slotNum, 0).getShotType();
	}

	/*========================================================================================
	 * Gate shot
	 *========================================================================================*/

	@Override
	public Set<Integer> getGateIds(int slotNum) {
		// Gate ids are a per-slot set taken from shot 0. Gate lengths, addresses and sizes further
		// down are asked per shot.
		return getShotCharacteristics(slotNum, 0).getGateShotCharacteristics().getGateIds();
	}

	@Override
	public Set<Integer> getPeakGateIds(int slotNum) {
		return getShotCharacteristics(slotNum, 0).getGateShotCharacteristics().getPeakGateIds();
	}

	@Override
	public Set<Integer> getSignalGateIds(int slotNum) {
		return getShotCharacteristics(slotNum, 0).getGateShotCharacteristics().getSignalGateIds();
	}

	@Override
	public SortedSet<Integer> getGateCompressionFactors(int slotNum, int gateId) {
		return getShotCharacteristics(slotNum, 0).getGateShotCharacteristics().getGateCompressionFactors(gateId);
	}

	@Override
	public boolean isGateSynchronized(int slotNum, int gateId) {
		return getShotCharacteristics(slotNum, 0).getGateShotCharacteristics().isGateSynchronized(gateId);
	}

	@Override
	public int getGateLength(int slotNum, int shotNum, int gateId) {
		// Unlike the gate id set, a gate's length is read from the requested shot, so it can
		// differ between shots of one slot.
		return getShotCharacteristics(slotNum, shotNum).getGateShotCharacteristics().getGateLength(gateId);
	}

	@Override
	public int getCompressedGateLength(int slotNum, int shotNum, int gateId, int factorId) {
		return getShotCharacteristics(slotNum, shotNum).getGateShotCharacteristics().getCompressedGateLength(gateId, factorId);
	}

	@Override
	public int getPeakGateAddress(int slotNum, int shotNum, int gateId) {
		// The peak gate block offset is relative to the shot in the shot object and is made
		// absolute here by adding the shot base.
		return getShotAddress(slotNum, shotNum)
				+ getShotCharacteristics(slotNum, shotNum).getGateShotCharacteristics().getPeakGateAddress(gateId);
	}

	@Override
	public int getPeakGateSize(int slotNum, int shotNum, int gateId) {
		return getShotCharacteristics(slotNum, shotNum).getGateShotCharacteristics().getPeakGateSize(gateId);
	}

	@Override
	public int getPeakGateDataAddress(int slotNum, int shotNum, int gateId) {
		// This is a separate offset from getPeakGateAddress, though it is made absolute in the
		// same way. Callers should not derive one from the other.
		return getShotAddress(slotNum, shotNum)
				+ getShotCharacteristics(slotNum, shotNum).getGateShotCharacteristics().getPeakGateDataAddress(gateId);
	}

	@Override
	public int getPeakGateDataSize(int slotNum, int shotNum, int gateId) {
		return getShotCharacteristics(slotNum, shotNum).getGateShotCharacteristics().getPeakGateDataSize(gateId);
	}

	@Override
	public int getSignalGateAddress(int slotNum, int shotNum, int gateId, int factorId) {
		// The block is chosen by both gateId and factorId, so each gate and compression factor
		// pair has its own offset within the shot.
		return getShotAddress(slotNum, shotNum)
				+ getShotCharacteristics(slotNum, shotNum).getGateShotCharacteristics().getSignalGateAddress(gateId, factorId);
	}

	@Override
	public int getSignalGateSize(int slotNum, int shotNum, int gateId, int factorId) {
		return getShotCharacteristics(slotNum, shotNum).getGateShotCharacteristics().getSignalGateSize(gateId, factorId);
	}

	@Override
	public int getSignalGateDataAddress(int slotNum, int shotNum, int gateId, int factorId) {
		return getShotAddress(slotNum, shotNum)
				+ getShotCharacteristics(slotNum, shotNum).getGateShotCharacteristics().getSignalGateDataAddress(gateId, factorId);
	}

	@Override
	public int getSignalGateDataSize(int slotNum, int shotNum, int gateId, int factorId) {
		return getShotCharacteristics(slotNum, shotNum).getGateShotCharacteristics().getSignalGateDataSize(gateId, factorId);
	}

	/*========================================================================================
	 * TFM shot
	 *========================================================================================*/

	@Override
	public int getTfmColumnCount(int slotNum) {
		// Row and column counts for TFM carry no shot-type check of their own, unlike the has
		// methods below, and always come from shot 0.
		return getShotCharacteristics(slotNum, 0).getTfmShotCharacteristics().getColumnCount();
	}

	@Override
	public int getTfmRowCount(int slotNum) {
		return getShotCharacteristics(slotNum, 0).getTfmShotCharacteristics().getRowCount();
	}

	@Override
	public boolean hasTfmPixelData(int slotNum) {
		// Returns false for any shot type other than TFM, and only then calls
		// getTfmShotCharacteristics. On a TFM slot the answer is whatever the TFM part reports.
		// Callers should check this before using the TFM address and size getters, which do no
		// type check.
		return (getShotType(slotNum) == IShotCharacteristics.EnumShotType.TFM)
			? getShotCharacteristics(slotNum, 0).getTfmShotCharacteristics().hasPixelData() : false;
	}

	@Override
	public int getTfmPixelDataAddress(int slotNum) {
		// There is no shot parameter. The pixel data is always located from shot 0's base address
		// plus the TFM offset.
		return getShotAddress(slotNum, 0)
				+ getShotCharacteristics(slotNum, 0).getTfmShotCharacteristics().getPixelDataAddress();
	}

	@Override
	public int getTfmPixelDataSize(int slotNum) {
		return getShotCharacteristics(slotNum, 0).getTfmShotCharacteristics().getPixelDataSize();
	}

	@Override
	public boolean hasTfmHEcho(int slotNum) {
		// Uses the same TFM type guard as hasTfmPixelData before the TFM part is touched.
		return (getShotType(slotNum) == IShotCharacteristics.EnumShotType.TFM)
			? getShotCharacteristics(slotNum, 0).getTfmShotCharacteristics().hasHEcho() : false;
	}

	@Override
	public int getTfmHEchoDataAddress(int slotNum) {
		return getShotAddress(slotNum, 0)
				+ getShotCharacteristics(slotNum, 0).getTfmShotCharacteristics().getHEchoDataAddress();
	}

	@Override
	public int getTfmHEchoDataSize(int slotNum) {
		return getShotCharacteristics(slotNum, 0).getTfmShotCharacteristics().getHEchoDataSize();
	}

	@Override
	public boolean hasTfmVEcho(int slotNum) {
		// Uses the same guard for vertical echo data, so non-TFM slots give false without a TFM
		// lookup.
		return (getShotType(slotNum) == IShotCharacteristics.EnumShotType.TFM)
				? getShotCharacteristics(slotNum, 0).getTfmShotCharacteristics().hasVEcho() : false;
	}

	@Override
	public int getTfmVEchoDataAddress(int slotNum) {
		return getShotAddress(slotNum, 0)
				+ getShotCharacteristics(slotNum, 0).getTfmShotCharacteristics().getVEchoDataAddress();
	}

	@Override
	public int getTfmVEchoDataSize(int slotNum) {
		return getShotCharacteristics(slotNum, 0).getTfmShotCharacteristics().getVEchoDataSize();
	}

	/*========================================================================================
	 * A-TFM shot
	 *========================================================================================*/

	@Override
	public int getAtfmProfileColumnCount(int slotNum) {
		// The A-TFM accessors mirror the TFM ones. They read from shot 0 and take no shot
		// argument.
		return getShotCharacteristics(slotNum, 0).getAtfmShotCharcteristics().getProfileColumnCount();
	}

	@Override
	public int getAtfmProfileRowCount(int slotNum) {
		return getShotCharacteristics(slotNum, 0).getAtfmShotCharcteristics().getProfileRowCount();
	}

	@Override
	public boolean hasAtfmProfilePixelData(int slotNum) {
		// Returns false for any shot type other than ATFM, and the A-TFM part is queried only for
		// ATFM slots. The A-TFM address and size getters have no such guard.
		return (getShotType(slotNum) == IShotCharacteristics.EnumShotType.ATFM)
			? getShotCharacteristics(slotNum, 0).getAtfmShotCharcteristics().hasProfilePixelData() : false;
	}

	@Override
	public int getAtfmProfilePixelDataAddress(int slotNum) {
		return getShotAddress(slotNum, 0)
				+ getShotCharacteristics(slotNum, 0).getAtfmShotCharcteristics().getProfilePixelDataAddress();
	}

	@Override
	public int getAtfmProfilePixelDataSize(int slotNum) {
		return getShotCharacteristics(slotNum, 0).getAtfmShotCharcteristics().getProfilePixelDataSize();
	}

	@Override
	public boolean hasAtfmProfileCurve(int slotNum) {
		// The profile curve presence uses the same ATFM type guard.
		return (getShotType(slotNum) == IShotCharacteristics.EnumShotType.ATFM)
			? getShotCharacteristics(slotNum, 0).getAtfmShotCharcteristics().hasProfileCurve() : false;
	}

	@Override
	public int getAtfmProfileCurveDataAddress(int slotNum) {
		return getShotAddress(slotNum, 0)
				+ getShotCharacteristics(slotNum, 0).getAtfmShotCharcteristics().getProfileCurveDataAddress();
	}

	@Override
	public int getAtfmProfileCurveDataSize(int slotNum) {
		return getShotCharacteristics(slotNum, 0).getAtfmShotCharcteristics().getProfileCurveDataSize();
	}

	@Override
	public int getAtfmSpecimenColumnCount(int slotNum) {
		return getShotCharacteristics(slotNum, 0).getAtfmShotCharcteristics().getSpecimenColumnCount();
	}

	@Override
	public int getAtfmSpecimenRowCount(int slotNum) {
		return getShotCharacteristics(slotNum, 0).getAtfmShotCharcteristics().getSpecimenRowCount();
	}

	@Override
	public boolean hasAtfmSpecimenPixelData(int slotNum) {
		return (getShotType(slotNum) == IShotCharacteristics.EnumShotType.ATFM)
			? getShotCharacteristics(slotNum, 0).getAtfmShotCharcteristics().hasSpecimenPixelData() : false;
	}

	@Override
	public int getAtfmSpecimenPixelDataAddress(int slotNum) {
		return getShotAddress(slotNum, 0)
				+ getShotCharacteristics(slotNum, 0).getAtfmShotCharcteristics().getSpecimenPixelDataAddress();
	}

	@Override
	public int getAtfmSpecimenPixelDataSize(int slotNum) {
		return getShotCharacteristics(slotNum, 0).getAtfmShotCharcteristics().getSpecimenPixelDataSize();
	}

	@Override
	public boolean hasAtfmSpecimenHEcho(int slotNum) {
		// Horizontal echo presence for A-TFM is guarded by type. Its address and size come from
		// getAtfmHEchoDataAddress and getAtfmHEchoDataSize.
		return (getShotType(slotNum) == IShotCharacteristics.EnumShotType.ATFM)
			? getShotCharacteristics(slotNum, 0).getAtfmShotCharcteristics().hasSpecimenHEcho() : false;
	}

	@Override
	public int getAtfmHEchoDataAddress(int slotNum) {
		// This pairs with hasAtfmSpecimenHEcho. It is made absolute from shot 0's base address
		// like the other A-TFM blocks.
		return getShotAddress(slotNum, 0)
				+ getShotCharacteristics(slotNum, 0).getAtfmShotCharcteristics().getHEchoDataAddress();
	}

	@Override
	public int getAtfmHEchoDataSize(int slotNum) {
		return getShotCharacteristics(slotNum, 0).getAtfmShotCharcteristics().getHEchoDataSize();
	}

	@Override
	public boolean hasAtfmSpecimenVEcho(int slotNum) {
		return (getShotType(slotNum) == IShotCharacteristics.EnumShotType.ATFM)
			? getShotCharacteristics(slotNum, 0).getAtfmShotCharcteristics().hasSpecimenVEcho() : false;
	}

	@Override
	public int getAtfmVEchoDataAddress(int slotNum) {
		return getShotAddress(slotNum, 0)
				+ getShotCharacteristics(slotNum, 0).getAtfmShotCharcteristics().getVEchoDataAddress();
	}

	@Override
	public int getAtfmVEchoDataSize(int slotNum) {
		return getShotCharacteristics(slotNum, 0).getAtfmShotCharcteristics().getVEchoDataSize();
	}

	/*========================================================================================
	 * FMC shot
	 *========================================================================================*/

	@Override
	public int getFmcLength(int slotNum, int shotNum) {
		// FMC values are per shot. Length and channel count are read from the requested shot, not
		// shot 0.
		return getShotCharacteristics(slotNum, shotNum).getFmcShotCharacteristics().getLength();
	}

	@Override
	public int getFmcChannelCount(int slotNum, int shotNum) {
		return getShotCharacteristics(slotNum, shotNum).getFmcShotCharacteristics().getChannelCount();
	}

	@Override
	public int getFmcSignalAddress(int slotNum, int shotNum, int signalId) {
		// Each FMC signal has its own shot-relative offset chosen by signalId, with the shot base
		// added here.
		return getShotAddress(slotNum, shotNum)
				+ getShotCharacteristics(slotNum, shotNum).getFmcShotCharacteristics().getSignalAddress(signalId);
	}

	@Override
	public int getFmcSignalSize(int slotNum, int shotNum, int signalId) {
		return getShotCharacteristics(slotNum, shotNum).getFmcShotCharacteristics().getSignalSize(signalId);
	}

	@Override
	public int getFmcSignalDataAddress(int slotNum, int shotNum, int signalId) {
		return getShotAddress(slotNum, shotNum)
				+ getShotCharacteristics(slotNum, shotNum).getFmcShotCharacteristics().getSignalDataAddress(signalId);
	}

	@Override
	public int getFmcSignalDataSize(int slotNum, int shotNum, int signalId) {
		return getShotCharacteristics(slotNum, shotNum).getFmcShotCharacteristics().getSignalDataSize(signalId);
	}

	/*========================================================================================
	 * Sampling
	 *========================================================================================*/

	@Override
	public int getSampleCount(int slotNum, int shotNum) {
		return getShotCharacteristics(slotNum, shotNum).getSampleCount();
	}

	/*========================================================================================
	 * Saturation data
	 *========================================================================================*/

	@Override
	public boolean hasChannelSaturationData(int slotNum, int shotNum) {
		// Saturation presence is read from shot 0 of the slot, as for other slot-wide flags.
		return getShotCharacteristics(slotNum, 0).hasChannelSaturationData();
	}

	@Override
	public int getChannelCount(int slotNum, int gateId) {
		// The channel count belongs to a gate and is read from shot 0's gate characteristics.
		return getShotCharacteristics(slotNum, 0).getGateShotCharacteristics().getChannelCount(gateId);
	}

	/**
	 * The parameters come in the order slot, gate, shot, unlike most methods here, which put the
	 * shot second. Both are ints, so swapping them still compiles.
	 */
	@Override
	public int getChannelSaturationDataAddress(int slotNum, int gateId, int shotNum) {
		return getShotAddress(slotNum, shotNum)
				+ getShotCharacteristics(slotNum, shotNum).getGateShotCharacteristics().getChannelSaturationDataAddress();
	}

	@Override
	public int getChannelSaturationDataSize(int slotNum, int gateId, int shotNum) {
		return getShotCharacteristics(slotNum, shotNum).getGateShotCharacteristics().getChannelSaturationDataSize();
	}

	@Override
	public boolean hasSampleSaturationData(int slotNum, int shotNum) {
		// Sample saturation presence is read from shot 0 of the slot.
		return getShotCharacteristics(slotNum, 0).hasSampleSaturationData();
	}

	@Override
	public int getSampleSaturationDataAddress(int slotNum, int gateId, int shotNum) {
		return getShotAddress(slotNum, shotNum)
				+ getShotCharacteristics(slotNum, shotNum).getGateShotCharacteristics().getSampleSaturationDataAddress();
	}

	/**
	 * Same parameter order as the channel saturation methods: slot, gate, then shot.
	 */
	@Override
	public int getSampleSaturationDataSize(int slotNum, int gateId, int shotNum) {
		return getShotCharacteristics(slotNum, shotNum).getGateShotCharacteristics().getSampleSaturationDataSize();
	}

	/*========================================================================================
	 * Shot statistics
	 *========================================================================================*/

	@Override
	public boolean hasShotStatistics(int slotNum, int shotNum) {
		// Statistics presence is read from shot 0 of the slot.
		return getShotCharacteristics(slotNum, 0).hasShotStatistics();
	}

	@Override
	public int getShotStatisticsDataAddress(int slotNum, int shotNum, int dataId) {
		return getShotAddress(slotNum, dataId)
				+ getShotCharacteristics(slotNum, dataId).getShotStatisticsDataAddress();
	}

	@Override
	public int getShotStatisticsDataSize(int slotNum, int shotNum, int dataId) {
		return getShotCharacteristics(slotNum, dataId).getShotStatisticsDataSize();
	}

	/*========================================================================================
	 * Data extraction
	 *========================================================================================*/

	@Override
	public float extractGainAna(int slotNum, int shotNum, ByteBuffer buffer) {
		// The buffer is passed on as given. This class neither positions nor copies it, so where
		// the gain bytes are read from is decided by the shot object and by the buffer's state set
		// up by the caller.
		return getShotCharacteristics(slotNum, shotNum).extractGainAna(buffer);
	}

	@Override
	public float extractGainNum1(int slotNum, int shotNum, ByteBuffer buffer) {
		return getShotCharacteristics(slotNum, shotNum).extractGainNum1(buffer);
	}

	@Override
	public float extractGainNum2(int slotNum, int shotNum, ByteBuffer buffer) {
		return getShotCharacteristics(slotNum, shotNum).extractGainNum2(buffer);
	}

	@Override
	public int extractGateSignalGateStart(
			int slotNum, int shotNum, int gateId, int factorId, ByteBuffer buffer) {
		// gateId and factorId should be the same pair used to locate the block with
		// getSignalGateAddress.
		return getShotCharacteristics(slotNum, shotNum)
				.getGateShotCharacteristics().extractSignalGateStart(gateId, factorId, buffer);
	}

	@Override
	public float extractGateSignalValue(
			int slotNum, int shotNum, int gateId, int factorId, ByteBuffer buffer, int index) {
		// index is passed through untouched. Its valid range is set by the shot's gate
		// characteristics.
		return getShotCharacteristics(slotNum, shotNum)
				.getGateShotCharacteristics().extractSignalValue(gateId, factorId, buffer, index);
	}

	@Override
	public int extractGatePeakGateStart(int slotNum, int shotNum, int gateId, ByteBuffer buffer) {
		return getShotCharacteristics(slotNum, shotNum)
				.getGateShotCharacteristics().extractPeakGateStart(gateId, buffer);
	}

	@Override
	public float extractGatePeakValue(int slotNum, int shotNum, int gateId, ByteBuffer buffer) {
		return getShotCharacteristics(slotNum, shotNum)
				.getGateShotCharacteristics().extractPeakValue(gateId, buffer);
	}

	@Override
	public int extractGatePeakSampleIndex(int slotNum, int shotNum, int gateId, ByteBuffer buffer) {
		return getShotCharacteristics(slotNum, shotNum)
				.getGateShotCharacteristics().extractPeakSampleIndex(gateId, buffer);
	}

	@Override
	public boolean extractGatePeakValidity(int slotNum, int shotNum, int gateId, ByteBuffer buffer) {
		return getShotCharacteristics(slotNum, shotNum)
				.getGateShotCharacteristics().extractPeakValidity(gateId, buffer);
	}

	@Override
	public boolean extractGatePeakNotDetected(int slotNum, int shotNum, int gateId, ByteBuffer buffer) {
		return getShotCharacteristics(slotNum, shotNum)
				.getGateShotCharacteristics().extractPeakNotDetected(gateId, buffer);
	}

	@Override
	public boolean extractGatePeakSynchroLoss(int slotNum, int shotNum, int gateId, ByteBuffer buffer) {
		return getShotCharacteristics(slotNum, shotNum)
				.getGateShotCharacteristics().extractPeakSynchroLoss(gateId, buffer);
	}

	@Override
	public float extractTfmPixelValue(int slotNum, ByteBuffer buffer, int columnIndex, int rowIndex) {
		// The pixel is chosen by column then row, using shot 0's TFM characteristics. It is meant
		// to be read alongside getTfmColumnCount and getTfmRowCount.
		return getShotCharacteristics(slotNum, 0)
				.getTfmShotCharacteristics().extractPixelValue(buffer, columnIndex, rowIndex);
	}

	@Override
	public float extractTfmHEchoValue(int slotNum, ByteBuffer buffer, int columnIndex) {
		return getShotCharacteristics(slotNum, 0)
				.getTfmShotCharacteristics().extractHEchoValue(buffer, columnIndex);
	}

	@Override
	public int extractTfmHEchoRowIndex(int slotNum, ByteBuffer buffer, int columnIndex) {
		return getShotCharacteristics(slotNum, 0)
				.getTfmShotCharacteristics().extractHEchoRowIndex(buffer, columnIndex);
	}

	@Override
	public float extractTfmVEchoValue(int slotNum, ByteBuffer buffer, int rowIndex) {
		return getShotCharacteristics(slotNum, 0)
				.getTfmShotCharacteristics().extractVEchoValue(buffer, rowIndex);
	}

	@Override
	public int extractTfmVEchoColumnIndex(int slotNum, ByteBuffer buffer, int rowIndex) {
		return getShotCharacteristics(slotNum, 0)
				.getTfmShotCharacteristics().extractVEchoColumnIndex(buffer, rowIndex);
	}

	@Override
	public float extractAtfmProfilePixelValue(int slotNum, ByteBuffer buffer, int columnIndex, int rowIndex) {
		// This is the A-TFM counterpart of the TFM pixel extraction, taken from shot 0.
		return getShotCharacteristics(slotNum, 0)
				.getAtfmShotCharcteristics().extractProfilePixelValue(buffer, columnIndex, rowIndex);
	}

	@Override
	public float extractAtfmProfileCurveDepth(int slotNum, ByteBuffer buffer, int columnIndex) {
		return getShotCharacteristics(slotNum, 0)
				.getAtfmShotCharcteristics().extractProfileCurveDepth(buffer, columnIndex);
	}

	@Override
	public float extractAtfmSpecimenPixelValue(int slotNum, ByteBuffer buffer, int columnIndex, int rowIndex) {
		return getShotCharacteristics(slotNum, 0)
				.getAtfmShotCharcteristics().extractSpecimenPixelValue(buffer, columnIndex, rowIndex);
	}

	@Override
	public float extractAtfmSpecimenHEchoValue(int slotNum, ByteBuffer buffer, int columnIndex) {
		return getShotCharacteristics(slotNum, 0)
				.getAtfmShotCharcteristics().extractSpecimenHEchoValue(buffer, columnIndex);
	}

	@Override
	public int extractAtfmSpecimenHEchoRowIndex(int slotNum, ByteBuffer buffer, int columnIndex) {
		return getShotCharacteristics(slotNum, 0)
				.getAtfmShotCharcteristics().extractSpecimenHEchoRowIndex(buffer, columnIndex);
	}

	@Override
	public float extractAtfmSpecimenVEchoValue(int slotNum, ByteBuffer buffer, int rowIndex) {
		return getShotCharacteristics(slotNum, 0)
				.getAtfmShotCharcteristics().extractSpecimenVEchoValue(buffer, rowIndex);
	}

	@Override
	public int extractAtfmSpecimenVEchoColumnIndex(int slotNum, ByteBuffer buffer, int rowIndex) {
		return getShotCharacteristics(slotNum, 0)
				.getAtfmShotCharcteristics().extractSpecimenVEchoColumnIndex(buffer, rowIndex);
	}

	@Override
	public float extractFmcSignalValue(
			int slotNum, int shotNum, int signalId, ByteBuffer buffer, int signalIndex) {
		// signalId picks the signal, as in getFmcSignalAddress, and signalIndex is passed through
		// as the position within it.
		return getShotCharacteristics(slotNum, shotNum)
				.getFmcShotCharacteristics().extractSignalValue(signalId, buffer, signalIndex);
	}

	@Override
	public boolean extractSampleSaturation(int slotNum, int gateId, int shotNum, ByteBuffer buffer, int index) {
		return getShotCharacteristics(slotNum, shotNum)
				.getGateShotCharacteristics().extractSampleSaturation(gateId, buffer, index);
	}

	@Override
	public boolean extractChannelSaturation(int slotNum, int gateId, int shotNum, ByteBuffer buffer, int index) {
		return getShotCharacteristics(slotNum, shotNum)
				.getGateShotCharacteristics().extractChannelSaturation(gateId, buffer, index);
	}

	@Override
	public boolean extractShotHVStatus(int slotNum, int shotNum, int shotIndex, ByteBuffer buffer) {
		return getShotCharacteristics(slotNum, shotIndex).extractShotHVStatus(buffer);
	}

	@Override
	public float extractShotDuration(int slotNum, int shotNum, int shotIndex, ByteBuffer buffer) {
		return getShotCharacteristics(slotNum, shotIndex).extractShotDuration(buffer);
	}

}
