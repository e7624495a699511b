package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.hcm.client.HCMSystem;
import fr.hcm.client.IHCMSystem;
import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;
import fr.m2m.hal.CaptureHALPlatformPortableBuilder;
import fr.m2m.hal.HostSettings;
import fr.m2m.hal.IFrame;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.access.CaptureFrameExtractor;
import fr.m2m.hal.access.CaptureFrameInfo;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.access.IImageData;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.gekko.PlatformGekko;
import fr.m2m.hal.platform.portable.gekko.PlatformGekkoNormalProperties;
import fr.m2m.hal.platform.portable.generic.TestFrames;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.lowlevel.NativeMethods;

/**
 * J7: acquisition on the device stand-in, recorded or shown live, and the TFM post-processing of the frames.
 */
public class AcquisitionTest {

	@TempDir
	File dir;

	private final IPlatform gekko = HostSettings.platform(EnumPlatform.GEKKO);

	@Test
	public void aRecordingReopensWithConsecutiveFramesOfTheSettingsPushed() throws Exception {
		IPlatform platform = gekko;
		File recording = new File(dir, "data.bin");
		platform.openSession(EnumFirmwareCategory.STANDARD);
		try {
			platform.getSettingsGenerator().configure(HostSettings.settings(HostSettings.phasedArray(2, 0, 1)));
			platform.updateSettings((short) 7, (short) 2);
			platform.startAcquisition(recording);
			Thread.sleep(300);
			platform.stopAcquisition();
		} finally {
			platform.closeSession();
		}

		try (IFrameAccess access = new CaptureHALPlatformPortableBuilder().createPlatformForReviewOnly(EnumPlatform.GEKKO).openDataFile(recording, platform.getProperties())) {
			List<Integer> ids = new ArrayList<>();
			for (int i = 0; i < access.getAvailableFrameCount(); i++) {
				ids.add(access.getAvailableFrameId(i));
			}
			ids.sort(null);
			assertTrue(ids.size() > 5, ids.toString());
			assertEquals(ids.size() - 1, ids.get(ids.size() - 1) - ids.get(0), ids.toString());

			ByteBuffer frame = access.allocateBuffer((int) access.getFrameInfo().getFrameSize(0));
			access.readFrame(ids.get(0), frame);
			IFrameCharacteristics characteristics = FrameCharacterizer.characterizeFrame(frame);
			assertEquals(7, characteristics.getSettingsMajorId());
			assertEquals(2, characteristics.getSettingsMinorId());
		}
	}

	@Test
	public void liveViewGivesTheLatestFrame() throws Exception {
		IPlatform platform = gekko;
		platform.openSession(EnumFirmwareCategory.STANDARD);
		try {
			platform.getSettingsGenerator().configure(HostSettings.settings(HostSettings.conventional(0)));
			platform.updateSettings((short) 3, (short) 0);
			platform.startAcquisition(null);
			IFrame first = null, last = null;
			for (int i = 0; i < 200 && last == null; i++) {
				Thread.sleep(10);
				IFrame frame = platform.getLastFrame();
				if (first == null) {
					first = frame;
				} else if (frame != null) {
					last = frame;
				}
			}
			platform.stopAcquisition();

			assertNotNull(last);
			ByteBuffer header = last.getBufferView(0, 20);
			assertEquals(TestFrames.MAGIC, header.getInt(0));
			assertEquals(3, header.getShort(12));
			assertTrue(header.getInt(16) > first.getBufferView(0, 20).getInt(16));
		} finally {
			platform.closeSession();
		}
	}

	@Test
	public void tfmPostProcessingTurnsTheFirmwareImageIntoTheSoftwareImage() throws Exception {
		PlatformGekko platform = (PlatformGekko) gekko;
		IFirmwareGenericSupport support = platform.createGekkoFWSupport(EnumFirmwareCategory.TFM, true, new File("firmware/Gekko_TFM"), null,
				platform.getDataProvider());
		FramePool unprocessed = new FramePool(), processed = new FramePool();
		FrameGeneratorPool generatorPool = new FrameGeneratorPool(new HealthMonitor(unprocessed, processed, processed, new HCMSystem(), platform.getProperties()));
		generatorPool.initializeFrameSize(4096);
		FrameProcessPool processPool = new FrameProcessPool(generatorPool, unprocessed, processed, platform.getProperties());
		processPool.updatePostProcessing(HostSettings.settings(HostSettings.tfm(0, 1, 2, 3)), (short) 5, (short) 1, support);

		short[] pixels = new short[9 * 9];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (short) (i % 2 == 0 ? i * 10 : -i * 10);
		}
		unprocessed.addFrame(TestFrames.v12TfmFrame(NativeMethods.BufferAllocate(4096, true), (short) 5, (short) 1, 9, 9, pixels));
		processPool.start();
		for (int i = 0; i < 200 && processed.size() == 0; i++) {
			Thread.sleep(10);
		}
		processPool.stop();
		processPool.clearContextSettings();

		ByteBuffer frame = processed.popFrame();
		assertNotNull(frame);
		IFrameCharacteristics characteristics = FrameCharacterizer.characterizeFrame(frame);
		assertEquals(frame.limit(), characteristics.getFrameSize());
		CaptureFrameInfo info = new CaptureFrameInfo(characteristics, platform.getProperties());
		int imageId = info.getDataIds(0).iterator().next();
		ByteBuffer imageBuffer = frame.duplicate().position((int) info.getImageDataAddress(0, 0, imageId)).slice().order(frame.order());
		IImageData image = new CaptureFrameExtractor(characteristics).extractImageData(imageBuffer, 0, imageId);
		assertEquals(9, image.getColumnCount());
		assertEquals(9, image.getRowCount());
		for (int row = 0; row < 9; row++) {
			for (int column = 0; column < 9; column++) {
				assertEquals(Math.abs(pixels[row * 9 + column]), image.getValue(column, row), 0.5);
			}
		}
		generatorPool.clear();
	}

	@Test
	public void noFrameIsGivenWhenMemoryIsShort() throws Exception {
		IHCMSystem memoryShort = new IHCMSystem() {
			@Override
			public long getAvailablePhysicalMemorySize() {
				return 100 * 1024; // KB
			}

			@Override
			public long getAvailablePagingFileSize() {
				return 100 * 1024;
			}

			@Override
			public void setPowerSaveMode(EnumPowerSaveMode powerSaveMode) {
			}
		};
		FramePool pool = new FramePool();
		FrameGeneratorPool generatorPool = new FrameGeneratorPool(new HealthMonitor(pool, pool, pool, memoryShort,
				new PlatformGekkoNormalProperties(false, EnumMuxUS.MUX_64x64)));
		generatorPool.initializeFrameSize(1024);

		assertThrows(HALOutOfMemoryException.class, generatorPool::getNewFrame);
	}
}
