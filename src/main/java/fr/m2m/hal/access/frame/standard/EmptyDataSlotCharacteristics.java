/*
 * Gives a non-null data slot description for default initialization. The shared instance from
 * get() reports itself as empty and reports zero salvoes and zero shots. Every gate id query
 * returns an immutable empty set, and every has* flag, hasGainInfo included, returns false. The
 * address, size, length, type, count-per-shot and extract methods throw
 * UnsupportedOperationException instead. A caller that tests isEmpty, the counts, the id sets or
 * the has* flags first therefore never reaches a throwing method, and a caller that skips those
 * checks gets an exception rather than an offset.
 */
package fr.m2m.hal.access.frame.standard;

import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;

/**
 * Null class which can be used for default initialization.
 */
public class EmptyDataSlotCharacteristics implements IDataSlotCharacteristics {
	// ------------------------------------------------------------------------
	// STATIC ATTRIBUTES
	// ------------------------------------------------------------------------
	
	/** Instance */
	private static final EmptyDataSlotCharacteristics instance = new EmptyDataSlotCharacteristics();
	
	// ------------------------------------------------------------------------
	// PUBLIC STATIC INSTANCIATION FUNCTIONS
	// ------------------------------------------------------------------------
	
	/**
	 * @return an empty data slot information.
	 */
	public static IDataSlotCharacteristics get() {
		// Returns the same static instance on each call, and the class has no instance fields, so
		// sharing it carries no state between callers. Comparing with == against get() only
		// matches that shared object, because the implicit public constructor can still create
		// distinct instances; isEmpty() is the test that covers both.
		return instance;
	}
	
	// ------------------------------------------------------------------------
	// IDataSlotCharacteristics : DATA SLOT ACCESSORS
	// ------------------------------------------------------------------------

	@Override
	public boolean isEmpty() {
		// Returns true unconditionally, which agrees with getSalvoCount() returning 0; callers
		// check this before touching any other accessor.
		return true;
	}

	@Override
	public int getSalvoCount() {
		// Zero salvoes means a loop bounded by getSalvoCount() runs no iterations, so the shot,
		// gate and extraction methods that throw are not reached from such a loop.
		return 0;
	}

	@Override
	public int getShotCount(int salvoIndex) {
		// Returns 0 for any salvoIndex without validating it, including negative or out-of-range
		// values; with zero salvoes there is no valid index, so a nested shot loop also runs zero
		// times.
		return 0;
	}

	// ------------------------------------------------------------------------
	// IDataSlotCharacteristics : MUTUALIZED SHOT DATA ACCESSORS
	// ------------------------------------------------------------------------

	@Override
	public int getShotAddress(int salvoIndex, int shotIndex) {
		// Throws for every salvo/shot pair: there is no shot to place in a buffer, so no offset is
		// reported. Callers reach this only if they ignored getShotCount() returning 0.
		throw new UnsupportedOperationException();
	}

