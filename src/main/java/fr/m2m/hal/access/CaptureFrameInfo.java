/*
 * Answers layout queries about a captured frame by delegating to an IFrameCharacteristics instance
 * for the address, size and presence of each data block, and to IGeneralPlatformProperties for TFM
 * and ATFM amplitude bounds. Each kind of block comes as a has... check plus an address and size
 * pair, keyed by frame, shot, gate, sample or channel indices. Gate ids 29 and 30 reroute image,
 * echo and profile queries to ATFM-specific lookups, and gate 32 enables the saturation queries.
 * Many methods take a frameIndex they do not pass on, so those answers come from the single
 * characteristics object whatever the frame. The class holds no mutable state; both collaborators
 * are fixed at construction.
 */
package fr.m2m.hal.access;

import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics.EnumShotType;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class CaptureFrameInfo implements IFrameInfo {

    /**
     * Gate id that enables the channel and sample saturation queries; any other id makes them
     * return false.
     */
    public static final int NUMERIZATION_GATE_ID = 32;
    /**
     * Gate id that getDataIds reports for ATFM shots; it routes image and profile queries to the
     * ATFM profile lookups.
     */
    public static final int ATFM_PROFIL_GATE_ID = 30;
    /**
     * Gate id reported for ATFM shots; it routes image, HEcho and VEcho queries to the ATFM
     * specimen lookups.
     */
    public static final int ATFM_SPECIMEN_GATE_ID = 29;
    public static final int TFM_RAW_DATA_ID = 200;

    /**
     * Source of every address, size and presence answer; shared by all query methods and never
     * replaced.
     */
    private final IFrameCharacteristics frameCharacteristics;
    /**
     * Used only for the TFM and ATFM amplitude min, max and reference values.
     */
    private final IGeneralPlatformProperties platformProperties;

    /**
     * Stores both collaborators without checking them, so a null argument surfaces as a
     * NullPointerException from the first query that uses it.
     */
    public CaptureFrameInfo(IFrameCharacteristics frameCharacteristics, IGeneralPlatformProperties platformProperties) {
        this.frameCharacteristics = frameCharacteristics;
        this.platformProperties = platformProperties;
    }

    // Global and shot informations

    @Override
    public long getFrameSize(int frameIndex) {
        // frameIndex is ignored; the size comes from the characteristics object as a whole.
        return frameCharacteristics.getFrameSize();
    }

    /**
     * The trigger block maps to the coder data block; frameIndex is not consulted.
     */
    public long getTriggerAddress(int frameIndex) {
        return frameCharacteristics.getCoderDataAddress();
    }

    public int getTriggerSize(int frameIndex) {
        return frameCharacteristics.getCoderDataSize();
    }

    @Override
    public Set<Integer> getSalvoIds() {
        // The count is read once when the view is built, so the returned set keeps it even if the
        // characteristics later report another.
        final int salvoCount = frameCharacteristics.getSalvoCount();
        // Read-only view over ids 0 to salvoCount-1 with no backing collection; a count of 3
        // yields 0, 1, 2. AbstractSet provides contains by walking this iterator, and add throws
        // UnsupportedOperationException.
        return new AbstractSet<Integer>() {

            @Override
            public Iterator<Integer> iterator() {
                return new Iterator<Integer>() {

                    private int salvoIndex = 0;

                    @Override
                    public boolean hasNext() {
                        return salvoIndex < salvoCount;
                    }

                    @Override
                    public Integer next() {
                        // Returns the current index and advances without checking hasNext, so
                        // callers must check hasNext first.
                        return salvoIndex++;
                    }
                };
            }

            @Override
            public int size() {
                return salvoCount;
            }

        };
    }

    @Override
    public int getShotCount(int frameIndex) {
        // Unlike the frame-size and trigger queries, the shot count is looked up per frame.
        return frameCharacteristics.getShotCount(frameIndex);
    }

    // Shot data

    public boolean hasGain(int frameIndex) {
        return frameCharacteristics.hasGainInfo(frameIndex);
    }

    public long getGainAddress(int frameIndex, int shotIndex) {
        // The second lookup argument is fixed at 0 and frameIndex is dropped, so only the shot
        // selects the gain block.
        return frameCharacteristics.getGainDataAddress(shotIndex, 0);

    }

    public int getGainSize(int frameIndex, int shotIndex) {
        return frameCharacteristics.getGainDataSize(shotIndex, 0);
    }

    @Override
    public Set<Integer> getDataIds(int frameIndex) {
        // Shot type picks the source: TFM and GATE shots use the ids recorded in the
        // characteristics, while ATFM shots get a new mutable set of the two ATFM gate ids, 30 and
        // 29.
        switch (frameCharacteristics.getShotType(frameIndex)) {
        case TFM:
        case GATE:
            return frameCharacteristics.getDataIds(frameIndex);
        case ATFM:
            return new HashSet<Integer>(Arrays.asList(ATFM_PROFIL_GATE_ID, ATFM_SPECIMEN_GATE_ID));
        }
        // Reached for any shot type the switch does not list; a null shot type fails earlier,
        // since switching on a null enum throws NullPointerException.
        throw new UnsupportedOperationException();
    }

    // Signal

    public boolean hasSignalData(int frameIndex, int gateId) {
        // ATFM and TFM shots report no gate signal data; only other shot types consult the signal
        // gate id set.
        if (frameCharacteristics.getShotType(frameIndex) == EnumShotType.ATFM || frameCharacteristics.getShotType(frameIndex) == EnumShotType.TFM)
            return false;

        return frameCharacteristics.getSignalGateIds(frameIndex).contains(gateId);
    }

    /**
     * For a gate outside the signal gate ids, a new sorted set holding the single factor 1 is
     * returned.
     */
    public SortedSet<Integer> getSignalCompressionFactors(int frameIndex, int gateId) {
        if (frameCharacteristics.getSignalGateIds(frameIndex).contains(gateId)) {
            return frameCharacteristics.getGateCompressionFactors(frameIndex, gateId);
        }

        return new TreeSet<>(Collections.singleton(1));
    }

    public long getSignalDataAddress(int frameIndex, int gateId, int shotIndex, int sampleIndex, int channelIndex) {

        // The characteristics take gate, channel, shot, sample, not this method's order;
        // frameIndex is dropped.
        return frameCharacteristics.getSignalGateDataAddress(gateId, channelIndex, shotIndex, sampleIndex);
    }

    public int getSignalDataSize(int frameIndex, int gateId, int shotIndex, int sampleIndex, int channelIndex) {

        return frameCharacteristics.getSignalGateDataSize(gateId, channelIndex, shotIndex, sampleIndex);
    }

    // Peak
    @Override
    public boolean hasPeakData(int frameIndex, int gateId) {
        // Same shot-type exclusion as hasSignalData, checked against the peak gate ids.
        if (frameCharacteristics.getShotType(frameIndex) == EnumShotType.ATFM || frameCharacteristics.getShotType(frameIndex) == EnumShotType.TFM)
            return false;

        return frameCharacteristics.getPeakGateIds(frameIndex).contains(gateId);
    }

    @Override
    public long getPeakDataAddress(int frameIndex, int gateId, int shotIndex, int sampleIndex) {

        // The lookup takes sample before shot, the reverse of this method's parameters.
        return frameCharacteristics.getPeakGateDataAddress(gateId, sampleIndex, shotIndex);
    }

    @Override
    public int getPeakDataSize(int frameIndex, int gateId, int shotIndex, int sampleIndex) {

        return frameCharacteristics.getPeakGateDataSize(gateId, sampleIndex, shotIndex);
    }

    @Override
    public boolean hasPeakEchoData(int frameIndex, int gateId) {
        // Peak-echo presence is reported false for every gate, while address and size below still
        // answer from the max-data lookups.
        return false;
    }

    @Override
    public long getPeakEchoDataAddress(int frameIndex, int gateId, int shotIndex) {
        // Peak echo maps to the characteristics' max-data block for the gate and shot.
        return frameCharacteristics.getMaxDataAddress(gateId, shotIndex);
    }

    @Override
    public int getPeakEchoDataSize(int frameIndex, int gateId, int shotIndex) {
        return frameCharacteristics.getMaxDataSize(gateId, shotIndex);
    }

    // Pixel
    public boolean hasImageData(int frameIndex, int gateId) {
        // Gate 30 selects the ATFM profile pixels, 29 the specimen pixels, any other id the
        // generic per-gate pixel lookup; getImageDataAddress and getImageDataSize repeat this
        // routing and must stay in step with it.
        if (gateId == ATFM_PROFIL_GATE_ID)
            return frameCharacteristics.hasAtfmProfilePixel(frameIndex);

        else if (gateId == ATFM_SPECIMEN_GATE_ID)
            return frameCharacteristics.hasAtfmSpecimenPixel(frameIndex);

        else
            return frameCharacteristics.hasPixelData(frameIndex, gateId);
    }

    // TFM
    public double getTFMAmplitudeMinValue(int frameIndex) {
        // Platform-wide value with frameIndex unused, so every frame shares one TFM amplitude
        // range.
        return platformProperties.getTFMPlatformProperties().getTFMAmplitudeMinValue();

    }

    public double getTFMAmplitudeMaxValue(int frameIndex) {
        return platformProperties.getTFMPlatformProperties().getTFMAmplitudeMaxValue();
    }

    public double getTFMAmplitudeRefValue(int frameIndex) {
        return platformProperties.getTFMPlatformProperties().getTFMAmplitudeRefValue();
    }

    @Override
    public long getImageDataAddress(int frameIndex, int shotIndex, int gateId) {
        // Parameters are shot then gate here, whereas hasImageData takes frame then gate.
        if (gateId == ATFM_PROFIL_GATE_ID)
            return frameCharacteristics.getAtfmProfilePixelDataAddress(shotIndex);

        else if (gateId == ATFM_SPECIMEN_GATE_ID)
            return frameCharacteristics.getAtfmSpecimenPixelDataAddress(shotIndex);

        else
            return frameCharacteristics.getPixelDataAddress(shotIndex, gateId);

    }

    @Override
    public int getImageDataSize(int frameIndex, int shotIndex, int gateId) {
        if (gateId == ATFM_PROFIL_GATE_ID)
            return frameCharacteristics.getAtfmProfilePixelDataSize(shotIndex);

        else if (gateId == ATFM_SPECIMEN_GATE_ID)
            return frameCharacteristics.getAtfmSpecimenPixelDataSize(shotIndex);

        else
            return frameCharacteristics.getPixelDataSize(shotIndex, gateId);

    }

    // HEcho
    public boolean hasHEchoData(int frameIndex, int gateId) {
        // Only gate 29 has an ATFM HEcho; gate 30 and every other id, including 0, go to the TFM
        // lookup.
        if (gateId == ATFM_SPECIMEN_GATE_ID)
            return frameCharacteristics.hasAtfmSpecimenHEcho(frameIndex);

        else
            return frameCharacteristics.hasTfmHEcho(frameIndex, gateId);
    }

    public long getHEchoDataAddress(int frameIndex, int shotIndex, int gateId) {
        // Gate 0 goes to the TFM lookup, as does every id except 29, which uses the ATFM HEcho
        // address.
        if (gateId == 0)
            return frameCharacteristics.getTfmHEchoDataAddress(shotIndex, gateId);

        else if (gateId == ATFM_SPECIMEN_GATE_ID)
            return frameCharacteristics.getAtfmHEchoDataAddress(shotIndex);

        else {

            return frameCharacteristics.getTfmHEchoDataAddress(shotIndex, gateId);

        }
    }

    public int getHEchoDataSize(int frameIndex, int shotIndex, int gateId) {
        if (gateId == ATFM_SPECIMEN_GATE_ID)
            return frameCharacteristics.getAtfmHEchoDataSize(shotIndex);
        else
            return frameCharacteristics.getTfmHEchoDataSize(shotIndex, gateId);

    }

    // VEcho
    public boolean hasVEchoData(int frameIndex, int gateId) {
        // Same routing as the HEcho queries: gate 29 to the ATFM specimen lookup, everything else
        // to TFM.
        if (gateId == ATFM_SPECIMEN_GATE_ID)
            return frameCharacteristics.hasAtfmSpecimenVEcho(frameIndex);
        else
            return frameCharacteristics.hasTfmVEcho(frameIndex, gateId);
    }

    public long getVEchoDataAddress(int frameIndex, int shotIndex, int gateId) {

        if (gateId == ATFM_SPECIMEN_GATE_ID)
            return frameCharacteristics.getAtfmVEchoDataAddress(shotIndex);
        return frameCharacteristics.getTfmVEchoDataAddress(shotIndex, gateId);
    }

    public int getVEchoDataSize(int frameIndex, int shotIndex, int gateId) {

        if (gateId == ATFM_SPECIMEN_GATE_ID)
            return frameCharacteristics.getAtfmVEchoDataSize(shotIndex);

        return frameCharacteristics.getTfmVEchoDataSize(shotIndex, gateId);
    }

    // ATFM Profile

    public boolean hasProfileData(int frameIndex, int gateId) {
        // Only gate 30 can have profile data; any other gate returns false without consulting the
        // characteristics.
        if (gateId == ATFM_PROFIL_GATE_ID)
            return frameCharacteristics.hasAtfmProfileCurve(frameIndex);

        return false;
    }

    public double getATFMProfileAmplitudeMaxValue(int frameIndex) {
        // ATFM bounds come from the platform's ATFM properties, separate from the TFM values
        // above.
        return platformProperties.getAtfmPlatformProperties().getATFMAmplitudeMaxValue();
    }

    public double getATFMProfileAmplitudeMinValue(int frameIndex) {
        return platformProperties.getAtfmPlatformProperties().getATFMAmplitudeMinValue();
    }

    public double getATFMProfileAmplitudeRefValue(int frameIndex) {
        return platformProperties.getAtfmPlatformProperties().getATFMAmplitudeRefValue();
    }

    public long getProfileDataAddress(int frameIndex, int shotIndex, int gateId) {
        // Neither frameIndex nor gateId is passed on; the profile curve is located by shot alone.
        return frameCharacteristics.getAtfmProfileCurveDataAddress(shotIndex);

    }

    public int getProfileDataSize(int frameIndex, int shotIndex, int gateId) {
        return frameCharacteristics.getAtfmProfileCurveDataSize(shotIndex);

    }

    public boolean hasChannelData(int frameIndex, int shotIndex) {

        // Channel presence depends on the frame only; shotIndex is ignored.
        return frameCharacteristics.hasFmcSignals(frameIndex);

    }

    public int getChannelCount(int frameIndex, int shotIndex, int channelListId) {
        // The channel list id is passed through, while shotIndex is ignored.
        return frameCharacteristics.getFmcChannelCount(frameIndex, channelListId);

    }

    public long getChannelDataAddress(int frameIndex, int shotIndex, int channelListId, int sampleIndex, int channelIndex) {

        // channelListId is not used here; the FMC signal block is addressed by shot, sample and
        // channel.
        return frameCharacteristics.getFmcSignalDataAddress(shotIndex, sampleIndex, channelIndex);

    }

    public int getChannelDataSize(int frameIndex, int shotIndex, int channelListId, int sampleIndex, int channelIndex) {

        return frameCharacteristics.getFmcSignalDataSize(shotIndex, sampleIndex, channelIndex);

    }

    public boolean hasChannelSaturationData(int frameIndex, int gateType) {
        // Reported only for gate 32 and only when saturation is enabled at index 0 for the frame;
        // gate 32 with saturation disabled returns false without asking hasChannelSaturationData.
        if (gateType == NUMERIZATION_GATE_ID)
            return frameCharacteristics.isSaturationEnabled(frameIndex, 0) ? frameCharacteristics.hasChannelSaturationData(frameIndex, gateType) : false;

        return false;
    }

    public long getChannelSaturationDataAddress(int frameIndex, int gateType, int shotIndex, int saturationChannelIndex) {
        // gateType is passed through unchanged, so no gate-32 filtering happens on the address
        // path.
        return frameCharacteristics.getChannelSaturationDataAddress(gateType, shotIndex, saturationChannelIndex);

    }

    public int getChannelSaturationDataSize(int frameIndex, int gateType, int shotIndex, int saturationChannelIndex) {
        return frameCharacteristics.getChannelSaturationDataSize(gateType, shotIndex, saturationChannelIndex);
    }

    public boolean hasSampleSaturationData(int frameIndex, int gateType) {
        // Same two-step check as hasChannelSaturationData, applied to per-sample saturation.
        if (gateType == NUMERIZATION_GATE_ID)
            return frameCharacteristics.isSaturationEnabled(frameIndex, 0) ? frameCharacteristics.hasSampleSaturationData(frameIndex, gateType) : false;

        return false;
    }

    public long getSampleSaturationDataAddress(int frameIndex, int gateType, int shotIndex, int saturationChannelIndex) {
        return frameCharacteristics.getSampleSaturationDataAddress(gateType, shotIndex, saturationChannelIndex);
    }

    public int getSampleSaturationDataSize(int frameIndex, int gateType, int shotIndex, int saturationChannelIndex) {
        return frameCharacteristics.getSampleSaturationDataSize(gateType, shotIndex, saturationChannelIndex);
    }

    public boolean hasDataStatistics(int frameIndex, int shotType) {
        // Consults shot statistics only for TFM and ATFM shots; hasShotStatistics applies the
        // opposite filter, so for a given frame at most one of the two can return true.
        if (frameCharacteristics.getShotType(frameIndex) == EnumShotType.TFM || frameCharacteristics.getShotType(frameIndex) == EnumShotType.ATFM) {
            return frameCharacteristics.hasShotStatistics(frameIndex, shotType);

        }
        return false;

    }

    public long getDataStatisticsDataAddress(int frameIndex, int shotType, int statisticsDataObjectNumber) {
        // Job index is fixed at 0, whereas getShotStatisticsDataAddress takes it from the caller.
        return frameCharacteristics.getShotStatisticsDataAddress(shotType, statisticsDataObjectNumber, 0);
    }

    public int getDataStatisticsDataSize(int frameIndex, int shotType, int statisticsDataObjectNumber) {
        return frameCharacteristics.getShotStatisticsDataSize(shotType, statisticsDataObjectNumber, 0);
    }

    @Override
    public boolean hasShotStatistics(int frameIndex, int shotType) {
        // Only shot types other than TFM and ATFM reach the statistics lookup here.
        if (frameCharacteristics.getShotType(frameIndex) != EnumShotType.TFM && frameCharacteristics.getShotType(frameIndex) != EnumShotType.ATFM)
            return frameCharacteristics.hasShotStatistics(frameIndex, shotType);
        else
            return false;
    }

    public long getShotStatisticsDataAddress(int frameIndex, int shotType, int statisticsDataObjectNumber, int jobIndex) {
        return frameCharacteristics.getShotStatisticsDataAddress(shotType, statisticsDataObjectNumber, jobIndex);
    }

    public int getShotStatisticsDataSize(int frameIndex, int shotType, int statisticsDataObjectNumber, int jobIndex) {
        return frameCharacteristics.getShotStatisticsDataSize(shotType, statisticsDataObjectNumber, jobIndex);
    }

    public boolean hasFrameStatistics() {
        // Frame statistics take no index; presence is one answer for the whole characteristics
        // object.
        return frameCharacteristics.hasFrameStatistics();
    }

    public long getFrameStatisticsDataAddress(int statisticsDataObjectNumber) {
        // statisticsDataObjectNumber is not passed on, so every number yields the same frame
        // statistics block.
        return frameCharacteristics.getFrameStatisticsDataAddress();
    }

    public int getFrameStatisticsDataSize(int statisticsDataObjectNumber) {
        return frameCharacteristics.getFrameStatisticsDataSize();
    }
}
