package fr.m2m.hal.access.frame;

import java.nio.ByteBuffer;

/**
 * Holds only static helpers and byte-width constants for reading frame buffers.
 */
public abstract class ACharacterizer {

	/**
	 * Widths in bytes of the values read by ByteBuffer get, getShort, getInt, getLong and
	 * getFloat.
	 */
	public static final int BYTE_SIZE = 1;
	public static final int SHORT_SIZE = 2;
	public static final int INT_SIZE = 4;
	public static final int LONG_SIZE = 8;
	public static final int FLOAT_SIZE = 4;

	/**
	 * Creates a read-only buffer view from input buffer, set to its source position, and extending up to
	 * the input buffer capacity. The order of the created view buffer is the same as the
	 * input buffer.
	 *
	 * @param inBuffer input buffer
	 * @param inPosition input position to reach.
	 *
	 * @return a new view buffer.
	 */
	public static ByteBuffer subBufferView(ByteBuffer inBuffer, int inPosition) {
		ByteBuffer lReadOnlyBuffer = inBuffer.asReadOnlyBuffer();
		// clear() resets position to 0 and limit to capacity, so inPosition counts from the start
		// of the whole buffer and ignores the caller's position and limit. The caller's indices
		// stay unchanged because the view has its own.
		lReadOnlyBuffer.clear();
		lReadOnlyBuffer.position(inPosition);
		// Index 0 of the slice maps to inPosition. For example, capacity 100 and inPosition 20
		// give an 80-byte view over bytes 20..99.
		ByteBuffer lOutBuffer = lReadOnlyBuffer.slice();
		// slice() always yields big-endian, so without this a little-endian frame would be read
		// byte-swapped.
		lOutBuffer.order(inBuffer.order());
		return lOutBuffer;
	}

	/**
	 * Creates a read-only buffer view from input buffer, set to its source position,
	 * and extending up to its source position plus inLength. The order
	 * of the created view buffer is the same as the input buffer.
	 *
	 * @param inBuffer input buffer
	 * @param inPosition input position to reach.
	 * @param inLength length to extend the subBuffer
	 *
	 * @return a new view buffer.
	 */
	public static ByteBuffer subBufferView(ByteBuffer inBuffer, int inPosition, int inLength) {
		ByteBuffer lReadOnlyBuffer = inBuffer.asReadOnlyBuffer();
		lReadOnlyBuffer.clear();
		lReadOnlyBuffer.position(inPosition);
		// An end past capacity throws IllegalArgumentException. For example, inPosition 20 and
		// inLength 8 give an 8-byte view over bytes 20..27.
		lReadOnlyBuffer.limit(inPosition + inLength);
		ByteBuffer lOutBuffer = lReadOnlyBuffer.slice();
		lOutBuffer.order(inBuffer.order());
		return lOutBuffer;
	}

}
