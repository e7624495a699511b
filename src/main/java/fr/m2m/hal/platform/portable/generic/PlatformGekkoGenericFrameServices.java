/*
 * Opens capture data files and rewrites them frame by frame through CaptureFrameAccess.
 * mergeDataFiles concatenates the selected frames of several inputs into one destination file,
 * shifting each input's frame ids by a running offset recorded in a MergeResult.
 * generateNewDataFiles keeps only the reserved frames of one file by writing them to a temporary
 * sibling file and moving it over the original. Both reuse a single read buffer, replacing it only
 * when a frame exceeds its capacity.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.m2m.capture.Pair;
import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.IHAL;
import fr.m2m.hal.IPlatformFrameServices;
import fr.m2m.hal.access.CaptureFrameAccess;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Default IPlatformFrameServices implementation based on CaptureFrameAccess
 * 
 **/
public class PlatformGekkoGenericFrameServices implements IPlatformFrameServices {

	@Override
	public IFrameAccess openDataFile(final File file,
			final IGeneralPlatformProperties platformProperties)
			throws IOException {
		return new CaptureFrameAccess(file,
				platformProperties);
	}

	@Override
	public IHAL.IMergeResult mergeDataFiles(final File dstFile,
			Iterable<IHAL.IMergeInput> inputs,
			final IGeneralPlatformProperties platformProperties)
			throws IOException {
		final MergeResult rsl = new MergeResult();

		ByteBuffer newBuffer = null;
		// Running id offset: each input's ids are shifted by the sum of maxId + 1 over the inputs
		// before it.
		int Fid = 0;

		// Removes any old destination, since CREATE plus WRITE without truncation would leave
		// stale trailing bytes.
		Files.deleteIfExists(dstFile.toPath());

		try (FileChannel fw = FileChannel.open(dstFile.toPath(),
				StandardOpenOption.CREATE, StandardOpenOption.WRITE,
				StandardOpenOption.SYNC)) {
			for (IHAL.IMergeInput in : inputs) {
				final File file = in.getFile();
				final Set<Integer> frameIdSet = in.getFrameList();

				try (CaptureFrameAccess src = new CaptureFrameAccess(file,
						platformProperties)) {
					int maxId = 0;
					for (int index = 0; index < src.getAvailableFrameCount(); ++index) {
						final int frameId = src.getAvailableFrameId(index);
						if (!frameIdSet.contains(frameId)) {
							continue;
						}
						maxId = Math.max(maxId, frameId);
						final long srcFrameSize = src.getFrameInfo()
								.getFrameSize(frameId);
						int capacity = (int) srcFrameSize;
						if (newBuffer == null || newBuffer.capacity() < capacity) {
							newBuffer = src.allocateBuffer(capacity);
						} else {
							newBuffer.clear();
						}
						src.readFrame(frameId, newBuffer);
						// The id field's offset depends on the frame version: up to 8 it is a
						// short, later an int; the absolute put leaves position and limit
						// untouched.
						final int posFrameId = FrameCharacterizer
								.positionFrameIdFromHeader(src
										.getFrameVersion());
						if (src.getFrameVersion() <= 8)
							newBuffer.putShort(posFrameId, (short) (Fid + frameId));
						else
							newBuffer.putInt(posFrameId, Fid + frameId);
						fw.write(newBuffer);
					}
					// E.g. a first input whose largest selected id is 4 gets range 0..4 and Fid
					// becomes 5, so a second input's frame 2 is written as 7; with no selected
					// frame maxId stays 0 and one id is still consumed.
					rsl.addSrcDataFile(file, Fid, Fid + maxId);
					Fid += maxId + 1;
				}

				// Flushes data and metadata to disk once per input.
				fw.force(true);
			}
		}
		return rsl;
	}

	private static class MergeResult implements IHAL.IMergeResult {
		private final Map<File, Pair<Integer, Integer>> rsl = new HashMap<>();

		public void addSrcDataFile(File filesrc, int firstFrameId,
				int lastFrameId) throws IOException {
			rsl.put(filesrc, Pair.of(firstFrameId, lastFrameId));
		}

		@Override
		public int getFirstFrameId(File fileSrc) {
			return rsl.get(fileSrc).getFirst();
		}

		@Override
		public int getLastFrameId(File fileSrc) {
			return rsl.get(fileSrc).getSecond();
		}

		@Override
		public boolean isMergeOk() {
			return true;// The merge faults with IOException.
		}
	}

	@Override
	public boolean generateNewDataFiles(final File dataFile,
			final Set<Integer> reservedFramesId,
			final IGeneralPlatformProperties platformProperties)
			throws IOException {
		// Null arguments return false before any file is touched.
		if (reservedFramesId == null || dataFile == null) {
			return false;
		}

		ByteBuffer newBuffer = null;
		final Path dstPath = dataFile.getParentFile().toPath()
				.resolve("data_tmp.bin");
		Files.deleteIfExists(dstPath);

		try (FileChannel fw = FileChannel.open(dstPath,
				StandardOpenOption.CREATE, StandardOpenOption.WRITE,
				StandardOpenOption.SYNC)) {
			try (CaptureFrameAccess src = new CaptureFrameAccess(dataFile,
					platformProperties)) {
				for (int index = 0; index < src.getAvailableFrameCount(); ++index) {
					final int frameId = src.getAvailableFrameId(index);
					if (!reservedFramesId.contains(frameId)) {
						continue;
					}
					final long srcFrameSize = src.getFrameInfo().getFrameSize(
							frameId);
					final int capacity = (int) srcFrameSize;
					if (newBuffer == null || newBuffer.capacity() < capacity) {
						// A heap buffer in native order, unlike the merge, which allocates through
						// the source access.
						newBuffer = ByteBuffer.allocate(capacity);
						newBuffer.order(ByteOrder.nativeOrder());
					} else {
						newBuffer.clear();
					}
					src.readFrame(frameId, newBuffer);
					fw.write(newBuffer);
				}
			}

			fw.force(true);
		}

		// The original is replaced only after every reserved frame was written and the channel
		// closed; an earlier IOException leaves it untouched.
		Files.move(dstPath, dataFile.toPath(),
				StandardCopyOption.REPLACE_EXISTING);

		return true;
	}

}
