/*
 * Reads the fixed header of one FMC shot at the buffer's position and derives offsets and sizes
 * relative to the shot start. The shot begins with the shot index, the sample count, three 32-bit
 * gains, a type that must be 3 and a channel count. These are followed by channelCount channel
 * records, each holding an 18-byte header and 2 bytes per sample. The extract methods take buffers
 * already placed at the gain block or at a channel's samples. Features this format lacks return
 * false or throw UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v10;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;

public class FmcShotCharacterizerV10 extends ACharacterizer implements IFmcShotCharacteristics {

	private int shotIndex;
	private int shotSize;
	private int channelCount;
	private int digitizerStart;
	private int digitizerLength;
	private int firstChannelIdx;
	private int channelSize;
	private int channelDataSize;
	private int gainAddress;
	private int gainSize;
	private int sampleCount;

	public static IShotCharacteristics characterizeShot(ByteBuffer buffer) {
		FmcShotCharacterizerV10 result = new FmcShotCharacterizerV10();
		int address = buffer.position();
		int shotStart = address;
		result.shotIndex = buffer.getShort(address);
		address += 2;
		result.sampleCount = buffer.getShort(address);
		address += 2;
		// The gain block starts 4 bytes into the shot and spans three 32-bit values, so gainSize
		// is 12.
		result.gainAddress = address - shotStart;
		int voltageGain = buffer.getInt(address);
		address += 4;
		int numericalGain1 = buffer.getInt(address);
		address += 4;
		int numericalGain2 = buffer.getInt(address);
		address += 4;
		result.gainSize = address - shotStart - result.gainAddress;
		int type = buffer.getShort(address);
		address += 2;
		// Any shot type other than 3 is rejected with an IllegalStateException carrying no
		// message.
		if (type != 3) {
			throw new IllegalStateException();
		}
		int channelNumber = buffer.getShort(address);
		address += 2;
		result.channelCount = channelNumber;
		// Channel records begin at offset 20. Digitizer start and length sit at offsets 12 and 14
		// inside the first channel's 18-byte header, so only the first channel supplies the length
		// used for every channel.
		result.firstChannelIdx = address - shotStart;
		address += 0x0C;
		result.digitizerStart = buffer.getShort(address);
		address += 2;
		result.digitizerLength = buffer.getShort(address);
		address += 2;
		result.channelDataSize = result.digitizerLength * 2;
		result.channelSize = result.channelDataSize + 0x12;
		// Example: a digitizer length of 100 gives 200 data bytes and a 218-byte channel; with 4
		// channels the shot size is 20 + 4 × 218 = 892.
		result.shotSize = result.firstChannelIdx + result.channelSize * result.channelCount;
		return result;
	}
	
	private FmcShotCharacterizerV10() {
	}

	@Override
	public EnumShotType getShotType() {
		return EnumShotType.FMC;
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
	public float extractGainAna(ByteBuffer buffer) {
		// Gains are stored in hundredths at offsets 0, 4 and 8 of the gain block, so a stored 1250
		// yields 12.5.
		return buffer.getInt(0) / 100.0f;
	}

	@Override
	public float extractGainNum1(ByteBuffer buffer) {
		return buffer.getInt(4) / 100.0f;
	}

	@Override
	public float extractGainNum2(ByteBuffer buffer) {
		return buffer.getInt(8) / 100.0f;
	}

	@Override
	public int getChannelCount() {
		return channelCount;
	}

	@Override
	public int getLength() {
		return digitizerLength;
	}

	@Override
	public int getSampleCount() {
		return sampleCount;
	}

	@Override
	public int getSignalAddress(int channelIndex) {
		// Offset of a channel record from the shot start; with 218-byte channels, channel 1 starts
		// at 20 + 218 = 238.
		return firstChannelIdx + channelIndex * channelSize;
	}

	@Override
	public int getSignalDataAddress(int channelIndex) {
		// Skips the 18-byte channel header; in the example above, channel 1's samples start at
		// 256.
		return firstChannelIdx + channelIndex * channelSize + 18;
	}

	@Override
	public int getSignalDataSize(int channelIndex) {
		return channelDataSize;
	}

	@Override
	public int getSignalSize(int channelIndex) {
		return channelSize;
	}

	@Override
	public float extractSignalValue(int channelIndex, ByteBuffer buffer, int sampleIndex) {
		// Returns the raw signed 16-bit sample; the buffer must start at the channel's sample
		// data.
		return buffer.getShort(sampleIndex * 2);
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
	public boolean extractShotHVStatus(ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractShotDuration(ByteBuffer buffer) {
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
	public IGateShotCharacteristics getGateShotCharacteristics() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IFmcShotCharacteristics getFmcShotCharacteristics() {
		// This object is itself the FMC view, so it returns itself.
		return this;
	}
	
}
