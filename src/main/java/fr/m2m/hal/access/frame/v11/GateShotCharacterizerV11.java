package fr.m2m.hal.access.frame.v11;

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
 * The Class GateShotCharacterizer.
 */
public class GateShotCharacterizerV11 extends ACharacterizer implements IGateShotCharacteristics {

    /** The shot index. */
    private int shotIndex;

    /** The shot size. */
    private int shotSize;

    /** The peak gate characteristics map. */
    private HashMap<Integer, IGateCharacteristics> peakGateCharacteristicsMap;

    /** The signal gate characteristics map. */
    private HashMap<MapKey2<Integer, Integer>, IGateCharacteristics> signalGateCharacteristicsMap;

    /** The gate address map. */
    private HashMap<IGateCharacteristics, Integer> gateAddressMap;

    /** The gain address. */
    private int gainAddress;

    /** The gain size. */
    private int gainSize;

    /** The sample count. */
    private int sampleCount;

    /** The shot statistics data address. */
    private int shotStatisticsDataAddress;

    /** The shot statistics data size. */
    private int shotStatisticsDataSize;

    /** The channel saturation data address. */
    private int channelSaturationDataAddress;

    /** The channel saturation data size. */
    private int channelSaturationDataSize;

    /** The sample saturation data address. */
    private int sampleSaturationDataAddress;

    /** The sample saturation data size. */
    private int sampleSaturationDataSize;

