/*
 * Parses a V11 gate header and describes its data block, either a fixed 8-byte peak record or a
 * run of 2-byte signal samples, then decodes gate start, peak and sample values from a slice
 * holding that block. A compression of 0 selects the peak layout; any other value selects the
 * signal layout.
 */
package fr.m2m.hal.access.frame.v11;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IGateCharacteristics;

import java.nio.ByteBuffer;

public class GateCharacterizerV11 extends ACharacterizer implements IGateCharacteristics {

	@Override
	public int getGateId() {
		return id;
	}

	@Override
	public int getGateSize() {
		// The data block follows the header directly, so their sum is the whole gate, e.g. 8 + 8 =
		// 16 for a peak gate.
		return dataAddress + dataSize;
	}

	@Override
	public EnumGateType getGateType() {
		return compression == 0 ? EnumGateType.PEAK : EnumGateType.SIGNAL;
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
	public int extractSignalGateStart(ByteBuffer appBuffer) {
		return appBuffer.getShort(0) & 0xFFFF;
	}

	@Override
	public float extractSignalValue(ByteBuffer appBuffer, int sampleIndex) {
		return appBuffer.getShort((3 + sampleIndex) * 2);
	}

	@Override
	public int extractPeakGateStart(ByteBuffer appBuffer) {
		return appBuffer.getShort(0) & 0xFFFF;
	}

	@Override
	public float extractPeakValue(ByteBuffer appBuffer) {
		return appBuffer.getShort(6);
	}

	@Override
	public int extractPeakSampleIndex(ByteBuffer appBuffer) {
		// The peak sample index is unsigned; 0xFFFF means not detected, 0xFFFE means synchro lost,
		// and extractPeakValidity rejects both.
		return appBuffer.getShort(4) & 0xFFFF;
	}

	@Override
	public boolean extractPeakValidity(ByteBuffer appBuffer) {
		int peakIndex = extractPeakSampleIndex(appBuffer);
		return peakIndex != 0xFFFF && peakIndex != 0xFFFE;
	}

	@Override
	public boolean extractPeakNotDetected(ByteBuffer appBuffer) {
		return extractPeakSampleIndex(appBuffer) == 0xFFFF;
	}

	@Override
	public boolean extractPeakSynchroLost(ByteBuffer appBuffer) {
		return extractPeakSampleIndex(appBuffer) == 0xFFFE;
	}

	private int id;
	private int length;
	private int synchro;
	private int compression;
	private int dataAddress;
	private int dataSize;

	/**
	 * Ctor is private to avoid instantiation outside of class. Use static
	 * characterizeGate to obtain info from type.
	 */
	private GateCharacterizerV11() {
	}

	/**
	 * Characterizes a gate
	 *
	 * @param buf
	 * @return
	 */
	public static IGateCharacteristics characterizeGate(ByteBuffer buf) {
		GateCharacterizerV11 out = new GateCharacterizerV11();

		int address = buf.position();
		int zeroAddress = address;

		// The first word is skipped; id, compression and synchro follow at offsets 2, 4 and 6, and
		// data begins at offset 8.
		buf.getShort(address);

		address += 2;

		out.id = buf.getShort(address);

		address += 2;

		out.compression = buf.getShort(address);

		address += 2;

		out.synchro = buf.getShort(address);

		address += 2;

		if (out.compression == 0) {
			// Length is the unsigned second word of the data block, at offset 10 from the gate
			// start.
			out.length = buf.getShort(address + 2) & 0xFFFF;
			out.dataAddress = address - zeroAddress;
			out.dataSize = 8;

		} else {
			out.length = buf.getShort(address + 2) & 0xFFFF;
			out.dataAddress = address - zeroAddress;
			// A signal block is three header words plus one word per sample, so length 10 gives (3
			// + 10) * 2 = 26 bytes.
			out.dataSize = (3 + out.length) * 2;

		}

		return out;
	}
}
