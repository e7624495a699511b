/*
 * Gives the layout of recorded frames: for each kind of data, a has* check, an address and a size
 * in bytes, indexed by frame, shot, gate and sample or channel. An address and size pair is meant
 * to be passed as the offset and size of IFrameAccess.readFramePart; the buffer it fills then goes
 * to the matching IFrameExtractor method. Addresses are long and sizes are int, so one part holds
 * at most Integer.MAX_VALUE bytes. The argument order differs between methods, so check each
 * signature.
 */
package fr.m2m.hal.access;

import java.util.Set;
import java.util.SortedSet;

/**
 * Where the data of the frames of an acquisition stand, and what they hold.
 */
public interface IFrameInfo {

    long getFrameSize(int frameIndex);

    long getTriggerAddress(int frameIndex);

    int getTriggerSize(int frameIndex);

    Set<Integer> getSalvoIds();

    int getShotCount(int frameIndex);

    boolean hasGain(int frameIndex);

    /**
     * Takes frame and shot; unlike most lookups here, it takes no gate.
     */
    long getGainAddress(int frameIndex, int shotIndex);

    int getGainSize(int frameIndex, int shotIndex);

    Set<Integer> getDataIds(int frameIndex);

    boolean hasSignalData(int frameIndex, int gateId);

    SortedSet<Integer> getSignalCompressionFactors(int frameIndex, int gateId);

    /**
     * The order is frame, gate, shot here, while the image, H echo, V echo and profile lookups
     * take frame, shot, gate.
     */
    long getSignalDataAddress(int frameIndex, int gateId, int shotIndex, int sampleIndex, int channelIndex);

    int getSignalDataSize(int frameIndex, int gateId, int shotIndex, int sampleIndex, int channelIndex);

    boolean hasPeakData(int frameIndex, int gateId);

    long getPeakDataAddress(int frameIndex, int gateId, int shotIndex, int sampleIndex);

    int getPeakDataSize(int frameIndex, int gateId, int shotIndex, int sampleIndex);

    boolean hasPeakEchoData(int frameIndex, int gateId);

    long getPeakEchoDataAddress(int frameIndex, int gateId, int shotIndex);

    int getPeakEchoDataSize(int frameIndex, int gateId, int shotIndex);

    boolean hasImageData(int frameIndex, int gateId);

    /**
     * The TFM amplitude min, max and ref values depend on the frame index alone.
     */
    double getTFMAmplitudeMinValue(int frameIndex);

    double getTFMAmplitudeMaxValue(int frameIndex);

    double getTFMAmplitudeRefValue(int frameIndex);

    /**
     * The capture example calls this as (0, 0, 0) and reads that span out of its last frame.
     */
    long getImageDataAddress(int frameIndex, int shotIndex, int gateId);

    int getImageDataSize(int frameIndex, int shotIndex, int gateId);

    boolean hasHEchoData(int frameIndex, int gateId);

    long getHEchoDataAddress(int frameIndex, int shotIndex, int gateId);

    int getHEchoDataSize(int frameIndex, int shotIndex, int gateId);

    boolean hasVEchoData(int frameIndex, int gateId);

    long getVEchoDataAddress(int frameIndex, int shotIndex, int gateId);

    int getVEchoDataSize(int frameIndex, int shotIndex, int gateId);

    boolean hasProfileData(int frameIndex, int gateId);

    double getATFMProfileAmplitudeMaxValue(int frameIndex);

    double getATFMProfileAmplitudeMinValue(int frameIndex);

    double getATFMProfileAmplitudeRefValue(int frameIndex);

    long getProfileDataAddress(int frameIndex, int shotIndex, int gateId);

    int getProfileDataSize(int frameIndex, int shotIndex, int gateId);

    /**
     * The second argument is a shot index here, while the other has* methods take a gate id or a
     * type.
     */
    boolean hasChannelData(int frameIndex, int shotIndex);

    int getChannelCount(int frameIndex, int shotIndex, int channelListId);

    long getChannelDataAddress(int frameIndex, int shotIndex, int channelListId, int sampleIndex, int channelIndex);

    int getChannelDataSize(int frameIndex, int shotIndex, int channelListId, int sampleIndex, int channelIndex);

    boolean hasChannelSaturationData(int frameIndex, int gateType);

    long getChannelSaturationDataAddress(int frameIndex, int gateType, int shotIndex, int saturationChannelIndex);

    int getChannelSaturationDataSize(int frameIndex, int gateType, int shotIndex, int saturationChannelIndex);

    boolean hasSampleSaturationData(int frameIndex, int gateType);

    long getSampleSaturationDataAddress(int frameIndex, int gateType, int shotIndex, int saturationChannelIndex);

    int getSampleSaturationDataSize(int frameIndex, int gateType, int shotIndex, int saturationChannelIndex);

    boolean hasDataStatistics(int frameIndex, int shotType);

    long getDataStatisticsDataAddress(int frameIndex, int shotType, int statisticsDataObjectNumber);

    int getDataStatisticsDataSize(int frameIndex, int shotType, int statisticsDataObjectNumber);

    boolean hasShotStatistics(int frameIndex, int shotType);

    long getShotStatisticsDataAddress(int frameIndex, int shotType, int statisticsDataObjectNumber, int jobIndex);

    int getShotStatisticsDataSize(int frameIndex, int shotType, int statisticsDataObjectNumber, int jobIndex);

    /**
     * Frame statistics take no frame index; their address and size are chosen by statistics object
     * number alone.
     */
    boolean hasFrameStatistics();

    long getFrameStatisticsDataAddress(int statisticsDataObjectNumber);

    int getFrameStatisticsDataSize(int statisticsDataObjectNumber);
}
