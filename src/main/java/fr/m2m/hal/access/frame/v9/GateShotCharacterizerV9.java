/*
 * Parses the gate section of one shot in a version 9 frame and indexes its gate records so callers
 * can locate them and read their values by gate id. characterizeShot reads a six-short header,
 * then walks gateCount records with GateCharacterizerV9, advancing by each record's reported size.
 * When asked, it then reserves a fixed channel-saturation block and a sample-saturation block
 * sized from the sample count. Every address stored is a byte offset from the shot start. The
 * instance methods look up a gate and either report its offsets or delegate extraction to it, so
 * buffers passed to extract methods must already start at the relevant block.
 */
package fr.m2m.hal.access.frame.v9;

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
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
* characterization for gates definitions in a frame. This implementation is for frame version 9. It will probably failed ins
* future versions.
*/
public class GateShotCharacterizerV9 extends ACharacterizer implements IGateShotCharacteristics {
    /**
    * Analyze the gate info section in frame. This returned object may have a major footprint en memory.
    * 
    * @param frame buffer positioned at the start of the shot
    * @param chanSatPresence whether saturation data follows the gates
    * 
    * @return the shot characteristics
    */
    @SuppressWarnings("unchecked")
    public static IShotCharacteristics characterizeShot(
        final ByteBuffer frame, final boolean chanSatPresence) {
        final GateShotCharacterizerV9 result = new GateShotCharacterizerV9();
        int pos = frame.position();
        final int startPos = pos;

        result.shotIndex = frame.getShort(pos); pos += 2;
        // Read as unsigned so that counts above 32767 stay positive. It drives the size of the
        // sample-saturation block.
        result.sampleCount = frame.getShort(pos) & 0xFFFF; pos += 2;
    
        final short spare = frame.getShort(pos); pos += 2;
        // A nonzero spare word aborts the parse with IllegalStateException and no result is
        // returned.
        if (spare != 0) {
            throw new IllegalStateException();
        }
    
        // two unused shorts
        frame.getShort(pos); pos += 2;
        frame.getShort(pos); pos += 2;
        // Signed short: a negative count makes the HashMap constructors below throw
        // IllegalArgumentException, and zero yields empty maps with no gates.
        final short gateCount = frame.getShort(pos); pos += 2;
    
        // Four indexes are built. The by-id map keeps the first record per id, the peak map keeps
        // the last peak per id, the signal map is keyed by (id, compression), and the address map
        // takes each record object to its offset.
        result.gateCharacteristicsMap = new HashMap<Integer, IGateCharacteristics>(gateCount);
        result.peakGateCharacteristicsMap = new HashMap<Integer, IGateCharacteristics>(gateCount);
        result.signalGateCharacteristicsMap = new HashMap<MapKey2<Integer, Integer>, IGateCharacteristics>(gateCount);
        result.gateAddressMap = new HashMap<IGateCharacteristics, Integer>(gateCount);
    
        for (int i = 0; i < gateCount; i++) {
            // characterizeGate works relative to the view's position, so the dataAddress it
            // returns is relative to the record, not to the shot.
            final IGateCharacteristics gateCharacteriser = GateCharacterizerV9.characterizeGate(subBufferView(frame, pos));
            // The offset is recorded before pos advances, so it is the record's own start relative
            // to the shot.
            result.gateAddressMap.put(gateCharacteriser, pos - startPos);
            pos += gateCharacteriser.getGateSize();
    
            // Only the first record for an id is kept here. getGateLength and isGateSynchronized
            // therefore answer from whichever peak or signal record of that id came first.
            if (!result.gateCharacteristicsMap.containsKey(gateCharacteriser.getGateId())) {
                result.gateCharacteristicsMap.put(gateCharacteriser.getGateId(), gateCharacteriser);
            }
    
            if (gateCharacteriser.getGateType() == IGateCharacteristics.EnumGateType.PEAK) {
                // A later peak record with the same id replaces the earlier one, and the same
                // holds for signal records with the same id and compression factor.
                result.peakGateCharacteristicsMap.put(gateCharacteriser.getGateId(), gateCharacteriser);
            }
    
            if (gateCharacteriser.getGateType() == IGateCharacteristics.EnumGateType.SIGNAL) {
                result.signalGateCharacteristicsMap.put(
                    new MapKey2(gateCharacteriser.getGateId(), gateCharacteriser.getCompressionFactor()),
                    gateCharacteriser);
            }
        }
    
        // Without the flag both saturation sizes stay zero, so hasChannelSaturationData and
        // hasSampleSaturationData return false.
        if (chanSatPresence) {
            result.channelSaturationDataAddress = pos - startPos;
            // 8 bytes hold two ints of channel bits, 64 channels, matching getChannelCount and the
            // reads at 0 and 4 in extractChannelSaturation.
            result.channelSaturationDataSize = 8;
    
            pos += result.channelSaturationDataSize;
    
            // The sample block follows the channel block directly. Example: 100 samples gives 100
            // / 16 = 6 plus 1 for the remainder, so 7 shorts or 14 bytes.
            result.sampleSaturationDataAddress = pos - startPos;
            // one bit per sample, rounded up to whole shorts
            result.sampleSaturationDataSize = 2 * (result.sampleCount / 16 + (result.sampleCount % 16 == 0 ? 0 : 1));
    
            pos += result.sampleSaturationDataSize;
        }
    
        // Covers the header, every gate record and any saturation blocks, so a caller can step to
        // the next shot.
        result.shotSize = pos - startPos;
    
        return result;
    }


