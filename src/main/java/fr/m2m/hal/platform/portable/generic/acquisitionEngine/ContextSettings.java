/*
 * Turns one version 12 firmware frame into a processed frame for a single pair of settings ids,
 * using one SalvoTFMContext per enabled TFM salvo built in the constructor. processAll writes the
 * output in order: the header, then optionally the firmware data slot, the FMC slot, a software
 * block built by processBlockSW, and the footer. Writing uses relative puts that move the position
 * forward. Absolute putInt calls then patch the header's address and size fields with the new
 * offsets. dispose releases every salvo context and must run before the instance is dropped.
 * exportContext passes the export on to each context.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.cea.impact.core.utils.io.ByteBufferTools;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ContextSettings {
	private static final int TFM_DATA_INDEX_SIZE = 2;
	private static final int TFM_DATA_AMPLITUDE_SIZE = 2;

	private final short settingsMajorId;
	private final short settingsMinorId;
	/**
	 * Holds only enabled TFM salvoes, in settings order. processBlockSW numbers them by their
	 * position in this list, starting at 0.
	 */
	private final List<SalvoTFMContext> salvoTFMContext = new ArrayList<SalvoTFMContext>();

	public ContextSettings(short settingsMajorId,
			short settingsMinorId, IFullSettingsDataGeneric settings,
			IFirmwareGenericSupport fwSupport) {
		super();
		this.settingsMajorId = settingsMajorId;
		this.settingsMinorId = settingsMinorId;
		// i is the salvo's position in the full settings list, counting disabled and non-TFM
		// salvoes, and it is passed to the context.
		for (int i = 0; i < settings.getSalvoes().size(); i++) {
			ISalvoBase salvoBase = settings.getSalvoes().get(i);
			if (salvoBase instanceof ISalvoTFM && ((ISalvoTFM) salvoBase).isEnabled()) { // a disabled salvo has no data in the frame
				ISalvoTFM salvoTFM = (ISalvoTFM) salvoBase;

				salvoTFMContext.add(new SalvoTFMContext(i, salvoTFM, fwSupport));
			}
		}
	}

	public void dispose() {
		for (SalvoTFMContext salvoTFMContext2 : salvoTFMContext) {
			salvoTFMContext2.dispose();
		}
		salvoTFMContext.clear();
	}

	public boolean exportContext(String basePath, String baseName) {
		boolean result = true;

		for (SalvoTFMContext salvoTFMContext2 : salvoTFMContext) {
			// The call comes before && result, so every context still exports after an earlier
			// failure; the result is true only if all of them succeed.
			result = salvoTFMContext2.exportContext(basePath, baseName)
					&& result;
		}

		return result;
	}

	public short getSettingsMajorId() {
		return settingsMajorId;
	}

	public short getSettingsMinorId() {
		return settingsMinorId;
	}

	public boolean needPostProcess() {
		// False when no enabled TFM salvo exists; FrameProcessor then hands on the raw frame
		// unchanged.
		return salvoTFMContext.size() > 0;
	}

	public void processAll(ByteBuffer frameData, IFrameInfo frameInfo,
			ByteBuffer processedFrame) {
		long timeBefore = System.nanoTime();
		// The output starts at 0 and the header is copied first, so header field offsets read from
		// the source frame are also valid in the output for the absolute putInt patches below.
		processedFrame.rewind();

		frameData.rewind();

		IFrameCharacteristics frameCharacteristics = FrameCharacterizer
				.characterizeFrame(frameData);

		// Only the v12 layout is handled; any other version aborts processing with an exception.
		if (frameCharacteristics.getFrameVersion() != 12) {
			throw new HALInternalException(
					"Invalid frame version; expected v12, detected v"
							+ frameCharacteristics.getFrameVersion() + "!");
		}

		// Copy header
		processedFrame.put(ByteBufferTools.subBufferView(frameData, 0,
				FrameCharacterizer.getHeaderSize(frameCharacteristics
						.getFrameVersion())));

		// These values are offsets of header fields, not slot contents; absolute putInt writes
		// into them without moving the position.
		int fmcSlotInfoSlotShotAddress = frameCharacteristics
				.getHeaderAddresses().getAddrSlotShotAddr();
		int fmcSlotInfoSlotShotSize = frameCharacteristics.getHeaderAddresses()
				.getAddrSlotShotSize();

		int fmxSlotInfoSlotSwAddress = frameCharacteristics
				.getHeaderAddresses().getAddrSlotSwAddr();
		int fmxSlotInfoSlotSwSize = frameCharacteristics.getHeaderAddresses()
				.getAddrSlotSwSize();

		int fmcSlotInfoSlotAddress = frameCharacteristics.getHeaderAddresses()
				.getAddrSlotFmcAddr();
		int fmcSlotInfoSlotSize = frameCharacteristics.getHeaderAddresses()
				.getAddrSlotFmcSize();

		int footerSlotInfoAddress = frameCharacteristics.getHeaderAddresses()
				.getAddrFooterAddr();
		int footerSlotInfoSize = frameCharacteristics.getHeaderAddresses()
				.getAddrFooterSize();

		int frameSize = frameCharacteristics.getHeaderAddresses()
				.getAddrFrameSize();

		// Copy data slot
		if (FrameProcessor.KEEP_FW_DATA_SLOT) {
			processedFrame.put(ByteBufferTools.subBufferView(frameData,
					frameCharacteristics.getDataSlotAddress(),
					frameCharacteristics.getDataSlotSize()));
		} else {
			// When the firmware data slot is dropped, its header address and size fields are
			// zeroed.
			processedFrame.putInt(fmcSlotInfoSlotShotAddress, 0);
			processedFrame.putInt(fmcSlotInfoSlotShotSize, 0);
		}

		// An absent FMC slot is recorded with address 0; otherwise the address is the output
		// position where its copy is about to start.
		int fmcSlotLatestAddress = (frameCharacteristics.getFmcDataSlotSize() > 0) ? processedFrame
				.position() : 0;

		if (frameCharacteristics.getFmcDataSlotSize() > 0) {
			processedFrame.put(ByteBufferTools.subBufferView(frameData,
					frameCharacteristics.getFmcDataSlotAddress(),
					frameCharacteristics.getFmcDataSlotSize()));
		}

		processedFrame.putInt(fmcSlotInfoSlotAddress, fmcSlotLatestAddress);
		processedFrame.putInt(fmcSlotInfoSlotSize,
				frameCharacteristics.getFmcDataSlotSize());

		// The block's start is remembered so its size can be computed afterwards and its time
		// field patched at offset 4.
		int fmxSlotSwSlotAddress = processedFrame.position();
		processedFrame.putInt(fmxSlotInfoSlotSwAddress, fmxSlotSwSlotAddress);
		// The view starts at the data slot, so every frame offset used inside processBlockSW must
		// have getDataSlotAddress subtracted.
		processBlockSW(ByteBufferTools.subBufferView(frameData,
				frameCharacteristics.getDataSlotAddress(),
				frameCharacteristics.getDataSlotSize()), frameCharacteristics,
				frameInfo, processedFrame);
		processedFrame.putInt(fmxSlotInfoSlotSwSize,
				processedFrame.position() - fmxSlotSwSlotAddress);

		// Copy footer
		int footerSlotAddress = processedFrame.position();
		int footerSlotSize = frameCharacteristics.getFooterSlotSize();

		// Ensure to remove padding if required
		if (frameCharacteristics.hasFooterPadding()) {
			// Padding bytes are left out of the copy, so the footer size written below excludes
			// them.
			footerSlotSize -= frameCharacteristics.getFooterPaddingSize();
		}

		processedFrame.put(ByteBufferTools.subBufferView(frameData,
				frameCharacteristics.getFooterSlotAddress(), footerSlotSize));

		processedFrame.putInt(footerSlotInfoAddress, footerSlotAddress);
		processedFrame.putInt(footerSlotInfoSize, processedFrame.position()
				- footerSlotAddress);
		// The frame size field receives the total number of bytes written, header included.
		processedFrame.putInt(frameSize, processedFrame.position());

		long timeAfter = System.nanoTime();
		// Nanoseconds become microseconds, for example 2,500,000 ns gives 2500 us, and the value
		// is narrowed to int when stored.
		long timeUs = (timeAfter - timeBefore) / 1000L;
		// Processing time goes into the second int of the SW block header
		processedFrame.putInt(fmxSlotSwSlotAddress + 4,
				(int) timeUs);
		processedFrame.flip(); // the frame ends at its size
	}

	/**
	 * Bit 0 marks pixel data, bit 1 echo X and bit 2 echo Z; pixel and Z enabled gives 1 + 4 = 5.
	 */
	private static short getFlags(SalvoTFMContext salvoTFMContext) {
		short flags = 0;

		if (salvoTFMContext.isPixelDataEnabled()) {
			flags += 1;
		}
		if (salvoTFMContext.isEchoDynXEnabled()) {
			flags += 2;
		}
		if (salvoTFMContext.isEchoDynZEnabled()) {
			flags += 4;
		}

		return flags;
	}

	/**
	 * Writes an int marker, an int placeholder that processAll fills with the time, and a short
	 * salvo count. Each salvo then gets its index, gain data, a zero short, a shot count and the
	 * per-shot records. A closing short marker ends the block.
	 */
	private void processBlockSW(ByteBuffer dataSlotData,
			IFrameCharacteristics frameCharacteristics, IFrameInfo frameInfo,
			ByteBuffer processedFrame) {

		// Build SW header
		processedFrame.putInt(0x91ABBA19);

		processedFrame.putInt(0); // Dummy value to update it at the end

		// SW data
		processedFrame.putShort((short) salvoTFMContext.size());

		int salvoIndex = 0;
		for (SalvoTFMContext salvoTFMContext : salvoTFMContext) {
			processedFrame.putShort((short) salvoIndex);
			// Gain addresses are frame offsets, so subtracting the data slot address turns them
			// into offsets inside dataSlotData.
			processedFrame.put(ByteBufferTools.subBufferView(dataSlotData,
					frameCharacteristics.getGainDataAddress(salvoIndex,
							0) - frameCharacteristics.getDataSlotAddress(),
					frameCharacteristics.getGainDataSize(salvoIndex, 0)));

			processedFrame.putShort((short) 0);

			// Each salvo is written with exactly one shot.
			int numberOfShots = 1;
			processedFrame.putShort((short) numberOfShots);

			for (int shotIndex = 0; shotIndex < numberOfShots; shotIndex++) {
				processedFrame.putShort((short) shotIndex);

				processedFrame.putShort((short) salvoTFMContext
						.getPixelXCount());
				processedFrame.putShort((short) salvoTFMContext
						.getPixelZCount());
				processedFrame.putShort(getFlags(salvoTFMContext));

				if (frameInfo.hasShotStatistics(salvoIndex, shotIndex)) {
					processedFrame.put(ByteBufferTools.subBufferView(
							dataSlotData,
							frameCharacteristics
									.getShotStatisticsDataAddress(salvoIndex,
											shotIndex, 0) - frameCharacteristics
											.getDataSlotAddress(),
							frameCharacteristics.getShotStatisticsDataSize(
									salvoIndex, shotIndex, 0)));
				} else {
					// A zero short stands in for the statistics when the shot has none.
					processedFrame.putShort((short) 0); // no shot statistics
														// data value
				}

				// The source index points past the 2-byte index that precedes the TFM amplitudes,
				// relative to the data slot.
				int tfmDataSrcIndex = (int) frameInfo
						.getImageDataAddress(Integer.MIN_VALUE, salvoIndex,
								shotIndex)
						- frameCharacteristics.getDataSlotAddress()
						+ TFM_DATA_INDEX_SIZE;

				int sizeTfmData = 0;

				// The frame's image data size counts only when pixel data is enabled; otherwise it
				// is 0.
				sizeTfmData += salvoTFMContext.isPixelDataEnabled() ? frameInfo
						.getImageDataSize(Integer.MIN_VALUE, salvoIndex,
								shotIndex) : 0;

				int sizeExpectedTfmPixelData = 0;
				// Expected pixel bytes are 2 + 2 * X * Z; with X = 100 and Z = 50 that is 10002. A
				// mismatch throws, and with pixels disabled both sides are 0.
				sizeExpectedTfmPixelData += salvoTFMContext
						.isPixelDataEnabled() ? TFM_DATA_INDEX_SIZE
						+ TFM_DATA_AMPLITUDE_SIZE
						* salvoTFMContext.getPixelXCount()
						* salvoTFMContext.getPixelZCount() : 0;

				if (sizeTfmData != sizeExpectedTfmPixelData) {
					throw new HALInternalException(
							"Invalid TFM data size; expected "
									+ sizeExpectedTfmPixelData
									+ "bytes, detected " + sizeTfmData
									+ " bytes !");
				}

				// Each echo area is 2 + 2 * count bytes, so X = 100 gives 202 bytes for echo X and
				// 202 for extra X.
				int sizeEchoDynX = 0;
				sizeEchoDynX += salvoTFMContext.isEchoDynXEnabled() ? TFM_DATA_INDEX_SIZE
						+ TFM_DATA_AMPLITUDE_SIZE
						* salvoTFMContext.getPixelXCount()
						: 0;

				int sizeEchoDynExtraX = 0;
				sizeEchoDynExtraX += salvoTFMContext.isEchoDynXEnabled() ? TFM_DATA_INDEX_SIZE
						+ TFM_DATA_AMPLITUDE_SIZE
						* salvoTFMContext.getPixelXCount()
						: 0;

				int sizeEchoDynZ = 0;
				sizeEchoDynZ += salvoTFMContext.isEchoDynZEnabled() ? TFM_DATA_INDEX_SIZE
						+ TFM_DATA_AMPLITUDE_SIZE
						* salvoTFMContext.getPixelZCount()
						: 0;

				int sizeEchoDynExtraZ = 0;
				sizeEchoDynExtraZ += salvoTFMContext.isEchoDynZEnabled() ? TFM_DATA_INDEX_SIZE
						+ TFM_DATA_AMPLITUDE_SIZE
						* salvoTFMContext.getPixelZCount()
						: 0;

				// processTFM receives the current output position as an absolute index.
				salvoTFMContext.processTFM(dataSlotData, tfmDataSrcIndex,
						processedFrame, processedFrame.position());

				// The position skips the whole reserved area; with X = 100, Z = 50 and all flags
				// set that is 10002 + 202 + 202 + 102 + 102 = 10610 bytes.
				processedFrame.position(processedFrame.position()
						+ sizeTfmData + sizeEchoDynX + sizeEchoDynExtraX
						+ sizeEchoDynZ + sizeEchoDynExtraZ);
			}

			salvoIndex++;
		}

		processedFrame.putShort((short) 0x7FF7);
	}
}
