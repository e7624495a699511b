/*
 * Exercises PlatformGekkoGenericFrameServices on data files built with TestFrames in a JUnit
 * temporary directory. The tests open V5, V6 and V12 files, list their frame ids and read frames
 * into buffers, then extract trigger, peak, signal and per-channel data through the frame info
 * addresses. They also check that a non-frame file is rejected, that merging renumbers the frames
 * of later sources after earlier ones, and that a file can be filtered down to chosen frame ids.
 * One test checks the text FrameCharacterizer.main prints for a file at a fixed path.
 */
package fr.m2m.hal.platform.portable.generic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.m2m.hal.IHAL;
import fr.m2m.hal.IPlatformFrameServices;
import fr.m2m.hal.access.ICurveData;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.access.IPeakData;
import fr.m2m.hal.access.ITrigger;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.exceptions.HALInvalidDataException;

/**
 * Review of recorded data files.
 */
public class PlatformGekkoGenericFrameServicesTest {

	/**
	 * JUnit injects a new empty directory for each test, so file names can repeat across tests.
	 */
	@TempDir
	File dir;

	private final IPlatformFrameServices services = new PlatformGekkoGenericFrameServices();

	@Test
	public void openListReadAndExtractAV5File() throws IOException {
		// Frame 1 carries a time of 1500000, which the trigger reads back as 1.5.
		File file = TestFrames.write(new File(dir, "data.bin"), TestFrames.v5Frame(0, 0), TestFrames.v5Frame(1, 1500000), TestFrames.v5Frame(2, 0));

		try (IFrameAccess access = services.openDataFile(file, null)) {
			assertEquals(5, access.getFrameVersion());
			assertEquals(3, access.getAvailableFrameCount());
			// Index 2 maps to id 2 only because the ids here were written as 0, 1 and 2.
			assertEquals(2, access.getAvailableFrameId(2));
			assertTrue(access.isFrameAvailable(1));
			assertFalse(access.isFrameAvailable(3));

			// Every frame in this file is V5_SIZE bytes, so one buffer of that size holds any of
			// them.
			ByteBuffer buffer = access.allocateBuffer(TestFrames.V5_SIZE);
			access.readFrame(1, buffer);
			// Wrapping the buffer in a Frame gives views at the addresses and sizes that the frame
			// info reports.
			Frame frame = new Frame();
			frame.setBuffer(buffer);

			IFrameInfo info = access.getFrameInfo();
			IFrameExtractor extractor = access.createFrameExtractor();
			assertEquals(Set.of(0), info.getSalvoIds());
			assertEquals(1, info.getShotCount(0));
			assertTrue(info.hasPeakData(0, 1));

			ITrigger trigger = extractor.extractTrigger(frame.getBufferView(info.getTriggerAddress(0), info.getTriggerSize(0)));
			assertEquals(1.5f, trigger.getTime());

			// salvo 0, gate 1, shot 0
			IPeakData peak = extractor.extractPeakData(frame.getBufferView(info.getPeakDataAddress(0, 0, 1, 0), info.getPeakDataSize(0, 0, 1, 0)), 0, 1, 0);
			assertTrue(peak.isValid());
			// The sample index is relative to the peak's start: 103 - 100 = 3.
			assertEquals(TestFrames.V5_PEAK_INDEX - TestFrames.V5_PEAK_START, peak.getSampleIndex());
			assertEquals(TestFrames.V5_PEAK_VALUE, peak.getValue());

			// salvo 0, gate 1, compression 1, shot 0
			ICurveData signal = extractor.extractSignalData(frame.getBufferView(info.getSignalDataAddress(0, 0, 1, 1, 0), info.getSignalDataSize(0, 0, 1, 1, 0)), 0, 1, 1, 0);
			float[] values = new float[signal.getSampleCount()];
			for (int i = 0; i < values.length; i++) {
				values[i] = signal.getValue(i);
			}
			assertArrayEquals(new float[] {10, -20, 30, -40}, values);
		}
	}

	@Test
	public void v6AndV12FilesOpen() throws IOException {
		// V6 ids 4 and 5 are stored in the short at offset 8, so index 1 gives id 5.
		try (IFrameAccess access = services.openDataFile(TestFrames.write(new File(dir, "v6.bin"), TestFrames.v6Frame(4), TestFrames.v6Frame(5)), null)) {
			assertEquals(6, access.getFrameVersion());
			assertEquals(5, access.getAvailableFrameId(1));
		}
		// V12 frame ids are read from the int at offset 16, so 70000 and 70001 survive even though
		// they do not fit a short.
		try (IFrameAccess access = services.openDataFile(TestFrames.write(new File(dir, "v12.bin"), TestFrames.v12Frame(70000, (short) 3, (short) 1), TestFrames.v12Frame(70001, (short) 3, (short) 1)), null)) {
			assertEquals(12, access.getFrameVersion());
			assertEquals(2, access.getAvailableFrameCount());
			assertEquals(70001, access.getAvailableFrameId(1));
		}
	}

