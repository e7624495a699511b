/*
 * Runs acquisitions through platforms built by HostSettings. One test records to a file and
 * reopens it with a review-only platform, checking for consecutive frame ids and the pushed
 * settings ids. Another polls live frames, and a parameterized test checks the image values of two
 * TFM salvos on each hardware platform. Each acquisition follows the same order: open session,
 * configure, update settings, start, sleep, stop, then close in finally. The last test builds a
 * frame generator pool on a health monitor that reports little memory and expects no frame to be
 * handed out.
 */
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
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import fr.hcm.client.HCMSystem;
import fr.hcm.client.IHCMSystem;
import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;
import fr.m2m.hal.CaptureHALPlatformPortableBuilder;
import fr.m2m.hal.HostSettings;
import fr.m2m.hal.IFrame;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.access.IImageData;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.gekko.PlatformGekkoNormalProperties;
import fr.m2m.hal.platform.portable.generic.TestFrames;

/**
 * Acquisition on the device stand-in, recorded or shown live, with the TFM post-processing of the frames.
 */
public class AcquisitionTest {

	@TempDir
	File dir;

	/**
	 * JUnit creates a new test instance per method, so each test gets its own Gekko platform.
	 */
	private final IPlatform gekko = HostSettings.platform(EnumPlatform.GEKKO);

	@Test
	public void aRecordingReopensWithConsecutiveFramesOfTheSettingsPushed() throws Exception {
		IPlatform platform = gekko;
		File recording = new File(dir, "data.bin");
		platform.openSession(EnumFirmwareCategory.STANDARD);
		try {
			platform.getSettingsGenerator().configure(HostSettings.settings(HostSettings.phasedArray(2, 0, 1)));
			platform.updateSettings((short) 7, (short) 2);
			// A file starts recording; the 300 ms sleep lets frames accumulate, and the
			// acquisition is stopped before the session closes.
			platform.startAcquisition(recording);
			Thread.sleep(300);
			platform.stopAcquisition();
		} finally {
			platform.closeSession();
		}

		// The review-only platform reads the file with the recording platform's properties.
		try (IFrameAccess access = new CaptureHALPlatformPortableBuilder().createPlatformForReviewOnly(EnumPlatform.GEKKO).openDataFile(recording, platform.getProperties())) {
			List<Integer> ids = new ArrayList<>();
			for (int i = 0; i < access.getAvailableFrameCount(); i++) {
				ids.add(access.getAvailableFrameId(i));
			}
			ids.sort(null);
			assertTrue(ids.size() > 5, ids.toString());
			// The ids are consecutive when last minus first equals count minus one; for example, 8
			// ids from 12 give 12 to 19.
			assertEquals(ids.size() - 1, ids.get(ids.size() - 1) - ids.get(0), ids.toString());

			ByteBuffer frame = access.allocateBuffer((int) access.getFrameInfo().getFrameSize(0));
			access.readFrame(ids.get(0), frame);
			IFrameCharacteristics characteristics = FrameCharacterizer.characterizeFrame(frame);
			// The first frame must carry settings 7.2, the values passed to updateSettings.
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
			// A null file gives live frames only, with nothing recorded.
			platform.startAcquisition(null);
			IFrame first = null, last = null;
			// This polls every 10 ms for up to 200 tries; first takes the first result even if it
			// is null, so the loop keeps going until a later non-null frame is found.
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
			// The frame id at offset 16 must have grown past that of the first frame seen.
			assertTrue(header.getInt(16) > first.getBufferView(0, 20).getInt(16));
		} finally {
			platform.closeSession();
		}
	}

	/**
	 * Two enabled TFM salvos, 17 x 9 and 9 x 17 pixels: the device streams their shots, the frame processors turn
	 * them into the software images, and the review reads them back.
	 */
	@ParameterizedTest
	@EnumSource(value = EnumPlatform.class, names = {"GEKKO", "MANTIS", "SALAMANDER"})
	public void aTfmRecordingHoldsTheProcessedImageOfEachEnabledSalvo(EnumPlatform type) throws Exception {
		IPlatform platform = HostSettings.platform(type);
		File recording = new File(dir, "tfm.bin");
		platform.openSession(EnumFirmwareCategory.TFM);
		try {
			platform.getSettingsGenerator().configure(HostSettings.settings(HostSettings.tfm(3, 2, new int[] {0, 1, 2, 3}),
					HostSettings.tfm(2, 3, new int[] {4, 5, 6})));
			platform.updateSettings((short) 21, (short) 3);
			platform.startAcquisition(recording);
			Thread.sleep(300);
			platform.stopAcquisition();
		} finally {
			platform.closeSession();
		}

		try (IFrameAccess access = new CaptureHALPlatformPortableBuilder().createPlatformForReviewOnly(type).openDataFile(recording, platform.getProperties())) {
			assertTrue(access.getAvailableFrameCount() > 5, "frames: " + access.getAvailableFrameCount());
			int frameId = access.getAvailableFrameId(access.getAvailableFrameCount() - 1);
			IFrameInfo info = access.getFrameInfo();
			int[][] sizes = {{17, 9}, {9, 17}};
			for (int salvo = 0; salvo < sizes.length; salvo++) {
				ByteBuffer buffer = access.allocateBuffer(info.getImageDataSize(0, salvo, 0));
				access.readFramePart(frameId, info.getImageDataAddress(0, salvo, 0), buffer.capacity(), buffer);
				IImageData image = access.createFrameExtractor().extractImageData(buffer, salvo, 0);
				assertEquals(sizes[salvo][0], image.getColumnCount());
				assertEquals(sizes[salvo][1], image.getRowCount());
				// The expected pattern for frame f in a 17-column image is (f + 34 + 5) % 1000,
				// for example 79 for frame 40; the tolerance of 0.5 allows for float storage.
				assertEquals((frameId + 2 * image.getColumnCount() + 5) % 1000, image.getValue(5, 2), 0.5); // the device's pattern
			}
		}
	}

	@Test
	public void noFrameIsGivenWhenMemoryIsShort() throws Exception {
		// The two sizes are reported in kilobytes, so 100 * 1024 stands for 100 MB of each.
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
		// The one pool is passed for all three pool arguments of the monitor.
		FrameGeneratorPool generatorPool = new FrameGeneratorPool(new HealthMonitor(pool, pool, pool, memoryShort,
				new PlatformGekkoNormalProperties(false, EnumMuxUS.MUX_64x64)));
		generatorPool.initializeFrameSize(1024);

		// The frame size must be set first; with the memory reported above, getNewFrame throws
		// instead of returning a frame.
		assertThrows(HALOutOfMemoryException.class, generatorPool::getNewFrame);
	}
}
