/*
 * Measures the layout of one FMC shot in a ByteBuffer and exposes offsets, sizes and value
 * extractors for it. characterizeShot reads the fixed header at the buffer's current position and
 * asks GateCharacterizerV12 to describe the gate. From the gate size it derives a fixed
 * per-channel block size, so every channel offset is computed arithmetically rather than read. All
 * offsets are relative to the shot's start. The gain and duration extractors expect a buffer whose
 * offset 0 is the start of the field they decode.
 */
package fr.m2m.hal.access.frame.v12.fmcDataSlotCharacterizerV12;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;
import fr.m2m.hal.access.frame.v12.dataSlotCharacterizerV12.GateCharacterizerV12;

import java.nio.ByteBuffer;

public class FmcShotCharacterizerV12 extends ACharacterizer implements IFmcShotCharacteristics {

	private int				shotIndex;
	private int				shotSize;
	private int				channelCount;
	private int				shotHeaderSize;
	private int				channelSize;
	private int				gainAddress;
	private int				gainSize;
	private int				sampleCount;
	private int				shotStatisticsDataAddress;
	private int				shotStatisticsDataSize;
	private IGateCharacteristics gateInfo;

	public static IShotCharacteristics characterizeShot(ByteBuffer bb) {
		FmcShotCharacterizerV12 shotInfo = new FmcShotCharacterizerV12();
		int shotAddress = bb.position();
		{// --- Shot Fixed Header ---
			int index = shotAddress;
			shotInfo.shotIndex = bb.getShort(index);
			index += 2;
			shotInfo.sampleCount = bb.getShort(index);
			index += 2;
			// --- Gains ---
			shotInfo.gainAddress = index - shotAddress;
			bb.getInt(index);
			index += 4;// gain_ana
			bb.getInt(index);
			index += 4;// gain_num1
			bb.getInt(index);
			index += 4;// gain_num2
			shotInfo.gainSize = index - shotAddress - shotInfo.gainAddress;
			short dataType = bb.getShort(index);
			index += 2;
			// Any data type other than 3 is rejected, as is a negative channel count below.
			if (dataType != 3) {
				throw new IllegalStateException();
			}
			shotInfo.channelCount = bb.getShort(index);
			index += 2;
			if (shotInfo.channelCount < 0) {
				throw new IllegalStateException();
			}
			// The fixed header is 20 bytes. The data_domain and data_format words after it count
			// as the first 4 bytes of each channel block, not of the header.
			shotInfo.shotHeaderSize = index - shotAddress;

			{
				bb.getShort(index);
				index += 2;// data_domain
				bb.getShort(index);
				index += 2;// data_format
			}

			// --- Gates ---
			shotInfo.gateInfo = GateCharacterizerV12.characterizeGate(subBufferView(bb, index));
			// The gate size reported by the gate characterizer is what advances the index past the
			// gate.
			index += shotInfo.gateInfo.getGateSize();

			// --- Stat ---
			shotInfo.shotStatisticsDataAddress = index - shotAddress;
			bb.getShort(index);// shot_stat
			shotInfo.shotStatisticsDataSize = 2;

			// Each channel block is 4 bytes of domain and format, then the gate, then 2 bytes of
			// statistics. Example: a 100-byte gate gives 106-byte channels, and 8 channels give a
			// 20 + 848 = 868-byte shot.
			shotInfo.channelSize = 4 + shotInfo.gateInfo.getGateSize()
					+ shotInfo.shotStatisticsDataSize;
			shotInfo.shotSize = shotInfo.shotHeaderSize + shotInfo.channelSize * shotInfo.channelCount;
		}
		return shotInfo;
	}

	// ----- Ctor. -----------------------------------------------------------
	private FmcShotCharacterizerV12() {

	}

	// ----- IShotCharacteristics --------------------------------------------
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

	// ----- IFmcShotCharacteristics -----------------------------------------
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
	public int getSignalAddress(int channelIdx) {
		// Example with 106-byte channels: channel 2 starts at 20 + 212 = 232.
		return shotHeaderSize + channelSize * channelIdx;
	}

	@Override
	public int getSignalSize(int channelIdx) {
		return channelSize;
	}

	@Override
	public int getSignalDataAddress(int channelIdx) {
		// Skips the channel's 4-byte domain and format prefix, then adds the gate's own data
		// offset.
		return shotHeaderSize + channelSize * channelIdx + 4 + gateInfo.getDataAddress();
	}

	@Override
	public int getSignalDataSize(int channelIdx) {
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

	// ----- Extraction Interface --------------------------------------------

	@Override
	public float extractGainAna(ByteBuffer bb) {
		// Gains are stored as integers scaled by 100, so a stored 250 reads as 2.5.
		return bb.getInt(0) / 100.f;
	}

	@Override
	public float extractGainNum1(ByteBuffer bb) {
		return bb.getInt(4) / 100.f;
	}

	@Override
	public float extractGainNum2(ByteBuffer bb) {
		return bb.getInt(8) / 100.f;
	}

	@Override
	public float extractSignalValue(int channelIdx, ByteBuffer bb, int index) {
		return gateInfo.extractSignalValue(bb, index); // the samples follow the gate data's header
	}

	@Override
	public float extractShotDuration(ByteBuffer bb) {
		// The low 15 bits hold the duration, divided by 1,000,000; the top bit is the HV status
		// read by extractShotHVStatus. Example: 0x85DC gives 1500 / 1000000 = 0.0015 with status
		// true.
		return (short) ((bb.getShort(0)) & 0x7FFF) / 1000000.f;
	}

	@Override
	public boolean extractShotHVStatus(ByteBuffer bb) {
		return ((bb.getShort(0)) & 0x8000) == 0x8000;
	}
}
