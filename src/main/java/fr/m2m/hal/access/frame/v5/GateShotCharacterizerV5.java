/*
 * Parses one gate-type shot of a V5 data slot and answers layout queries about it.
 * characterizeShot walks a 12-byte shot header, a table of gate entries and optional saturation
 * blocks with absolute gets from the buffer's position. For each gate it records its index, length
 * and sync word, plus the relative address and size of each peak or signal entry. The lookup
 * getters turn a gate id into an array index through three maps. The extract methods read values
 * from a separate buffer whose index 0 is the start of the relevant data block. Gain, statistics,
 * duration and other shot kinds throw UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v5;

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

public class GateShotCharacterizerV5 extends ACharacterizer implements IGateShotCharacteristics {
    public static IShotCharacteristics characterizeShot(final ByteBuffer buffer, final boolean hasSaturationData) {
        final GateShotCharacterizerV5 characterizer = new GateShotCharacterizerV5();
        final int startOffset = buffer.position();
        int offset = startOffset;

        // The shot index stays signed. The sample count is masked to unsigned, so counts above
        // 32767 stay positive, and it later sizes the sample saturation block.
        characterizer.shotIndex = buffer.getShort(offset);
        offset += SHORT_SIZE;
        characterizer.sampleCount = buffer.getShort(offset) & SHORT_MASK;
        offset += SHORT_SIZE;
        short shotStatus = buffer.getShort(offset);
        offset += SHORT_SIZE;
        // Any non-zero status stops parsing of the shot with IllegalStateException.
        if (shotStatus != 0) {
            throw new IllegalStateException();
        }
        short buildWeekYear = buffer.getShort(offset);
        offset += SHORT_SIZE;

        int shotHeaderBlocks = buffer.getShort(offset) & SHORT_MASK;
        offset += SHORT_SIZE;
        // After these six header words (12 bytes) comes the gate table with gateTableSize entries.
        int gateTableSize = buffer.getShort(offset) & SHORT_MASK;
        offset += SHORT_SIZE;

        // gateIndexMap maps a gate id to its position in the whole table, used for length and
        // synchro. The peak and signal maps map it to positions in their own compact arrays.
        characterizer.gateIndexMap = new HashMap<Integer, Integer>(gateTableSize);
        characterizer.peakGateIndexMap = new HashMap<Integer, Integer>(gateTableSize);
        characterizer.signalGateIndexMap = new HashMap<Integer, Integer>(gateTableSize);

        characterizer.length = new int[gateTableSize];
        // Arrays are sized for the full table and pre-filled with Integer.MIN_VALUE. Slots that no
        // gate fills, such as peak slots beyond the number of peak gates, hold that marker rather
        // than 0.
        Arrays.fill(characterizer.length, Integer.MIN_VALUE);
        characterizer.synchro = new int[gateTableSize];

        characterizer.peakGateAddress = new int[gateTableSize];
        Arrays.fill(characterizer.peakGateAddress, Integer.MIN_VALUE);
        characterizer.peakGateSize = new int[gateTableSize];
        Arrays.fill(characterizer.peakGateSize, Integer.MIN_VALUE);

        characterizer.signalGateAddress = new int[gateTableSize];
        Arrays.fill(characterizer.signalGateAddress, Integer.MIN_VALUE);
        characterizer.signalGateSize = new int[gateTableSize];
        Arrays.fill(characterizer.signalGateSize, Integer.MIN_VALUE);

        // Each entry starts with transducer id, gate id, type and sync words (8 bytes), followed
        // by type-specific data. At the end of each pass, offset points at the next entry.
        for (int iGate = 0, iPeakGate = 0, iSignalGate = 0; iGate < gateTableSize; iGate++) {
            final int entryOffset = offset;

            // Parse global parameters
            short transducerId = buffer.getShort(offset);
            offset += SHORT_SIZE;
            short gateId = buffer.getShort(offset);
            offset += SHORT_SIZE;
            short type = buffer.getShort(offset);
            offset += SHORT_SIZE;
            short gateSync = buffer.getShort(offset);
            offset += SHORT_SIZE;
            // The length is peeked at byte 10 of the entry, the second word of its data, without
            // moving offset.
            short gateLength = buffer.getShort(offset + SHORT_SIZE);

            // Only the first entry with a given gate id sets its length and sync. A later entry
            // with the same id leaves its own slot at Integer.MIN_VALUE.
            if (!characterizer.gateIndexMap.containsKey((int) gateId)) {
                characterizer.gateIndexMap.put((int) gateId, iGate);
                characterizer.length[iGate] = gateLength;
                characterizer.synchro[iGate] = gateSync;
            } else { // TODO provide information on mismatch
            }

            // Parse specific data
            if (type == 0) {
                // Peak gate
                offset += PEAK_GATE_DATA_SIZE; // TODO Correct size
                // A peak entry is 8 header bytes plus 8 data bytes, so its recorded size is always
                // 16. put replaces the index if the id repeats, so the later peak entry wins.
                characterizer.peakGateIndexMap.put((int) gateId, iPeakGate);
                characterizer.peakGateAddress[iPeakGate] = entryOffset - startOffset;
                characterizer.peakGateSize[iPeakGate] = offset - entryOffset;
                iPeakGate++;
            } else {
                // Signal gate
                offset += (SIGNAL_GATE_DATA_SIZE_BEFORE_COMPRESSION_FACTOR + gateLength) * SHORT_SIZE;

                characterizer.signalGateIndexMap.put((int) gateId, iSignalGate);
                characterizer.signalGateAddress[iSignalGate] = entryOffset - startOffset;
                characterizer.signalGateSize[iSignalGate] = offset - entryOffset;
                iSignalGate++;
            }
        }

        // When the flag is false, the saturation address and size fields stay 0.
        characterizer.hasSaturationData = hasSaturationData;
        if (hasSaturationData) {
            // The saturation blocks follow the last gate entry: first 8 bytes of channel bits,
            // then the sample bits.
            characterizer.channelSaturationDataAddress = offset - startOffset;
            characterizer.channelSaturationDataSize = 8;
            offset += characterizer.channelSaturationDataSize;

            characterizer.sampleSaturationDataAddress = offset - startOffset;
            // One 16-bit word per 16 samples, rounded up. Example: 100 samples give 6 full words
            // plus one for the remaining 4, so 7 words or 14 bytes; 0 samples give 0 bytes.
            characterizer.sampleSaturationDataSize = (characterizer.sampleCount / 16 + (characterizer.sampleCount % 16 == 0 ? 0 : 1)) * SHORT_SIZE;
            offset += characterizer.sampleSaturationDataSize;
        }

        // Total bytes consumed, which the data slot uses to step to the next shot of the same
        // salvo.
        characterizer.shotSize = offset - startOffset;

        return characterizer;
    }

    private static final int SHORT_SIZE = 2;
    private static final int SHORT_MASK = 0xFFFF;

    private GateShotCharacterizerV5() {
        // nothing to do
    }

    // Generic
    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getShotIndex()
	 */
    @Override
    public int getShotIndex() {
        return shotIndex;
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getShotSize()
	 */
    @Override
    public int getShotSize() {
        return shotSize;
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getSampleCount()
	 */
    @Override
    public int getSampleCount() {
        return sampleCount;
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#hasGainInfo()
	 */
    @Override
    public boolean hasGainInfo() {
        return false;
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getGainDataAddress()
	 */
    @Override
    public int getGainDataAddress() {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getGainDataSize()
	 */
    @Override
    public int getGainDataSize() {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getShotType()
	 */
    @Override
    public EnumShotType getShotType() {
        return EnumShotType.GATE;
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getGateShotCharacteristics()
	 */
    @Override
    public IGateShotCharacteristics getGateShotCharacteristics() {
        // A gate shot serves as its own gate characteristics.
        return this;
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getTfmShotCharacteristics()
	 */
    @Override
    public ITfmShotCharacteristics getTfmShotCharacteristics() {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getAtfmShotCharcteristics()
	 */
    @Override
    public IAtfmShotCharacteristics getAtfmShotCharcteristics() {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#getFmcShotCharacteristics()
	 */
    @Override
    public IFmcShotCharacteristics getFmcShotCharacteristics() {
        throw new UnsupportedOperationException();
    }

    // Gate related
    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getGateIds()
	 */
    @Override
    public Set<Integer> getGateIds() {
        // Read-only views of the map keys: they track the map but cannot change it.
        return Collections.unmodifiableSet(gateIndexMap.keySet());
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getPeakGateIds()
	 */
    @Override
    public Set<Integer> getPeakGateIds() {
        return Collections.unmodifiableSet(peakGateIndexMap.keySet());
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getSignalGateIds()
	 */
    @Override
    public Set<Integer> getSignalGateIds() {
        return Collections.unmodifiableSet(signalGateIndexMap.keySet());
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getGateCompressionFactors(int)
	 */
    @Override
    public SortedSet<Integer> getGateCompressionFactors(int gateId) {
        // TODO Implement compression factors
        return new TreeSet<Integer>(Collections.singleton(1));
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getGateLength(int)
	 */
    @Override
    public int getGateLength(int gateId) {
        // The map gives a position in the whole table. An id that is not present unboxes null and
        // throws NullPointerException.
        int gateIndex = (int) gateIndexMap.get(gateId);
        return length[gateIndex];
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getCompressedGateLength(int, int)
	 */
    @Override
    public int getCompressedGateLength(int gateId, int compressionFactor) {
        // Only factor 1 is handled, and for it the compressed length is the plain gate length.
        if (compressionFactor == 1) {
            return getGateLength(gateId);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#isGateSynchronized(int)
	 */
    @Override
    public boolean isGateSynchronized(int gateId) {
        int gateIndex = (int) gateIndexMap.get(gateId);
        // Any non-zero sync word recorded for the gate counts as synchronized.
        return synchro[gateIndex] != 0;
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getPeakGateAddress(int)
	 */
    @Override
    public int getPeakGateAddress(int gateId) {
        // Uses the peak-only index rather than the table index, because the peak arrays are filled
        // compactly in the order peak entries appear.
        int gateIndex = (int) peakGateIndexMap.get(gateId);
        return peakGateAddress[gateIndex];
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getPeakGateSize(int)
	 */
    @Override
    public int getPeakGateSize(int gateId) {
        int gateIndex = (int) peakGateIndexMap.get(gateId);
        return peakGateSize[gateIndex];
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getPeakGateDataAddress(int)
	 */
    @Override
    public int getPeakGateDataAddress(int gateId) {
        // Skips the 8-byte entry header so the address points at the peak data, still relative to
        // the shot start.
        return getPeakGateAddress(gateId)+PEAK_GATE_OFFSET_TO_DATA;
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getPeakGateDataSize(int)
	 */
    @Override
    public int getPeakGateDataSize(int gateId) {
        // The fixed 8-byte block holds the start word at byte 0, the sample index at byte 4 and
        // the value at byte 6.
        return PEAK_GATE_DATA_SIZE;
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getSignalGateAddress(int, int)
	 */
    @Override
    public int getSignalGateAddress(int gateId, int compressionFactor) {
        // Address and size exist only for compression factor 1; any other factor throws
        // UnsupportedOperationException.
        if (compressionFactor == 1) {
            int gateIndex = (int) signalGateIndexMap.get(gateId);
            return signalGateAddress[gateIndex];
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getSignalGateSize(int, int)
	 */
    @Override
    public int getSignalGateSize(int gateId, int compressionFactor) {
        if (compressionFactor == 1) {
            int gateIndex = (int) signalGateIndexMap.get(gateId);
            return signalGateSize[gateIndex];
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getSignalGateDataAddress(int, int)
	 */
    @Override
    public int getSignalGateDataAddress(int gateId, int compressionFactor) {
        // The entry address plus the 8-byte entry header.
        return getSignalGateAddress(gateId, compressionFactor)+SIGNAL_GATE_OFFSET_TO_DATA;
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getSignalGateDataSize(int, int)
	 */
    @Override
    public int getSignalGateDataSize(int gateId, int compressionFactor) {
        // Equals the recorded entry size minus the 8-byte header; for a 100-sample gate that is
        // 206 bytes.
        return (SIGNAL_GATE_DATA_SIZE_BEFORE_COMPRESSION_FACTOR + getCompressedGateLength(gateId, compressionFactor)) * SHORT_SIZE;
    }

    // Saturation related
    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#hasChannelSaturationData()
	 */
    @Override
    public boolean hasChannelSaturationData() {
        // Channel and sample saturation both depend on the one flag passed in by the data slot.
        return hasSaturationData;
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getChannelSaturationDataAddress()
	 */
    @Override
    public int getChannelSaturationDataAddress() {
        return channelSaturationDataAddress;
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getChannelSaturationDataSize()
	 */
    @Override
    public int getChannelSaturationDataSize() {
        return channelSaturationDataSize;
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#hasSampleSaturationData()
	 */
    @Override
    public boolean hasSampleSaturationData() {
        return hasSaturationData;
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getSampleSaturationDataAddress()
	 */
    @Override
    public int getSampleSaturationDataAddress() {
        return sampleSaturationDataAddress;
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getSampleSaturationDataSize()
	 */
    @Override
    public int getSampleSaturationDataSize() {
        return sampleSaturationDataSize;
    }

    // Statistics related
    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#hasShotStatistics()
	 */
    @Override
    public boolean hasShotStatistics() {
        return false;
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getShotStatisticsDataAddress()
	 */
    @Override
    public int getShotStatisticsDataAddress() {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getShotStatisticsDataSize()
	 */
    @Override
    public int getShotStatisticsDataSize() {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#getChannelCount(int)
	 */
    @Override
    public int getChannelCount(final int gateId) {
        // Fixed at 64 for every gate, the number of bits in the 8-byte channel saturation block.
        return CHANNEL_COUNT;
    }

    // Generic tag data extraction
    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#extractGainAna(java.nio.ByteBuffer)
	 */
    @Override
    public float extractGainAna(final ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#extractGainNum1(java.nio.ByteBuffer)
	 */
    @Override
    public float extractGainNum1(final ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#extractGainNum2(java.nio.ByteBuffer)
	 */
    @Override
    public float extractGainNum2(final ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#extractSignalGateStart(int, int, java.nio.ByteBuffer)
	 */
    @Override
    public int extractSignalGateStart(int gateId, int compressionFactor, ByteBuffer buffer) {
        // Reads at absolute index 0 of the given buffer, whatever its position, so the caller must
        // pass a buffer whose index 0 is the signal data address. The start is read as unsigned.
        return (buffer.getShort(SIGNAL_GATE_OFFSET_REL_TO_DATA) & SHORT_MASK);
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#extractSignalValue(int, int, java.nio.ByteBuffer, int)
	 */
    @Override
    public float extractSignalValue(int gateId, int compressionFactor, ByteBuffer buffer, int iTab) {
        // Samples are signed words after the 3-word prefix: iTab 0 is at byte 6 and iTab 10 at
        // byte 26. gateId and compressionFactor are not used.
        return (float) (buffer.getShort(SIGNAL_GATE_OFFSET_REL_TO_DATA + (SIGNAL_GATE_DATA_SIZE_BEFORE_COMPRESSION_FACTOR + iTab) * SHORT_SIZE));
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#extractPeakGateStart(int, java.nio.ByteBuffer)
	 */
    @Override
    public int extractPeakGateStart(int gateId, ByteBuffer buffer) {
        // Unsigned start word at byte 0 of the peak data block.
        return ((int) buffer.getShort(PEAK_GATE_OFFSET_REL_TO_DATA + PEAK_GATE_VALUE_START_OFFSET) & SHORT_MASK);
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#extractPeakValue(int, java.nio.ByteBuffer)
	 */
    @Override
    public float extractPeakValue(int gateId, ByteBuffer buffer) {
        // Signed peak value at byte 6 of the peak data block.
        return (float) buffer.getShort(PEAK_GATE_OFFSET_REL_TO_DATA + PEAK_GATE_VALUE_OFFSET);
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#extractPeakSampleIndex(int, java.nio.ByteBuffer)
	 */
    @Override
    public int extractPeakSampleIndex(int gateId, ByteBuffer buffer) {
        // Unsigned sample index at byte 4. The values 0xFFFF and 0xFFFE are markers checked by the
        // three methods below.
        return (buffer.getShort(PEAK_GATE_OFFSET_REL_TO_DATA + PEAK_GATE_SAMPLE_INDEX_OFFSET) & SHORT_MASK);
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#extractPeakValidity(int, java.nio.ByteBuffer)
	 */
    @Override
    public boolean extractPeakValidity(int gateId, ByteBuffer buffer) {
        final int sampleIndex = extractPeakSampleIndex(gateId, buffer);
        // A peak is valid when its index is neither the not-detected marker 0xFFFF nor the
        // synchro-loss marker 0xFFFE.
        return (sampleIndex != 0xFFFF) && (sampleIndex != 0xFFFE);
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#extractPeakNotDetected(int, java.nio.ByteBuffer)
	 */
    @Override
    public boolean extractPeakNotDetected(int gateId, ByteBuffer buffer) {
        return extractPeakSampleIndex(gateId, buffer)==0xFFFF;
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#extractPeakSynchroLoss(int, java.nio.ByteBuffer)
	 */
    @Override
    public boolean extractPeakSynchroLoss(int gateId, ByteBuffer buffer) {
        return extractPeakSampleIndex(gateId, buffer)==0xFFFE;
    }

    // TODO move
    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#extractChannelSaturation(int, java.nio.ByteBuffer, int)
	 */
    @Override
    public boolean extractChannelSaturation(int gateId, ByteBuffer buffer, int channel) {

        // Channels 0 to 31 are in the int at byte 0 and channels 32 to 63 in the int at byte 4,
        // read in the buffer's byte order. Example: channel 40 reads byte 4 and tests bit 8.
        int dword = buffer.getInt(channel > 31 ? 4 : 0);
        int mask = 1 << (channel % 32);

        return (dword & mask) == mask;
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics#extractSampleSaturation(int, java.nio.ByteBuffer, int)
	 */
    @Override
    public boolean extractSampleSaturation(int gateId, ByteBuffer buffer, int iSample) {

        // one 16-bit word per 16 samples, addressed in bytes
        short word = buffer.getShort(iSample / 16 * SHORT_SIZE);
        // Example: sample 37 reads the word at byte 4 (37 / 16 = 2 words) and tests bit 5.
        int mask = 1 << (iSample % 16);

        return (word & mask) == mask;
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#extractShotDuration(java.nio.ByteBuffer)
	 */
    @Override
    public float extractShotDuration(final ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics#extractShotHVStatus(java.nio.ByteBuffer)
	 */
    @Override
    public boolean extractShotHVStatus(final ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    private int shotIndex;
    private int shotSize;

    private HashMap<Integer, Integer> gateIndexMap;
    private HashMap<Integer, Integer> peakGateIndexMap;
    private HashMap<Integer, Integer> signalGateIndexMap;

    private int sampleCount;

    private int channelSaturationDataAddress;
    private int channelSaturationDataSize;
    private int sampleSaturationDataAddress;
    private int sampleSaturationDataSize;
    private boolean hasSaturationData;

    /**
     * Indexed by position in the whole gate table, through gateIndexMap.
     */
    private int[] length;
    private int[] synchro;

    /**
     * Indexed by peak or signal order, through the matching map; unused slots keep
     * Integer.MIN_VALUE.
     */
    private int[] peakGateAddress;
    private int[] peakGateSize;
    private int[] signalGateAddress;
    private int[] signalGateSize;

    // TODO Find a better place to put these int
    private static final int CHANNEL_COUNT = 64;

    /**
     * Byte offsets inside the 8-byte peak data block.
     */
    private static final int PEAK_GATE_VALUE_START_OFFSET = 0;
    private static final int PEAK_GATE_VALUE_OFFSET = 6;
    private static final int PEAK_GATE_SAMPLE_INDEX_OFFSET = 4;

    /**
     * Distance from the start of a peak entry to its data, equal to the entry header size.
     */
    private static final int PEAK_GATE_OFFSET_TO_DATA = 8;
    private static final int PEAK_GATE_OFFSET_REL_TO_DATA = 0;
    private static final int PEAK_GATE_DATA_SIZE = 8;

    /**
     * The same 8-byte header skip for signal entries; their data then has 3 leading words before
     * the samples.
     */
    private static final int SIGNAL_GATE_OFFSET_TO_DATA = 8;
    private static final int SIGNAL_GATE_OFFSET_REL_TO_DATA = 0;
    private static final int SIGNAL_GATE_DATA_SIZE_BEFORE_COMPRESSION_FACTOR = 3;
}
