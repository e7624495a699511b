/*
 * Parses one FMC shot header into byte offsets and sizes, and decodes gains, duration, HV flag and
 * sample values from slices the caller supplies. characterizeShot walks the header once from the
 * buffer's position and reads the first channel's gate through GateCharacterizerV11. From that
 * gate it derives a fixed channel stride, which the address getters reuse for every channel.
 */
package fr.m2m.hal.access.frame.v11;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;

public class FmcShotCharacterizerV11 extends ACharacterizer implements IFmcShotCharacteristics {

	@Override
	public int getShotIndex() {
		return shotIndex;
	}

	@Override
	public int getShotSize() {
		return shotSize;
	}

	@Override
	public boolean hasGainInfo() {
		return true;
	}

	@Override
	public int getGainDataAddress() {
		return gainAddress;
	}

	@Override
	public int getGainDataSize() {
		return gainSize;
	}

	@Override
	public EnumShotType getShotType() {
		return EnumShotType.FMC;
	}

	@Override
	public IGateShotCharacteristics getGateShotCharacteristics() {
		throw new UnsupportedOperationException();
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
		return this;
	}

	@Override
	public int getChannelCount() {
		return channelCount;
	}

	@Override
	public int getSampleCount() {
		return sampleCount;
	}

	@Override
	public int getLength() {
		return gateInfo.getLength();
	}

	@Override
	public int getSignalAddress(int channelIndex) {
		// Channel blocks follow the 20-byte shot header at a fixed stride, so channel 2 with
		// channelSize 40 starts at 20 + 80 = 100.
		return shotHeaderSize + channelIndex * channelSize;
	}

	@Override
	public int getSignalSize(int channelIndex) {
		return channelSize;
	}

	@Override
	public int getSignalDataAddress(int channelIndex) {
		// Skips the block's 4 leading bytes and then the gate header; with channelSize 40 and gate
		// dataAddress 8, channel 1 data sits at 20 + 40 + 4 + 8 = 72.
		return shotHeaderSize + channelIndex * channelSize + 4 + gateInfo.getDataAddress();
	}

	@Override
	public int getSignalDataSize(int channelIndex) {
		return gateInfo.getDataSize();
	}

	@Override
	public boolean hasChannelSaturationData() {
		return false;
	}

	@Override
	public int getChannelSaturationDataAddress() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getChannelSaturationDataSize() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasSampleSaturationData() {
		return false;
	}

	@Override
	public int getSampleSaturationDataAddress() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getSampleSaturationDataSize() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasShotStatistics() {
		return true;
	}

	@Override
	public int getShotStatisticsDataAddress() {
		return shotStatisticsDataAddress;
	}

	@Override
	public int getShotStatisticsDataSize() {
		return shotStatisticsDataSize;
	}

	@Override
	public float extractGainAna(ByteBuffer appBuffer) {
		// The three gains are 4-byte integers in hundredths at offsets 0, 4 and 8 of the gain
		// slice; a raw 250 yields 2.5.
		return appBuffer.getInt(0) / 100f;
	}

	@Override
	public float extractGainNum1(ByteBuffer appBuffer) {
		return appBuffer.getInt(4) / 100f;
	}

	@Override
	public float extractGainNum2(ByteBuffer appBuffer) {
		return appBuffer.getInt(8) / 100f;
	}

	@Override
	public float extractSignalValue(int channelIndex, ByteBuffer appBuffer, int sampleIndex) {
		// Samples follow three 2-byte words, so sampleIndex 0 is read at byte 6 as a signed short.
		return appBuffer.getShort((3 + sampleIndex) * 2);
	}

	@Override
	public float extractShotDuration(ByteBuffer appBuffer) {
		// The low 15 bits of the first word are divided by one million; a word of 0x83E8 keeps
		// 1000 and yields 0.001, while bit 15 is the HV status.
		return ((short) (appBuffer.getShort(0) & 0x7FFF)) / 1000000f;
	}

	@Override
	public boolean extractShotHVStatus(ByteBuffer appBuffer) {
		return (appBuffer.getShort(0) & 0x8000) == 0x8000;
	}

	private int shotIndex;
	private int shotSize;
	private int channelCount;
	private int shotHeaderSize;
	private int channelSize;
	private int gainAddress;
	private int gainSize;
	private int sampleCount;
	private int shotStatisticsDataAddress;
	private int shotStatisticsDataSize;

	private IGateCharacteristics gateInfo;

	/**
	 * Ctor is private to avoid instantiation outside of class. Use static
	 * characterizeShot to obtain info from type.
	 */
	private FmcShotCharacterizerV11() {
	}

	/**
	 * Characterizes a FMC shot.
	 *
	 * @param buf
	 * @return
	 */
	public static IShotCharacteristics characterizeShot(ByteBuffer buf) {

		FmcShotCharacterizerV11 out = new FmcShotCharacterizerV11();

		// Stored addresses are relative to zeroAddress, the position where the shot starts.
		int address = buf.position();
		int zeroAddress = address;

		out.shotIndex = buf.getShort(address);

		address += 2;

		out.sampleCount = buf.getShort(address);

		address += 2;

		// Skip gain information
		out.gainAddress = address - zeroAddress;

		buf.getInt(address);
		address += 4;

		buf.getInt(address);
		address += 4;

		buf.getInt(address);
		address += 4;

		// Three 4-byte gains give a gainSize of 12 at offset 4.
		out.gainSize = address - zeroAddress - out.gainAddress;

		short shotType = buf.getShort(address);
		address += 2;

		// Any shot type other than 3 is rejected with IllegalStateException before channel data is
		// read.
		if (shotType != 3) {
			throw new IllegalStateException();
		}

		out.channelCount = buf.getShort(address);
		address += 2;

		// The header ends at offset 20; the two words skipped next belong to the first channel
		// block, which is why channelSize adds 4.
		out.shotHeaderSize = address - zeroAddress;

		// Skip two 2-byte fields
		buf.getShort(address);
		address += 2;

		buf.getShort(address);
		address += 2;

		// Only the first channel's gate is parsed, and its size is used for every channel's
		// stride.
		out.gateInfo = GateCharacterizerV11.characterizeGate(subBufferView(buf, address));

		address += out.gateInfo.getGateSize();

		out.shotStatisticsDataAddress = address - zeroAddress;

		buf.getShort(address); // Shot statistics field of 2 bytes
		out.shotStatisticsDataSize = 2;
		address += out.shotStatisticsDataSize;

		out.channelSize = 4 + out.gateInfo.getGateSize() + out.shotStatisticsDataSize;
		// Example: a signal gate of length 10 is 8 + 26 = 34 bytes, so channelSize is 4 + 34 + 2 =
		// 40 and two channels give 20 + 80 = 100 bytes.
		out.shotSize = out.shotHeaderSize + (out.channelSize * out.channelCount);

		return out;

	}

}