	/**
	 * The size lookup follows the same rule as the address lookup and throws for any indices.
	 */
	@Override
	public int getShotSize(int salvoIndex, int shotIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasGainInfo() {
		// Returns false, so callers that guard gain reading on this flag skip getGainDataAddress,
		// getGainDataSize and the extractGain methods, all of which throw here.
		return false;
	}

	@Override
	public int getGainDataAddress(int salvoIndex, int shotIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getGainDataSize(int salvoIndex, int shotIndex) {
		throw new UnsupportedOperationException();
	}

	// ------------------------------------------------------------------------
	// IDataSlotCharacteristics : SHOT TYPE AND GATES
	// ------------------------------------------------------------------------
	
	@Override
	public IShotCharacteristics.EnumShotType getShotType(int shotIndex) {
		// Takes only a shot index and throws for any value, including 0; unlike getShotCount, it
		// has no neutral answer to give.
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<Integer> getGateIds(int salvoIndex) {
		// Collections.emptySet() is immutable, so iterating it yields nothing, and any add or
		// remove on the returned set throws UnsupportedOperationException.
		return Collections.emptySet();
	}

	@Override
	public Set<Integer> getPeakGateIds(int salvoIndex) {
		// Empty for any salvo, so peak-gate lookups such as getPeakGateAddress are never driven by
		// iterating these ids.
		return Collections.emptySet();
	}

	@Override
	public Set<Integer> getSignalGateIds(int salvoIndex) {
		// Empty for any salvo, so iterating signal gates skips the compression-factor and
		// signal-gate accessors.
		return Collections.emptySet();
	}

	@Override
	public SortedSet<Integer> getGateCompressionFactors(int salvoIndex, int shotIndex) {
		// Returns an immutable empty SortedSet, so first() and last() on it throw
		// NoSuchElementException; callers must test it for emptiness or iterate it instead.
		return Collections.emptySortedSet();
	}

	@Override
	public int getGateLength(int salvoIndex, int shotIndex, int gateId) {
		// Throws for any gate id, since getGateIds never offers one.
		throw new UnsupportedOperationException();
	}

	@Override
	public int getCompressedGateLength(int salvoIndex, int shotIndex, int gateId, int compressionFactor) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isGateSynchronized(int salvoIndex, int shotIndex) {
		// Throws rather than returning false, unlike the has* flags, so it cannot serve as a test
		// made before gates have been found.
		throw new UnsupportedOperationException();
	}

	@Override
	public int getPeakGateAddress(int salvoIndex, int shotIndex, int gateId) {
		// This and the peak and signal gate address and size lookups that follow throw for any
		// indices and compression factor.
		throw new UnsupportedOperationException();
	}

	@Override
	public int getPeakGateSize(int salvoIndex, int shotIndex, int gateId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getPeakGateDataAddress(int salvoIndex, int shotIndex, int gateId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getPeakGateDataSize(int salvoIndex, int shotIndex, int gateId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getSignalGateAddress(int salvoIndex, int shotIndex, int gateId, int compressionFactor) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getSignalGateSize(int salvoIndex, int shotIndex, int gateId, int compressionFactor) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getSignalGateDataAddress(int salvoIndex, int shotIndex, int gateId, int compressionFactor) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getSignalGateDataSize(int salvoIndex, int shotIndex, int gateId, int compressionFactor) {
		throw new UnsupportedOperationException();
	}

	// ------------------------------------------------------------------------
	// IDataSlotCharacteristics : TFM
	// ------------------------------------------------------------------------

	@Override
	public int getTfmColumnCount(int index) {
		// TFM column and row counts throw rather than returning 0; hasTfmPixelData is the check
		// that answers false for any index.
		throw new UnsupportedOperationException();
	}

	@Override
	public int getTfmRowCount(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getTfmPixelDataAddress(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getTfmPixelDataSize(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasTfmPixelData(int index) {
		// Returns false for any index, so callers that test it skip the pixel address and size
		// lookups and extractTfmPixelValue, all of which throw.
		return false;
	}

	@Override
	public boolean hasTfmHEcho(int index) {
		// The horizontal and vertical echo flags are both false, guarding the HEcho and VEcho data
		// lookups and extractors below.
		return false;
	}

	@Override
	public boolean hasTfmVEcho(int index) {
		return false;
	}

	@Override
	public int getTfmVEchoDataAddress(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getTfmVEchoDataSize(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getTfmHEchoDataAddress(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getTfmHEchoDataSize(int index) {
		throw new UnsupportedOperationException();
	}

	// ------------------------------------------------------------------------
	// IDataSlotCharacteristics : Advanced TFM
	// ------------------------------------------------------------------------

	@Override
	public boolean hasAtfmProfilePixelData(int index) {
		// The advanced TFM group follows the same split. The profile pixel, profile curve,
		// specimen pixel and specimen echo flags all return false, and each count, address, size
		// and extract method in the group throws.
		return false;
	}

	@Override
	public int getAtfmProfileColumnCount(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getAtfmProfileRowCount(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getAtfmProfilePixelDataAddress(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getAtfmProfilePixelDataSize(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasAtfmProfileCurve(int index) {
		// Returns false for any index, so callers that test it skip the profile curve address and
		// size lookups and extractAtfmProfileCurveDepth, which throw.
		return false;
	}

	@Override
	public int getAtfmProfileCurveDataAddress(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getAtfmProfileCurveDataSize(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasAtfmSpecimenPixelData(int index) {
		return false;
	}

	@Override
	public int getAtfmSpecimenColumnCount(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getAtfmSpecimenRowCount(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getAtfmSpecimenPixelDataAddress(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getAtfmSpecimenPixelDataSize(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasAtfmSpecimenHEcho(int index) {
		return false;
	}

	@Override
	public int getAtfmHEchoDataAddress(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getAtfmHEchoDataSize(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasAtfmSpecimenVEcho(int index) {
		return false;
	}

	@Override
	public int getAtfmVEchoDataAddress(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getAtfmVEchoDataSize(int index) {
		throw new UnsupportedOperationException();
	}
	
	// ------------------------------------------------------------------------
	// IDataSlotCharacteristics : FMC
	// ------------------------------------------------------------------------
	
	@Override
	public int getFmcLength(int salvoIndex, int shotIndex) {
		// FMC length and channel count throw even though getShotCount is 0; hasFmcData, which
		// returns false for any salvo, is the flag to consult first.
		throw new UnsupportedOperationException();
	}

	@Override
	public int getFmcChannelCount(int salvoIndex, int shotIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getFmcSignalAddress(int salvoIndex, int shotIndex, int channelIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getFmcSignalSize(int salvoIndex, int shotIndex, int channelIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getFmcSignalDataAddress(int salvoIndex, int shotIndex, int channelIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getFmcSignalDataSize(int salvoIndex, int shotIndex, int channelIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasFmcData(int salvoIndex) {
		// Returns false for any salvo index, so callers that test it skip the FMC signal
		// addresses, sizes and extractFmcSignalValue.
		return false;
	}
	
	// ------------------------------------------------------------------------
	// IDataSlotCharacteristics : STATISTICS
	// ------------------------------------------------------------------------

	@Override
	public int getSampleCount(int salvoIndex, int shotIndex) {
		// Throws rather than returning 0, so it cannot bound a sample loop on an empty slot unless
		// isEmpty() was checked first.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSaturationEnabled(int salvoIndex, int shotIndex) {
		// Throws rather than returning false; a saturation query has to be guarded by
		// hasChannelSaturationData or hasSampleSaturationData, both false here.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasChannelSaturationData(int salvoIndex, int shotIndex) {
		// Returns false for any salvo/shot pair; the channel saturation address and size lookups
		// and extractChannelSaturation behind it throw.
		return false;
	}

	@Override
	public int getChannelSaturationDataAddress(int salvoIndex, int shotIndex, int channelIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getChannelSaturationDataSize(int salvoIndex, int shotIndex, int channelIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasSampleSaturationData(int salvoIndex, int shotIndex) {
		// Returns false for any salvo/shot pair; the sample saturation lookups and
		// extractSampleSaturation behind it throw.
		return false;
	}

	@Override
	public int getSampleSaturationDataAddress(int salvoIndex, int shotIndex, int channelIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getSampleSaturationDataSize(int salvoIndex, int shotIndex, int channelIndex) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean hasShotStatistics(int salvoIndex, int shotIndex) {
		// Returns false; the statistics address and size lookups, extractShotHVStatus and
		// extractShotDuration all throw.
		return false;
	}

	@Override
	public int getShotStatisticsDataAddress(int salvoIndex, int shotIndex, int channelIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getShotStatisticsDataSize(int salvoIndex, int shotIndex, int channelIndex) {
		throw new UnsupportedOperationException();
	}

	// ------------------------------------------------------------------------
	// IDataSlotCharacteristics : DATA EXTRACTION
	// ------------------------------------------------------------------------
	
	@Override
	public int getChannelCount(int salvoIndex, int shotIndex) {
		// Throws instead of returning 0. The extraction methods below are reached only by callers
		// that skipped the emptiness and flag checks, and those callers get
		// UnsupportedOperationException at this first call.
		throw new UnsupportedOperationException();
	}

	// ......................
	// Mutualized shot ana gain

	@Override
	public float extractGainAna(int salvoIndex, int shotIndex, ByteBuffer buffer) {
		// Ignores the buffer entirely: no bytes are read, and its position is left unchanged
		// before the exception is thrown.
		throw new UnsupportedOperationException();
	}

	// ......................
	// Mutualized shot num gain
	
	@Override
	public float extractGainNum1(int salvoIndex, int shotIndex, ByteBuffer buffer) {
		// Both numeric gain extractors behave like extractGainAna and throw without reading the
		// buffer.
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractGainNum2(int salvoIndex, int shotIndex, ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	// ......................
	// Gate
	
	@Override
	public int extractGateSignalGateStart(int salvoIndex, int shotIndex, int gateId, int compressionFactor, ByteBuffer buffer) {
		// The gate extractors throw for any gate id, compression factor and sample index, whatever
		// the buffer holds.
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractGateSignalValue(int salvoIndex, int shotIndex, int gateId, int compressionFactor, ByteBuffer buffer, int sampleIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int extractGatePeakGateStart(int salvoIndex, int shotIndex, int gateId, ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractGatePeakValue(int salvoIndex, int shotIndex, int gateId, ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int extractGatePeakSampleIndex(int salvoIndex, int shotIndex, int gateId, ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The validity, not-detected and synchro-loss extractors throw rather than returning false, so
	 * an empty slot never reports a peak as valid or invalid.
	 */
	@Override
	public boolean extractGatePeakValidity(int salvoIndex, int shotIndex, int gateId, ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean extractGatePeakNotDetected(int salvoIndex, int shotIndex, int gateId, ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean extractGatePeakSynchroLoss(int salvoIndex, int shotIndex, int gateId, ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	// ......................
	// Tfm

	@Override
	public float extractTfmPixelValue(int index, ByteBuffer buffer, int columnIndex, int rowIndex) {
		// The TFM extractors throw for any column or row, which matches hasTfmPixelData,
		// hasTfmHEcho and hasTfmVEcho returning false.
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractTfmHEchoValue(int index, ByteBuffer buffer, int columnIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int extractTfmHEchoRowIndex(int index, ByteBuffer buffer, int columnIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractTfmVEchoValue(int index, ByteBuffer buffer, int rowIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int extractTfmVEchoColumnIndex(int index, ByteBuffer buffer, int rowIndex) {
		throw new UnsupportedOperationException();
	}

	// ......................
	// Advanced Tfm

	@Override
	public float extractAtfmProfilePixelValue(int index, ByteBuffer buffer, int columnIndex, int rowIndex) {
		// The advanced TFM extractors throw for any column or row without reading the buffer.
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractAtfmProfileCurveDepth(int index, ByteBuffer buffer, int columnIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractAtfmSpecimenPixelValue(int index, ByteBuffer buffer, int columnIndex, int rowIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractAtfmSpecimenHEchoValue(int index, ByteBuffer buffer, int columnIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int extractAtfmSpecimenHEchoRowIndex(int index, ByteBuffer buffer, int columnIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractAtfmSpecimenVEchoValue(int index, ByteBuffer buffer, int rowIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int extractAtfmSpecimenVEchoColumnIndex(int index, ByteBuffer buffer, int rowIndex) {
		throw new UnsupportedOperationException();
	}

	// ......................
	// FMC Signal
	
	@Override
	public float extractFmcSignalValue(int salvoIndex, int shotIndex, int channelIndex, ByteBuffer buffer, int sampleIndex) {
		// Throws for any channel and sample index; hasFmcData returning false is the guard.
		throw new UnsupportedOperationException();
	}
	
	// ......................
	// Statistics

	@Override
	public boolean extractChannelSaturation(int salvoIndex, int shotIndex, int channelIndex, ByteBuffer buffer, int sampleIndex) {
		// The saturation extractors throw for any sample index; hasChannelSaturationData and
		// hasSampleSaturationData are the checks that return false.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean extractSampleSaturation(int salvoIndex, int shotIndex, int channelIndex, ByteBuffer buffer, int sampleIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean extractShotHVStatus(int salvoIndex, int shotIndex, int channelIndex, ByteBuffer buffer) {
		// HV status and shot duration throw without reading the buffer; hasShotStatistics returns
		// false for the same indices.
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractShotDuration(int salvoIndex, int shotIndex, int channelIndex, ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}
}