    /**
     * Characterize shot.
     *
     * @param buffer
     *            shot buffer
     * @param withSaturation
     *            the with saturation
     * @return the shot characteristics
     */
    public static IShotCharacteristics characterizeShot(final ByteBuffer buffer, final boolean withSaturation) {
        // Parses one gate shot starting at buffer.position() using absolute reads only, so the
        // buffer position is never moved. Every address stored here is relative to the shot start,
        // not to the buffer.
        final GateShotCharacterizerV11 cara = new GateShotCharacterizerV11();
        int currentAddress = buffer.position();
        final int shotAddress = currentAddress;

        // MetaData
        cara.shotIndex = buffer.getShort(currentAddress);
        currentAddress += 2;
        // The sample count is unsigned 16-bit: a stored 0xFFFF gives 65535, not -1. The shot index
        // above stays signed.
        cara.sampleCount = buffer.getShort(currentAddress) & 0xFFFF;
        currentAddress += 2;

        // Gain slot
        cara.gainAddress = currentAddress - shotAddress;
        // The gain slot is three ints, so gainSize is always 12. Their values are discarded here;
        // each read only makes a short buffer fail with IndexOutOfBoundsException.
        // extractGainAna/Num1/Num2 read them later at offsets 0, 4 and 8.
        buffer.getInt(currentAddress);
        currentAddress += 4;
        buffer.getInt(currentAddress);
        currentAddress += 4;
        buffer.getInt(currentAddress);
        currentAddress += 4;
        cara.gainSize = currentAddress - shotAddress - cara.gainAddress;

        // Gates
        final short reserved = buffer.getShort(currentAddress);
        currentAddress += 2;
        // This short sits at shot offset 16 (2 + 2 + 3 * 4), the same short ShotCharacterizerV11
        // dispatches on. Only type 0 reaches this class, so any other value means the layout is
        // not a gate shot.
        if (reserved != 0) {
            throw new IllegalStateException();
        }
        // Two shorts are skipped. The reads only bound-check them.
        buffer.getShort(currentAddress);
        currentAddress += 2;
        buffer.getShort(currentAddress);
        currentAddress += 2;

        // Signed count. Zero gives empty maps and no gates.
        final short gateCount = buffer.getShort(currentAddress);
        currentAddress += 2;

        // A negative gateCount makes these HashMap constructors throw IllegalArgumentException
        // before any gate is read.
        cara.peakGateCharacteristicsMap = new HashMap<Integer, IGateCharacteristics>(gateCount);
        cara.signalGateCharacteristicsMap = new HashMap<MapKey2<Integer, Integer>, IGateCharacteristics>(gateCount);
        cara.gateAddressMap = new HashMap<IGateCharacteristics, Integer>(gateCount);

        for (int i = 0; i < gateCount; ++i) {
            // Gates are chained: each one starts where the previous one ended, so its getGateSize
            // must be exact or every later gate is misplaced.
            final IGateCharacteristics gate =
                    GateCharacterizerV11.characterizeGate(subBufferView(buffer, currentAddress));
            // Records the gate's start relative to the shot. The get*GateDataAddress methods add
            // the gate's own data offset to this value.
            cara.gateAddressMap.put(gate, currentAddress - shotAddress);
            currentAddress += gate.getGateSize();
            // Peak gates are keyed by id alone, so a later peak gate with the same id replaces the
            // earlier one in this map.
            if (gate.getGateType() == IGateCharacteristics.EnumGateType.PEAK) {
                cara.peakGateCharacteristicsMap.put(gate.getGateId(), gate);
            }
            // Signal gates are keyed by (id, compression factor), so one id may appear once per
            // factor.
            if (gate.getGateType() == IGateCharacteristics.EnumGateType.SIGNAL) {
                cara.signalGateCharacteristicsMap.put(
                        new MapKey2<Integer, Integer>(gate.getGateId(), gate.getCompressionFactor()), gate);
            }
        }

        // Saturation
        if (withSaturation) {
            // Without saturation, all four saturation fields stay 0 and the stats short follows
            // the gates directly. The channel area is two ints (8 bytes), giving 64 bits, the same
            // 64 that getChannelCount returns.
            cara.channelSaturationDataAddress = currentAddress - shotAddress;
            cara.channelSaturationDataSize = 2 * 4;
            currentAddress += cara.channelSaturationDataSize;

            cara.sampleSaturationDataAddress = currentAddress - shotAddress;
            // One bit per sample, rounded up to whole 16-bit words. For example, 100 samples give
            // 6 + 1 = 7 words, which is 14 bytes. 0 samples give 0 bytes.
            cara.sampleSaturationDataSize = (cara.sampleCount / 16 + (cara.sampleCount % 16 == 0 ? 0 : 1)) * 2;
            currentAddress += cara.sampleSaturationDataSize;
        }

        // Stats
        cara.shotStatisticsDataAddress = currentAddress - shotAddress;
        // The stats area is one short. It is read only to bound-check it.
        buffer.getShort(currentAddress);
        cara.shotStatisticsDataSize = 2;
        currentAddress += cara.shotStatisticsDataSize;

        // The shot size covers everything from the index short to the end of the stats short.
        cara.shotSize = currentAddress - shotAddress;
        return cara;
    }

    /**
     * Instantiates a new gate shot characterizer.
     */
    private GateShotCharacterizerV11() {
    }

    /**
     * Gets the shot index.
     *
     * @return the shot index
     */
    @Override
    public int getShotIndex() {
        return shotIndex;
    }

    /**
     * Gets the sample count.
     *
     * @return the sample count
     */
    @Override
    public int getSampleCount() {
        return sampleCount;
    }

    /**
     * Gets the shot size.
     *
     * @return the shot size
     */
    @Override
    public int getShotSize() {
        return shotSize;
    }

    /**
     * Checks if is gain present.
     *
     * @return true, if is gain present
     */
    @Override
    public boolean hasGainInfo() {
        return true;
    }

    /**
     * Gets the gain data address.
     *
     * @return the gain data address
     */
    @Override
    public int getGainDataAddress() {
        return gainAddress;
    }

    /**
     * Gets the gain data size.
     *
     * @return the gain data size
     */
    @Override
    public int getGainDataSize() {
        return gainSize;
    }

    /**
     * Gets the shot type.
     *
     * @return the shot type
     */
    @Override
    public IShotCharacteristics.EnumShotType getShotType() {
        return IShotCharacteristics.EnumShotType.GATE;
    }

