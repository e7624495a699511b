/*
 * Keeps only the newest frame, guarded by the lock. put sends the older entry back to the
 * generator pool before storing the new one at the head, and get removes the head. clear releases
 * the buffers natively.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.m2m.hal.platform.portable.lowlevel.NativeMethods;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FrameLocker extends ConcurrentLinkedDeque<ByteBuffer> implements IFrameLocker {

	public IFrameGeneratorPool frameGeneratorPool;
	public final Lock lock = new ReentrantLock();

	public FrameLocker(IFrameGeneratorPool frameGeneratorPool) {
		super();
		this.frameGeneratorPool = frameGeneratorPool;
	}

	@Override
	public ByteBuffer get() {
		lock.lock();
		try {
			return pollFirst();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void put(ByteBuffer frame) {
		lock.lock();
		try {
			if (size() > 0) {
				// Pop old frame
				ByteBuffer frameToRelease = pollLast();

				if (frameToRelease != null) {
					frameGeneratorPool.setFrameAsAvailable(frameToRelease);
				}
			}

			addFirst(frame);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void clear() {
		ByteBuffer frame;
		while ((frame = poll()) != null) {
			NativeMethods.BufferRelease(frame);
		}
	}
}
