package fr.m2m.hal.platform.portable.generic;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Writes small data files of frames, laid out as the frame characterizers read them.
 */
public class TestFrames {

	public static final int MAGIC = 0xFFCEACEA;

	/** The V5 frame: one salvo, one gate shot with a peak entry and a 4-sample signal entry of gate 1. */
	public static final int V5_SIZE = 192, V5_PEAK_START = 100, V5_PEAK_INDEX = 103, V5_PEAK_VALUE = 1234;
	public static final short[] V5_SIGNAL = {10, -20, 30, -40};

	public static ByteBuffer v5Frame(int frameId, int timeUs) {
		ByteBuffer frame = allocate(V5_SIZE, frameId, 5);
		frame.putShort(12, (short) 7); // settings id
		frame.putInt(14 + 3 * 4, timeUs); // fourth coder: the time
		frame.putInt(66, 98).putInt(70, 86); // data slot
		frame.position(98);
		frame.putShort((short) 1); // shot count
		frame.position(frame.position() + 16 * 2 + 2); // last shot of each salvo: 0; saturation: 0
		frame.putShort((short) 0).putShort((short) V5_SIGNAL.length).putShort((short) 0).putShort((short) 0);
		frame.putShort((short) 0).putShort((short) 2); // header blocks, gate table size
		frame.putShort((short) 0).putShort((short) 1).putShort((short) 0).putShort((short) 0); // peak gate 1
		frame.putShort((short) V5_PEAK_START).putShort((short) V5_SIGNAL.length).putShort((short) V5_PEAK_INDEX).putShort((short) V5_PEAK_VALUE);
		frame.putShort((short) 0).putShort((short) 1).putShort((short) 1).putShort((short) 0); // signal gate 1
		frame.putShort((short) V5_PEAK_START).putShort((short) V5_SIGNAL.length).putShort((short) 0);
		for (short sample : V5_SIGNAL) {
			frame.putShort(sample);
		}
		frame.putShort((short) 0xCEAC);
		return frame.clear();
	}

	/** A V6 frame whose data slot holds no shot. */
	public static ByteBuffer v6Frame(int frameId) {
		ByteBuffer frame = allocate(144, frameId, 6);
		frame.putInt(66, 100).putInt(70, 36);
		frame.putShort(136, (short) 0xCEAC);
		return frame;
	}

	/** A V12 frame with empty slots. */
	public static ByteBuffer v12Frame(int frameId, short settingsId, short settingsRevision) {
		ByteBuffer frame = allocate(88, 0, 12);
		frame.putShort(12, settingsId).putShort(14, settingsRevision).putInt(16, frameId);
		frame.putInt(68, 76).putInt(72, 6);
		frame.putShort(80, (short) 0xCEAC);
		return frame;
	}

	private static ByteBuffer allocate(int size, int frameId, int version) {
		ByteBuffer frame = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
		frame.putInt(0, MAGIC).putInt(4, size).putShort(8, (short) frameId).putShort(10, (short) version);
		return frame;
	}

	public static File write(File file, ByteBuffer... frames) throws IOException {
		file.getParentFile().mkdirs();
		ByteBuffer all = ByteBuffer.allocate(java.util.Arrays.stream(frames).mapToInt(ByteBuffer::capacity).sum());
		for (ByteBuffer frame : frames) {
			all.put(frame.duplicate().clear());
		}
		Files.write(file.toPath(), all.array());
		return file;
	}
}