    /**
     * Gets the gate shot characteristics.
     *
     * @return the gate shot characteristics
     */
    @Override
    public IGateShotCharacteristics getGateShotCharacteristics() {
        return this;
    }

    /**
     * Gets the tfm shot characteristics.
     *
     * @return the tfm shot characteristics
     */
    @Override
    public ITfmShotCharacteristics getTfmShotCharacteristics() {
        throw new UnsupportedOperationException();
    }

    /**
     * Gets the atfm shot charcteristics.
     *
     * @return the atfm shot charcteristics
     */
    @Override
    public IAtfmShotCharacteristics getAtfmShotCharcteristics() {
        throw new UnsupportedOperationException();
    }

    /**
     * Gets the fmc shot characteristics.
     *
     * @return the fmc shot characteristics
     */
    @Override
    public IFmcShotCharacteristics getFmcShotCharacteristics() {
        throw new UnsupportedOperationException();
    }

    /**
     * Gets the gate ids.
     *
     * @return the gate ids
     */
    @Override
    public Set<Integer> getGateIds() {
        // Union of peak and signal ids, returned as an unmodifiable copy. An id used by both kinds
        // appears once.
        final Set<Integer> tmp = new HashSet<Integer>();
        tmp.addAll(peakGateCharacteristicsMap.keySet());
        tmp.addAll(MapKey2.buildKey1Set(signalGateCharacteristicsMap.keySet()));
        return Collections.unmodifiableSet(tmp);
    }

    /**
     * Gets the peak gate ids.
     *
     * @return the peak gate ids
     */
    @Override
    public Set<Integer> getPeakGateIds() {
        // This is the map's own key view, not a copy. Removing from it removes peak gates from the
        // map.
        return peakGateCharacteristicsMap.keySet();
    }

    @Override
    public Set<Integer> getSignalGateIds() {
        return MapKey2.buildKey1Set(signalGateCharacteristicsMap.keySet());
    }

    /**
     * Gets the gate compression factors.
     *
     * @param gateId
     *            the gate id
     * @return the gate compression factors
     */
    @Override
    public SortedSet<Integer> getGateCompressionFactors(final int gateId) {
        // The TreeSet returns the factors in ascending order.
        return new TreeSet<Integer>(MapKey2.buildKey21Set(gateId, signalGateCharacteristicsMap.keySet()));
    }

