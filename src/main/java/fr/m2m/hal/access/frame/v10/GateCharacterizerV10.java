/*
 * Parses one version-10 gate record and exposes its type, length and data region. The header is
 * four 16-bit words: gate number, id, compression and synchro, and the data follows at offset 8.
 * Compression 0 marks a peak gate with a fixed 8-byte record; any other value marks a signal gate
 * with a 6-byte prefix followed by the samples. The extract methods decode from a buffer that
 * starts at the gate's data region.
 */
package fr.m2m.hal.access.frame.v10;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IGateCharacteristics;

import java.nio.ByteBuffer;

public class GateCharacterizerV10 extends ACharacterizer implements IGateCharacteristics {

	private int id;
	private int length;
	private int synchro;
	private int compression;
	private int dataAddress;
	private int dataSize;
	
	public static IGateCharacteristics characterizeGate(ByteBuffer buffer) {
		GateCharacterizerV10 result = new GateCharacterizerV10();
		int address = buffer.position();
		int gateStart = address;
		short gateNumber = buffer.getShort(address);
		address += 2;
		result.id = buffer.getShort(address);
		address += 2;
		result.compression = buffer.getShort(address);
		address += 2;
		result.synchro = buffer.getShort(address);
		address += 2;
		// Length is read unsigned at data offset 2 in both branches. A peak gate totals 8 + 8 = 16
		// bytes; a signal gate with length 50 has 50 × 2 + 6 = 106 data bytes and totals 114.
		if (result.compression == 0) {
			result.length = buffer.getShort(address + 2) & 0xFFFF;
			result.dataAddress = address - gateStart;
			result.dataSize = 8;
		}
		else {
			result.length = buffer.getShort(address + 2) & 0xFFFF;
			result.dataAddress = address - gateStart;
			result.dataSize = result.length * 2 + 6;
		}
		return result;
	}
	
	private GateCharacterizerV10() {
	}
	
	@Override
	public int getGateId() {
		return id;
	}

	@Override
	public int getGateSize() {
		// Total size runs from the gate start to the end of its data region.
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
	public int extractSignalGateStart(ByteBuffer buffer) {
		return buffer.getShort(0) & 0xFFFF;
	}

	@Override
	public float extractSignalValue(ByteBuffer buffer, int sampleIndex) {
		// Samples follow the three-word prefix, so sample 0 is at byte 6.
		return buffer.getShort((3 + sampleIndex) * 2);
	}

	@Override
	public int extractPeakGateStart(ByteBuffer buffer) {
		return buffer.getShort(0) & 0xFFFF;
	}

	@Override
	public float extractPeakValue(ByteBuffer buffer) {
		// Peak layout: start at 0, length at 2, sample index at 4 and a signed value at 6.
		return buffer.getShort(6);
	}

	@Override
	public int extractPeakSampleIndex(ByteBuffer buffer) {
		return buffer.getShort(4) & 0xFFFF;
	}

	@Override
	public boolean extractPeakValidity(ByteBuffer buffer) {
		int index = extractPeakSampleIndex(buffer);
		// The sample index 0xFFFF means not detected and 0xFFFE means synchro lost; both make the
		// peak invalid.
		return index != 0xFFFF && index != 0xFFFE;
	}

	@Override
	public boolean extractPeakNotDetected(ByteBuffer buffer) {
		return extractPeakSampleIndex(buffer) == 0xFFFF;
	}

	@Override
	public boolean extractPeakSynchroLost(ByteBuffer buffer) {
		return extractPeakSampleIndex(buffer) == 0xFFFE;
	}

}