	@Test
	public void theFmcChannelsOfAV12FrameGiveTheirSamples() throws IOException {
		// A single frame with id 3 and settings 9.2 holding FMC_CHANNELS channels.
		File file = TestFrames.write(new File(dir, "fmc.bin"), TestFrames.v12TfmFmcFrame(3, (short) 9, (short) 2));

		try (IFrameAccess access = services.openDataFile(file, null)) {
			ByteBuffer buffer = access.allocateBuffer(TestFrames.V12_FMC_SIZE);
			access.readFrame(3, buffer);
			Frame frame = new Frame();
			frame.setBuffer(buffer);
			IFrameInfo info = access.getFrameInfo();
			assertEquals(TestFrames.FMC_CHANNELS, info.getChannelCount(0, 0, 0));
			for (int channel = 0; channel < TestFrames.FMC_CHANNELS; channel++) {
				ICurveData samples = access.createFrameExtractor().extractChannelData(frame.getBufferView(info.getChannelDataAddress(0, 0, 0, 0, channel),
						info.getChannelDataSize(0, 0, 0, 0, channel)), 0, 0, 0, channel);
				float[] values = new float[samples.getSampleCount()];
				float[] written = new float[TestFrames.FMC_SAMPLES];
				for (int i = 0; i < values.length; i++) {
					values[i] = samples.getValue(i);
					// Channel c sample i was written as 997 + 100 c + i; for example, channel 2,
					// sample 5 is 1202.
					written[i] = TestFrames.FMC_FIRST_SAMPLE + 100 * channel + i;
				}
				assertArrayEquals(written, values);
			}
		}
	}

	@Test
	public void aFileThatIsNotFramesIsInvalidData() throws IOException {
		File file = new File(dir, "notes.txt");
		// Plain text has no frame header, so opening it must fail with HALInvalidDataException
		// instead of yielding frames.
		Files.writeString(file.toPath(), "these are not frames, only some text");

		assertThrows(HALInvalidDataException.class, () -> services.openDataFile(file, null));
	}

	@Test
	public void mergeRenumbersTheFramesOfEachSource() throws IOException {
		File first = TestFrames.write(new File(dir, "a.bin"), TestFrames.v5Frame(0, 0), TestFrames.v5Frame(1, 0), TestFrames.v5Frame(2, 0));
		File second = TestFrames.write(new File(dir, "b.bin"), TestFrames.v5Frame(0, 0), TestFrames.v5Frame(1, 0));
		File merged = new File(dir, "merged.bin");

		// The first source keeps ids 0 to 2 and the second source's 0 and 1 become 3 and 4, so the
		// merged file runs from 0 to 4 without duplicates.
		IHAL.IMergeResult result = services.mergeDataFiles(merged, List.of(input(first, Set.of(0, 1, 2)), input(second, Set.of(0, 1))), null);

		assertTrue(result.isMergeOk());
		assertEquals(0, result.getFirstFrameId(first));
		assertEquals(2, result.getLastFrameId(first));
		assertEquals(3, result.getFirstFrameId(second));
		assertEquals(4, result.getLastFrameId(second));
		assertEquals(List.of(0, 1, 2, 3, 4), frameIds(merged));
	}

	@Test
	public void onlyTheReservedFramesRemain() throws IOException {
		// a larger frame first: each frame is written at its own size
		File file = TestFrames.write(new File(dir, "data.bin"), TestFrames.v12TfmFmcFrame(10, (short) 1, (short) 0), TestFrames.v12Frame(11, (short) 1, (short) 0), TestFrames.v12Frame(12, (short) 1, (short) 0));
		// The file is 296 + 88 + 88 = 472 bytes, so (472 - 296) / 2 gives 88 per small frame.
		long frameSize = (file.length() - TestFrames.V12_FMC_SIZE) / 2;

		// The file is rewritten in place with only ids 10 and 12; its expected length, 296 + 88 =
		// 384, shows each kept frame keeps its own size.
		assertTrue(services.generateNewDataFiles(file, Set.of(10, 12), null));

		assertEquals(List.of(10, 12), frameIds(file));
		assertEquals(TestFrames.V12_FMC_SIZE + frameSize, file.length());
	}

	@Test
	public void frameCharacterizerDescribesTheInspectionFile() throws IOException {
		// GEK_APP_HOME is set by the build for the tests
		File file = new File(System.getenv("GEK_APP_HOME"), "DefaultRepository/inspection files/TFM+FMC.capture_acq/data.bin");
		// FrameCharacterizer.main reads this fixed path under GEK_APP_HOME, so the two frames must
		// be written there before it runs.
		TestFrames.write(file, TestFrames.v12TfmFmcFrame(1, (short) 9, (short) 2), TestFrames.v12TfmFmcFrame(2, (short) 9, (short) 2));

		// System.out is swapped to capture what main prints, and restored in finally so a failure
		// cannot leave output redirected.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			FrameCharacterizer.main(new String[0]);
		} finally {
			System.setOut(out);
		}

		String description = printed.toString();
		assertTrue(description.contains("Frame version : 12"), description);
		assertTrue(description.contains("Frame settings id : 9.2"), description);
		assertTrue(description.contains("Frame size : 296"), description);
		assertTrue(description.contains("Salvo count : 2"), description);
		// Salvo 0 is the gate shot with peak gate 1; salvo 1 is the TFM shot, which reports no
		// gate lines.
		assertTrue(description.contains("Salvo #0\n--- Shot count :1\n  #0 size=42\n--- Gate count :1\n--- --- Gate id1\n--- --- Peak Gate data size  8\n"), description);
		assertTrue(description.contains("Salvo #1\n--- Shot count :1\n  #0 size=32\n---------"), description);
	}

	/**
	 * Returns the ids in the file's index order, and opens and closes its own access so the file
	 * is free afterwards.
	 */
	private List<Integer> frameIds(File file) throws IOException {
		try (IFrameAccess access = services.openDataFile(file, null)) {
			Integer[] ids = new Integer[access.getAvailableFrameCount()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = access.getAvailableFrameId(i);
			}
			return Arrays.asList(ids);
		}
	}

	/**
	 * Wraps a file and the ids to take from it as a merge source; the set is returned as given.
	 */
	private static IHAL.IMergeInput input(File file, Set<Integer> frames) {
		return new IHAL.IMergeInput() {
			@Override
			public File getFile() {
				return file;
			}

			@Override
			public Set<Integer> getFrameList() {
				return frames;
			}
		};
	}
}
