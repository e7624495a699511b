/*
 * Parses one gate record of a version 9 frame and answers questions about it, reading only through
 * absolute getShort calls so the buffer's position is never moved. characterizeGate reads a header
 * of four shorts and records where the gate data starts and how many bytes it takes. It picks the
 * peak layout when compression is zero and the signal layout otherwise, and getGateSize adds
 * header and data so a caller can step to the next record. The extract methods read at fixed
 * offsets from index 0, so they need a buffer whose index 0 is the start of this gate's data.
 */
package fr.m2m.hal.access.frame.v9;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IGateCharacteristics;

import java.nio.ByteBuffer;

/**
 * Characterization for a gate version 9.
 * 
 */
public class GateCharacterizerV9 extends ACharacterizer implements IGateCharacteristics
{
    @SuppressWarnings("PMD.NPathComplexity")
    public static IGateCharacteristics characterizeGate(final ByteBuffer base)
    {
        final GateCharacterizerV9 result = new GateCharacterizerV9();
        
        // pos is an absolute index, so dataAddress is stored as pos - startPos and ends up
        // relative to the start of the gate record.
        int pos = base.position();
        final int startPos = pos;

        // skipping temporary id
        base.getShort(pos); pos += 2;

        result.id = base.getShort(pos);  pos += 2;
        result.compression = base.getShort(pos); pos += 2;
        result.synchro = base.getShort(pos); pos += 2;

        if (result.compression == 0) {
            // The length is the second short of the data, read as unsigned. pos is not advanced,
            // so the data begins right after the 8-byte header and dataAddress is always 8.
            result.length = base.getShort(pos + 2) & 0xFFFF;
            result.dataAddress = pos - startPos;
            result.dataSize = 8; // data contains one point.
        } else{
            result.length = base.getShort(pos + 2) & 0xFFFF;
            result.dataAddress = pos - startPos;
            // Example: a length of 100 gives (3 + 100) * 2 = 206 data bytes and a gate size of 8 +
            // 206 = 214. A peak gate is always 8 + 8 = 16 bytes.
            result.dataSize = (3 + result.length) * 2;  // data contains location and sub sampled values.
        }
        
        return result;
    }
    private int id;
    private int start;
    private int length;
    private int synchro;
    private int compression;
    private int dataAddress;
    private int dataSize;

    private GateCharacterizerV9()
    {}
    


    @Override
    public int getGateId()
    {
        return id;
    }

    @Override
    public int getGateSize()
    {
        return dataAddress + dataSize;
    }

    @Override
    public EnumGateType getGateType()
    {
        return compression == 0 ? EnumGateType.PEAK : EnumGateType.SIGNAL;
    }

    @Override
    public int getLength()
    {
        // For signal gates the stored length is multiplied by the factor, for example 100 at
        // compression 4 gives 400. getCompressedGateLength divides this product back.
        return compression == 0 ? length : compression * length;
    }

    @Override
    public boolean isSynchronized()
    {
        return synchro != 0;
    }

    @Override
    public int getCompressionFactor()
    {
        return compression;
    }

    @Override
    public int getDataAddress()
    {
        return dataAddress;
    }

    @Override
    public int getDataSize()
    {
        return dataSize;
    }

    @Override
    public int extractSignalGateStart(final ByteBuffer frame)
    {
        // start is the first unsigned short of the gate data
        return frame.getShort(0) & 0xFFFF;
    }

    @Override
    public float extractSignalValue(
        final ByteBuffer frame, final int index) {
        // values follow the 3 leading shorts of the gate data
        return frame.getShort((3 + index) * 2);
    }

    @Override
    public int extractPeakGateStart(final ByteBuffer frame)
    {
        return frame.getShort(0) & 0xFFFF;
    }

    @Override
    public float extractPeakValue(final ByteBuffer frame)
    {
        return frame.getShort(3 * 2);
    }

    @Override
    public int extractPeakSampleIndex(final ByteBuffer frame)
    {
        // Peak data layout: short 0 is the start, short 1 the length, short 2 the sample index
        // (unsigned) and short 3 the value (signed).
        return frame.getShort(2 * 2) & 0xFFFF;
    }

    @Override
    public boolean extractPeakValidity(final ByteBuffer frame)
    {
        final int sampleIndex = extractPeakSampleIndex(frame);

        // The two highest unsigned values are reserved markers, not indexes: 65535 means not
        // detected and 65534 means synchro lost, so either one makes the peak invalid.
        return !(sampleIndex == 65535 || sampleIndex == 65534);
    }

    @Override
    public boolean extractPeakNotDetected(final ByteBuffer frame)
    {
        return extractPeakSampleIndex(frame) == 65535;
    }

    @Override
    public boolean extractPeakSynchroLost(final ByteBuffer frame)
    {
        return extractPeakSampleIndex(frame) == 65534;
    }
}