    private int shotIndex;
    private int shotSize;

    private int sampleCount;

    // Collections for gates.
    private HashMap<Integer, IGateCharacteristics> gateCharacteristicsMap;
    private HashMap<Integer, IGateCharacteristics> peakGateCharacteristicsMap;
    private HashMap<MapKey2<Integer, Integer>, IGateCharacteristics> signalGateCharacteristicsMap;
    private HashMap<IGateCharacteristics, Integer> gateAddressMap;

    private int channelSaturationDataAddress;
    private int channelSaturationDataSize;

    private int sampleSaturationDataAddress;
    private int sampleSaturationDataSize;

    private GateShotCharacterizerV9() {
    }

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
        // Gain, statistics, duration and HV getters throw UnsupportedOperationException here, so
        // callers must check the has methods first.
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

    /**
     * Only the gate view is provided for this shot type. The TFM, ATFM and FMC accessors throw.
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
        // These are read-only views over the map keys, not copies.
        return Collections.unmodifiableSet(this.gateCharacteristicsMap.keySet());
    }

    @Override
    public Set<Integer> getPeakGateIds() {
        return Collections.unmodifiableSet(this.peakGateCharacteristicsMap.keySet());
    }

    @Override
    public Set<Integer> getSignalGateIds() {
        return Collections.unmodifiableSet(MapKey2.buildKey1Set(this.signalGateCharacteristicsMap.keySet()));
    }

    @Override
    public SortedSet<Integer> getGateCompressionFactors(final int gateId) {
        // A new TreeSet, so the factors come back in ascending order.
        return new TreeSet<Integer>(MapKey2.buildKey21Set(gateId, this.signalGateCharacteristicsMap.keySet()));
    }

    @Override
    public int getGateLength(final int gateId) {
        // An unknown id makes get return null and the call throws NullPointerException. The same
        // holds for every lookup below.
        return this.gateCharacteristicsMap.get(gateId).getLength();
    }

    @Override
    public int getCompressedGateLength(final int gateId, final int compression) {
        // Integer division: 400 at compression 4 gives 100, and a compression of 0 throws
        // ArithmeticException.
        return this.gateCharacteristicsMap.get(gateId).getLength() / compression;
    }

    @Override
    public boolean isGateSynchronized(final int gateId) {
        return this.gateCharacteristicsMap.get(gateId).isSynchronized();
    }

    @Override
    public int getPeakGateAddress(final int gateId) {
        // The offset is looked up via the record object. If the id is not a peak gate, the null
        // result fails when unboxed to int.
        return this.gateAddressMap.get(this.peakGateCharacteristicsMap.get(gateId));
    }

    @Override
    public int getPeakGateSize(final int gateId) {
        return this.peakGateCharacteristicsMap.get(gateId).getGateSize();
    }

    @Override
    public int getPeakGateDataAddress(final int gateId) {
        final IGateCharacteristics gate = this.peakGateCharacteristicsMap.get(gateId);
        // Shot-relative data offset = record offset + offset inside the record. Example: a record
        // at 12 with dataAddress 8 gives 20.
        return this.gateAddressMap.get(gate) + gate.getDataAddress();
    }

    @Override
    public int getPeakGateDataSize(final int gateId) {
        return this.peakGateCharacteristicsMap.get(gateId).getDataSize();
    }

    @Override
    public int getSignalGateAddress(final int gateId, final int compression) {
        return this.gateAddressMap.get(this.signalGateCharacteristicsMap.get(new MapKey2(gateId, compression)));
    }

    @Override
    public int getSignalGateSize(final int gateId, final int compression) {
        return this.signalGateCharacteristicsMap.get(new MapKey2(gateId, compression)).getGateSize();
    }

    @Override
    public int getSignalGateDataAddress(final int gateId, final int compression) {
        final IGateCharacteristics gate = this.signalGateCharacteristicsMap.get(new MapKey2(gateId, compression));
        return this.gateAddressMap.get(gate) + gate.getDataAddress();
    }

    @Override
    public int getSignalGateDataSize(final int gateId, final int compression) {
        return this.signalGateCharacteristicsMap.get(new MapKey2(gateId, compression)).getDataSize();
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
    public int getChannelCount(
        final int gateId) {
        // Fixed at 64 for every gate id, matching the 64 bits of the channel-saturation block.
        return 64;
    }

    @Override
    public float extractGainAna(final ByteBuffer shotHeaderBuffer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractGainNum1(final ByteBuffer shotHeaderBuffer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public float extractGainNum2(final ByteBuffer shotHeaderBuffer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int extractSignalGateStart(final int gateId, final int compression, final ByteBuffer frame) {
        // Delegated extraction reads from index 0 of the buffer, so it must be the gate's data as
        // located by getSignalGateDataAddress.
        return this.signalGateCharacteristicsMap.get(new MapKey2(gateId, compression)).extractSignalGateStart(frame);
    }

    @Override
    public float extractSignalValue(
        final int gateId, final int compression, final ByteBuffer frame,
        final int valueIndex) {
        return this.signalGateCharacteristicsMap.get(new MapKey2(gateId, compression)).extractSignalValue(frame, valueIndex);
    }

    @Override
    public int extractPeakGateStart(final int gateId, final ByteBuffer frame) {
        return this.peakGateCharacteristicsMap.get(gateId).extractPeakGateStart(frame);
    }

    @Override
    public float extractPeakValue(final int gateId, final ByteBuffer frame) {
        return this.peakGateCharacteristicsMap.get(gateId).extractPeakValue(frame);
    }

    @Override
    public int extractPeakSampleIndex(final int gateId, final ByteBuffer frame) {
        return this.peakGateCharacteristicsMap.get(gateId).extractPeakSampleIndex(frame);
    }

    @Override
    public boolean extractPeakValidity(final int gateId, final ByteBuffer frame) {
        return this.peakGateCharacteristicsMap.get(gateId).extractPeakValidity(frame);
    }

    @Override
    public boolean extractPeakNotDetected(final int gateId, final ByteBuffer frame) {
        return this.peakGateCharacteristicsMap.get(gateId).extractPeakNotDetected(frame);
    }

    @Override
    public boolean extractPeakSynchroLoss(final int gateId, final ByteBuffer frame) {
        return this.peakGateCharacteristicsMap.get(gateId).extractPeakSynchroLost(frame);
    }

    @Override
    public boolean extractChannelSaturation(final int gateId, final ByteBuffer shotBuffer, final int channelIndex) {
        // one bit per channel, channels 32..63 in the second int
        final int saturationData = shotBuffer.getInt(channelIndex > 31 ? 4 : 0);
        // % binds tighter than <<, so the shift is channelIndex mod 32. Example: channel 40 reads
        // the int at 4 and tests bit 8. The buffer must start at the channel-saturation block.
        final int mask = 1 << channelIndex % 32;
        return (saturationData & mask) == mask;
    }

    @Override
    public boolean extractSampleSaturation(final int gateId, final ByteBuffer shotBuffer, final int sampleIndex) {
        // one bit per sample, 16 samples per short
        final short saturationData = shotBuffer.getShort((sampleIndex / 16) * 2);
        // The short is sign-extended when widened, but the mask selects a single bit, so bit 15
        // still tests correctly. Example: sample 37 reads the short at byte 4 and tests bit 5. The
        // buffer must start at the sample-saturation block.
        final int mask = 1 << sampleIndex % 16;
        return (saturationData & mask) == mask;
    }

    @Override
    public float extractShotDuration(final ByteBuffer frame) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean extractShotHVStatus(final ByteBuffer frame) {
        throw new UnsupportedOperationException();
    }
}
