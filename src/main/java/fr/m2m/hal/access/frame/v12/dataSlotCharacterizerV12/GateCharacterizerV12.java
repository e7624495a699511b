/*
 * Maps one V12 gate. characterizeGate reads a four-short header, then sizes the data that follows
 * according to the compression value: 0 means a peak gate, and any other value means a signal gate
 * carrying samples. The extract methods decode values from a buffer whose index 0 is the start of
 * the gate data.
 */
package fr.m2m.hal.access.frame.v12.dataSlotCharacterizerV12;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.EDataFormat;
import fr.m2m.hal.access.frame.dataSlot.IGateCharacteristics;

import java.nio.ByteBuffer;

public class GateCharacterizerV12 extends ACharacterizer implements
        IGateCharacteristics {

    public static IGateCharacteristics characterizeGate(ByteBuffer bb) {
        GateCharacterizerV12 c = new GateCharacterizerV12();
        int start = bb.position();
        int a = start;

        // gate header
        bb.getShort(a); a+=2;
        c.id = bb.getShort(a); a+=2;
        c.compression = bb.getShort(a); a+=2;
        c.synchro = bb.getShort(a); a+=2;
        // The data block starts after the four header shorts, at offset 8 from the gate start.
        c.dataAddress = a - start;

        if (c.compression == 0x0 ) {
            a+=2;
            // The length is read unsigned, so values up to 65535 stay positive.
            c.length = bb.getShort(a) & 0xFFFF;
            a+=2;
            // status
            a+=2;
            // peak sample index
            a+=2;
            c.dataSize = a - c.dataAddress;
        } else {
            a+=2;
            c.length = bb.getShort(a) & 0xFFFF;
            a+=2;
            // status
            a+=2;

            // The format short sets the sample width, and the sample bytes (length × width) are
            // added to dataSize after the four fixed shorts.
            c.sampleDataFormat = EDataFormat.getDataFormat(bb.getShort(a)) ;
            a+=2;

            c.dataSize = a + c.length * c.sampleDataFormat.getByteSize() - c.dataAddress;
        }
        return c;
    }

    private GateCharacterizerV12() {
    }

    @Override
    public int getGateId() {
        return id;
    }

    @Override
    public int getGateSize() {
        // The gate size is the header size plus the data size.
        return dataAddress + dataSize;
    }

    @Override
    public IGateCharacteristics.EnumGateType getGateType() {
        // Compression 0 marks a peak gate; any other factor marks a signal gate.
        return (compression == 0)?IGateCharacteristics.EnumGateType.PEAK:IGateCharacteristics.EnumGateType.SIGNAL;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public boolean isSynchronized() {
        return synchro != 0;
    }

    @Override
    public int getCompressionFactor() {
        return compression;
    }

    @Override
    public int getDataAddress() {
        return dataAddress;
    }

    @Override
    public int getDataSize() {
        return dataSize;
    }

    @Override
    public int extractSignalGateStart(ByteBuffer bb) {
        return bb.getShort(0) & 0xFFFF;
    }

    @Override
    public float extractSignalValue(ByteBuffer bb, int i) {
        // Samples follow four 2-byte fields, so sample i starts at 8 + i × width; with 2-byte
        // samples, sample 3 is at 14.
        return bb.getShort(8 + i*sampleDataFormat.getByteSize());
    }

    @Override
    public int extractPeakGateStart(ByteBuffer bb) {
        return bb.getShort(0) & 0xFFFF;
    }

     @Override
    public float extractPeakValue(ByteBuffer bb) {
        return bb.getShort(2 + 2 + 2);
    }

     @Override
    public int extractPeakSampleIndex(ByteBuffer bb) {
        return bb.getShort(2 + 2) & 0xFFFF;
    }

     @Override
    public boolean extractPeakValidity(ByteBuffer bb) {
        // The index is masked to unsigned, so it can equal 0xFFFF (no peak detected) or 0xFFFE
        // (synchronization lost); any other value counts as a valid peak.
        int i = extractPeakSampleIndex(bb);
        return i != 0xFFFF && i != 0xFFFE;
    }

     @Override
    public boolean extractPeakNotDetected(ByteBuffer bb) {
        return extractPeakSampleIndex(bb) == 0xFFFF;
    }

     @Override
    public boolean extractPeakSynchroLost(ByteBuffer bb) {
        return extractPeakSampleIndex(bb) == 0xFFFE;
    }

    private int id;
    private int length;
    private int synchro;
    private int compression;
    private int dataAddress;
    private int dataSize;
    private EDataFormat sampleDataFormat;
}
