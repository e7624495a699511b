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

	/**
	 * Written at offset 0 of every frame.
	 */
	public static final int MAGIC = 0xFFCEACEA;

	/** The V5 frame: one salvo, one gate shot with a peak entry and a 4-sample signal entry of gate 1. */
	public static final int V5_SIZE = 192, V5_PEAK_START = 100, V5_PEAK_INDEX = 103, V5_PEAK_VALUE = 1234;
	public static final short[] V5_SIGNAL = {10, -20, 30, -40};

	/**
	 * The frame id is stored as a short at offset 8, so ids above 32767 wrap.
	 */
	public static ByteBuffer v5Frame(int frameId, int timeUs) {
		ByteBuffer frame = allocate(V5_SIZE, frameId, 5);
		frame.putShort(12, (short) 7); // settings id
		// 14 + 3 * 4 = 26: the fourth of the 4-byte coders that start at offset 14.
		frame.putInt(14 + 3 * 4, timeUs); // fourth coder: the time
		// The data slot runs from offset 98 for 86 bytes, ending at 184, where the footer goes.
		frame.putInt(66, 98).putInt(70, 86); // data slot
		frame.position(98);
		frame.putShort((short) 1); // shot count
		// This skips 16 shorts plus one more short, 34 bytes.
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
		// clear() puts the position back at 0 and the limit at capacity, so the whole frame is
		// read.
		return frame.clear();
	}

	/** A V6 frame whose data slot holds no shot. */
	public static ByteBuffer v6Frame(int frameId) {
		ByteBuffer frame = allocate(144, frameId, 6);
		// The slot runs from 100 for 36 bytes; its end, 136, is where the footer is written.
		frame.putInt(66, 100).putInt(70, 36);
		frame.putShort(136, (short) 0xCEAC);
		return frame;
	}

	/** A V12 frame with empty slots. */
	public static ByteBuffer v12Frame(int frameId, short settingsId, short settingsRevision) {
		// 0 goes at offset 8; the V12 frame id is the int at offset 16.
		ByteBuffer frame = allocate(88, 0, 12);
		frame.putShort(12, settingsId).putShort(14, settingsRevision).putInt(16, frameId);
		frame.putInt(68, 76).putInt(72, 6);
		frame.putShort(80, (short) 0xCEAC);
		return frame;
	}

	/** The V12 TFM+FMC frame: FMC_CHANNELS channels of FMC_SAMPLES samples, channel c holding FMC_FIRST_SAMPLE + 100 c and on. */
	public static final int V12_FMC_SIZE = 296, FMC_CHANNELS = 3, FMC_SAMPLES = 6, FMC_FIRST_SAMPLE = 997;

	/**
	 * A V12 frame whose data slot holds two salvos, a gate shot (peak gate 1) and a TFM shot (2 x 1 pixels), and
	 * whose FMC slot holds one shot of FMC_CHANNELS signal channels.
	 */
	public static ByteBuffer v12TfmFmcFrame(int frameId, short settingsId, short settingsRevision) {
		ByteBuffer frame = allocate(V12_FMC_SIZE, 0, 12);
		frame.putShort(12, settingsId).putShort(14, settingsRevision).putInt(16, frameId);
		// The data slot runs from 76 for 84 bytes (to 160). The FMC slot runs from 160 for 128
		// bytes (to 288).
		frame.putInt(44, 76).putInt(48, 84).putInt(52, 160).putInt(56, 128).putInt(68, 288).putInt(72, 8);
		frame.position(76);
		frame.putShort((short) 2).put((byte) 2).put((byte) 2).putShort((short) 1).putShort((short) 2).putShort((short) 0); // 2 salvos of 1 shot
		frame.putShort((short) 0).putShort((short) 0).putInt(0).putInt(0).putInt(0).putShort((short) 0); // gate shot
		frame.putShort((short) 0).putShort((short) 0).putShort((short) 1); // option, reserved, 1 gate
		frame.putShort((short) 0).putShort((short) 1).putShort((short) 0).putShort((short) 0); // peak gate 1
		frame.putShort((short) 10).putShort((short) 4).putShort((short) 12).putShort((short) 500).putShort((short) 0);
		frame.putShort((short) 1).putShort((short) 0).putInt(0).putInt(0).putInt(0).putShort((short) 1).putShort((short) 0); // TFM shot
		frame.putShort((short) 2).putShort((short) 1).putShort((short) 5).putShort((short) 7).putShort((short) -7).putShort((short) 0);
		// The FMC slot starts here, at offset 160.
		frame.putShort((short) 1).put((byte) 0).put((byte) 0).putShort((short) 0); // FMC slot: 1 shot
		frame.putShort((short) 0).putShort((short) FMC_SAMPLES).putInt(0).putInt(0).putInt(0).putShort((short) 3).putShort((short) FMC_CHANNELS);
		// Each channel takes 4 + 8 + 8 + 12 + 2 = 34 bytes, so 3 channels bring the FMC slot to
		// 288.
		for (int channel = 0; channel < FMC_CHANNELS; channel++) {
			frame.putShort((short) 0).putShort((short) 5); // domain, format
			frame.putShort((short) 0).putShort((short) 0).putShort((short) 1).putShort((short) 0); // signal gate, compression 1
			frame.putShort((short) 0).putShort((short) FMC_SAMPLES).putShort((short) 0).putShort((short) 5); // start, length, status, INT16
			for (int i = 0; i < FMC_SAMPLES; i++) {
				frame.putShort((short) (FMC_FIRST_SAMPLE + 100 * channel + i));
			}
			frame.putShort((short) 0); // statistics
		}
		frame.putInt(0).putShort((short) 0xCEAC);
		return frame.clear();
	}

	private static ByteBuffer allocate(int size, int frameId, int version) {
		// Frames are written in native byte order, so the readers have to read them the same way.
		ByteBuffer frame = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
		frame.putInt(0, MAGIC).putInt(4, size).putShort(8, (short) frameId).putShort(10, (short) version);
		return frame;
	}

	public static File write(File file, ByteBuffer... frames) throws IOException {
		file.getParentFile().mkdirs();
		// Frames are written back to back, each at its own capacity.
		ByteBuffer all = ByteBuffer.allocate(java.util.Arrays.stream(frames).mapToInt(ByteBuffer::capacity).sum());
		for (ByteBuffer frame : frames) {
			// duplicate().clear() copies the whole frame whatever its position, without moving the
			// caller's buffer.
			all.put(frame.duplicate().clear());
		}
		Files.write(file.toPath(), all.array());
		return file;
	}
}