    /**
     * Gets the gate length.
     *
     * @param gateId
     *            the gate id
     * @return the gate length
     */
    @Override
    public int getGateLength(final int gateId) {
        // A peak gate's length is returned as stored. A signal gate's length is derived from its
        // smallest compression factor. An id known to neither map throws
        // UnsupportedOperationException.
        IGateCharacteristics peakGate = peakGateCharacteristicsMap.get(gateId);
        if (peakGate != null) {
            return peakGate.getLength();
        } else {
            final Set<Integer> compressionFactors =
                    MapKey2.buildKey21Set(gateId, signalGateCharacteristicsMap.keySet());
            if (!compressionFactors.isEmpty()) {
                int minimum = Integer.MAX_VALUE;
                for (int i : compressionFactors) {
                    if (i <= minimum) {
                        minimum = i;
                    }
                }
                final IGateCharacteristics signalGate =
                        signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateId, minimum));
                // Factor times compressed length. For example, factor 2 and length 50 give 100.
                return minimum * signalGate.getLength();
            } else {
                throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Gets the compressed gate length.
     *
     * @param gateId
     *            the gate id
     * @param compressionFactor
     *            the compression factor
     * @return the compressed gate length
     */
    @Override
    public int getCompressedGateLength(final int gateId, final int compressionFactor) {
        // An unknown (id, factor) pair makes get return null, and the next call throws
        // NullPointerException. The same applies to every lookup below that dereferences the
        // result.
        final IGateCharacteristics signalGate =
                signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateId, compressionFactor));
        return signalGate.getLength();
    }

    /**
     * Checks if is gate synchronous.
     *
     * @param gateId
     *            the gate id
     * @return true, if is gate synchronous
     */
    @Override
    public boolean isGateSynchronized(final int gateId) {
        // Peak gates are checked first. For a signal gate, the answer comes from whichever factor
        // the set yields first. An unknown id returns false, whereas getGateLength throws.
        IGateCharacteristics peakGate = peakGateCharacteristicsMap.get(gateId);
        if (peakGate != null) {
            return peakGate.isSynchronized();
        } else {
            final Set<Integer> compressionFactors =
                    MapKey2.buildKey21Set(gateId, signalGateCharacteristicsMap.keySet());
            if (!compressionFactors.isEmpty()) {
                final int compressionFactor = compressionFactors.iterator().next();
                final IGateCharacteristics signalGate =
                        signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateId, compressionFactor));
                return signalGate.isSynchronized();
            } else {
                return false;
            }
        }
    }

    /**
     * Gets the peak gate address.
     *
     * @param gateId
     *            the gate id
     * @return the peak gate address
     */
    @Override
    public int getPeakGateAddress(final int gateId) {
        // The Integer is unboxed on return, so an unknown id ends in NullPointerException.
        return gateAddressMap.get(peakGateCharacteristicsMap.get(gateId));
    }

    /**
     * Gets the peak gate size.
     *
     * @param gateId
     *            the gate id
     * @return the peak gate size
     */
    @Override
    public int getPeakGateSize(final int gateId) {
        return peakGateCharacteristicsMap.get(gateId).getGateSize();
    }

    /**
     * Gets the peak gate data address.
     *
     * @param gateId
     *            the gate id
     * @return the peak gate data address
     */
    @Override
    public int getPeakGateDataAddress(final int gateId) {
        // Gate start within the shot plus data offset within the gate. For example, 40 + 6 gives
        // 46.
        final IGateCharacteristics peakGate = peakGateCharacteristicsMap.get(gateId);
        return gateAddressMap.get(peakGate) + peakGate.getDataAddress();
    }

    /**
     * Gets the peak gate data size.
     *
     * @param gateId
     *            the gate id
     * @return the peak gate data size
     */
    @Override
    public int getPeakGateDataSize(final int gateId) {
        return peakGateCharacteristicsMap.get(gateId).getDataSize();
    }

    /**
     * Gets the signal gate address.
     *
     * @param gateId
     *            the gate id
     * @param compressionFactor
     *            the compression factor
     * @return the signal gate address
     */
    @Override
    public int getSignalGateAddress(final int gateId, final int compressionFactor) {
        return gateAddressMap.get(signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateId,
                compressionFactor)));
    }

    /**
     * Gets the signal gate size.
     *
     * @param gateId
     *            the gate id
     * @param compressionFactor
     *            the compression factor
     * @return the signal gate size
     */
    @Override
    public int getSignalGateSize(final int gateId, final int compressionFactor) {
        return signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateId, compressionFactor)).getGateSize();
    }

    /**
     * Gets the signal gate data address.
     *
     * @param gateId
     *            the gate id
     * @param compressionFactor
     *            the compression factor
     * @return the signal gate data address
     */
    @Override
    public int getSignalGateDataAddress(final int gateId, final int compressionFactor) {
        final IGateCharacteristics signalGate =
                signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateId, compressionFactor));
        return gateAddressMap.get(signalGate) + signalGate.getDataAddress();
    }

    /**
     * Gets the signal gate data size.
     *
     * @param gateId
     *            the gate id
     * @param compressionFactor
     *            the compression factor
     * @return the signal gate data size
     */
    @Override
    public int getSignalGateDataSize(final int gateId, final int compressionFactor) {
        return signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateId, compressionFactor)).getDataSize();
    }

    /**
     * Checks for channel saturation data.
     *
     * @return true, if successful
     */
    @Override
    public boolean hasChannelSaturationData() {
        return channelSaturationDataSize != 0;
    }

    /**
     * Gets the channel saturation data address.
     *
     * @return the channel saturation data address
     */
    @Override
    public int getChannelSaturationDataAddress() {
        return channelSaturationDataAddress;
    }

    /**
     * Gets the channel saturation data size.
     *
     * @return the channel saturation data size
     */
    @Override
    public int getChannelSaturationDataSize() {
        return channelSaturationDataSize;
    }

    /**
     * Checks for sample saturation data.
     *
     * @return true, if successful
     */
    @Override
    public boolean hasSampleSaturationData() {
        return channelSaturationDataSize != 0;
    }

    /**
     * Gets the sample saturation data address.
     *
     * @return the sample saturation data address
     */
    @Override
    public int getSampleSaturationDataAddress() {
        return sampleSaturationDataAddress;
    }

    /**
     * Gets the sample saturation data size.
     *
     * @return the sample saturation data size
     */
    @Override
    public int getSampleSaturationDataSize() {
        return sampleSaturationDataSize;
    }

    /**
     * Checks for shot statistics.
     *
     * @return true, if successful
     */
    @Override
    public boolean hasShotStatistics() {
        return true;
    }

    /**
     * Gets the shot statistics data address.
     *
     * @return the shot statistics data address
     */
    @Override
    public int getShotStatisticsDataAddress() {
        return shotStatisticsDataAddress;
    }

    /**
     * Gets the shot statistics data size.
     *
     * @return the shot statistics data size
     */
    @Override
    public int getShotStatisticsDataSize() {
        return shotStatisticsDataSize;
    }

    /**
     * Extract gain ana.
     *
     * @param buffer
     *            the buffer
     * @return the float
     */
    @Override
    public float extractGainAna(final ByteBuffer buffer) {
        return (buffer.getInt(0)) / 100f;
    }

    /**
     * Extract gain num1.
     *
     * @param buffer
     *            the buffer
     * @return the float
     */
    @Override
    public float extractGainNum1(final ByteBuffer buffer) {
        return (buffer.getInt(4)) / 100f;
    }

    /**
     * Extract gain num2.
     *
     * @param buffer
     *            the buffer
     * @return the float
     */
    @Override
    public float extractGainNum2(final ByteBuffer buffer) {
        return (buffer.getInt(2 * 4)) / 100f;
    }

    /**
     * Extract signal gate start.
     *
     * @param gateId
     *            the gate id
     * @param compressionFactor
     *            the compression factor
     * @param bufferSgate
     *            the buffer sgate
     * @return the int
     */
    @Override
    public int extractSignalGateStart(final int gateId, final int compressionFactor, final ByteBuffer bufferSgate) {
        return signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateId, compressionFactor))
                .extractSignalGateStart(bufferSgate);
    }

    /**
     * Extract signal value.
     *
     * @param gateId
     *            the gate id
     * @param compressionFactor
     *            the compression factor
     * @param bufferSgate
     *            the buffer sgate
     * @param index
     *            the index
     * @return the float
     */
    @Override
    public float extractSignalValue(final int gateId, final int compressionFactor, final ByteBuffer bufferSgate,
            final int index) {
        return signalGateCharacteristicsMap.get(new MapKey2<Integer, Integer>(gateId, compressionFactor))
                .extractSignalValue(bufferSgate, index);
    }

    /**
     * Extract peak gate start.
     *
     * @param gateId
     *            the gate id
     * @param bufferPgate
     *            the buffer pgate
     * @return the int
     */
    @Override
    public int extractPeakGateStart(final int gateId, final ByteBuffer bufferPgate) {
        return peakGateCharacteristicsMap.get(gateId).extractPeakGateStart(bufferPgate);
    }

    /**
     * Extract peak value.
     *
     * @param gateId
     *            the gate id
     * @param bufferPgate
     *            the buffer pgate
     * @return the float
     */
    @Override
    public float extractPeakValue(final int gateId, final ByteBuffer bufferPgate) {
        return peakGateCharacteristicsMap.get(gateId).extractPeakValue(bufferPgate);
    }

    /**
     * Extract peak sample index.
     *
     * @param gateId
     *            the gate id
     * @param bufferPgate
     *            the buffer pgate
     * @return the int
     */
    @Override
    public int extractPeakSampleIndex(final int gateId, final ByteBuffer bufferPgate) {
        return peakGateCharacteristicsMap.get(gateId).extractPeakSampleIndex(bufferPgate);
    }

    /**
     * Extract peak validity.
     *
     * @param gateId
     *            the gate id
     * @param bufferPgate
     *            the buffer pgate
     * @return true, if successful
     */
    @Override
    public boolean extractPeakValidity(final int gateId, final ByteBuffer bufferPgate) {
        return peakGateCharacteristicsMap.get(gateId).extractPeakValidity(bufferPgate);
    }

    /**
     * Extract peak not detected.
     *
     * @param gateId
     *            the gate id
     * @param bufferPgate
     *            the buffer pgate
     * @return true, if successful
     */
    @Override
    public boolean extractPeakNotDetected(final int gateId, final ByteBuffer bufferPgate) {
        return peakGateCharacteristicsMap.get(gateId).extractPeakNotDetected(bufferPgate);
    }

    /**
     * Extract peak synchro loss.
     *
     * @param gateId
     *            the gate id
     * @param bufferPgate
     *            the buffer pgate
     * @return true, if successful
     */
    @Override
    public boolean extractPeakSynchroLoss(final int gateId, final ByteBuffer bufferPgate) {
        return peakGateCharacteristicsMap.get(gateId).extractPeakSynchroLost(bufferPgate);
    }

    /**
     * Extract channel saturation.
     *
     * @param gateId
     *            the gate id
     * @param bufferSaturation
     *            the buffer saturation
     * @param channel
     *            the channel
     * @return true, if successful
     */
    @Override
    public boolean extractChannelSaturation(final int gateId, final ByteBuffer bufferSaturation, final int channel) {
        // Channels 0 to 31 are in the int at byte 0, and channels 32 to 63 are in the int at byte
        // 4. For example, channel 37 reads the int at byte 4, bit 5.
        final int offset = channel > 31 ? 4 : 0;
        final int regValue = bufferSaturation.getInt(offset);
        // For channel 31 the mask is the sign bit. The equality test still holds because both
        // sides are compared as the same int.
        final int mask = (1 << (channel % 32));
        return (regValue & mask) == mask;
    }

    /**
     * Extract sample saturation.
     *
     * @param gateId
     *            the gate id
     * @param bufferSaturation
     *            the buffer saturation
     * @param sample
     *            the sample
     * @return true, if successful
     */
    @Override
    public boolean extractSampleSaturation(final int gateId, final ByteBuffer bufferSaturation, final int sample) {
        // byte offset of the 16-bit word holding this sample's flag
        final int offset = (sample / 16) * 2;
        final short regValue = bufferSaturation.getShort(offset);
        // For example, sample 35 reads the word at byte 4, bit 3. For bit 15, the sign-extended
        // short still masks to 0x8000.
        final int mask = (1 << (sample % 16));
        return (regValue & mask) == mask;
    }

    /**
     * Extract shot duration.
     *
     * @param bufferShotStats
     *            the buffer shot stats
     * @return the float
     */
    @Override
    public float extractShotDuration(final ByteBuffer bufferShotStats) {
        // The low 15 bits hold the duration and are divided by 1e6. For example, 1500 gives
        // 0.0015. The top bit is the HV status read by extractShotHVStatus.
        return (short) (bufferShotStats.getShort(0) & 0x7FFF) / 1e6f;
    }

    /**
     * Extract shot hv status.
     *
     * @param bufferShotStats
     *            the buffer shot stats
     * @return true, if successful
     */
    @Override
    public boolean extractShotHVStatus(final ByteBuffer bufferShotStats) {
        return ((bufferShotStats.getShort(0) & 0x8000) == 0x8000);
    }

    @Override
    public int getChannelCount(int gateId) {
        // A fixed 64 for every gate, matching the two 32-bit channel saturation words.
        return 64;
    }
}
