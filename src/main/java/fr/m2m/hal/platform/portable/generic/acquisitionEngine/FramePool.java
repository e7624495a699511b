/*
 * Ordered queue of native frames: addFrame appends at the tail, and popFrame takes from the head.
 * unpopFrame puts a frame back at the head. clear releases every buffer natively.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.m2m.hal.platform.portable.lowlevel.NativeMethods;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedDeque;

public class FramePool extends ConcurrentLinkedDeque<ByteBuffer>
		implements IFramePool {

	@Override
	public void clear() {
		ByteBuffer frame;
		while ((frame = poll()) != null) {
			NativeMethods.BufferRelease(frame);
		}
	}

	@Override
	public int size() {
		return super.size();
	}

	@Override
	public ByteBuffer popFrame() {
		return poll();
	}

	@Override
	public ByteBuffer peekLastFrame() {
		return peekLast();
	}

	@Override
	public void addFrame(ByteBuffer frame) {
		add(frame);
	}

	@Override
	public void unpopFrame(ByteBuffer frame) {
		addFirst(frame);
	}

}
