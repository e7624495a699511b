/*
 * Pools native frame buffers of a single size for reuse. push and poll both act on the head, so
 * the most recently returned buffer is handed out first. A new buffer is allocated only when the
 * pool is empty and the health monitor allows it. When the monitor refuses, the pooled buffers are
 * released, garbage collection is requested, and HALOutOfMemoryException is thrown.
 * initializeFrameSize must be called before frames are requested.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.lowlevel.NativeMethods;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ConcurrentLinkedDeque;

public class FrameGeneratorPool extends ConcurrentLinkedDeque<ByteBuffer>
		implements IFrameGeneratorPool {

	/**
	 * -1 means no size has been set yet.
	 */
	private int frameSize = -1;
	private final IHealthMonitor healthMonitor;

	public FrameGeneratorPool(IHealthMonitor healthMonitor) {
		super();
		this.healthMonitor = healthMonitor;
	}

	@Override
	public void initializeFrameSize(int frameSize) {
		if (this.frameSize != frameSize) {
			// A new size releases every pooled buffer, since they no longer match.
			clear();
		}
		this.frameSize = frameSize;
	}

	@Override
	public ByteBuffer getNewFrame() throws HALOutOfMemoryException {
		if (frameSize == -1) {
			throw new HALInternalException("Call initializeFrameSize before request new frame !");
		}

		ByteBuffer newFrame = poll();

		if (newFrame == null) {
			if (!healthMonitor.canAllocateNativeBuffer(frameSize)) {
				clear();

				System.gc();
				System.runFinalization();
				System.gc();
				throw new HALOutOfMemoryException();
			}
			newFrame = NativeMethods.BufferAllocate(frameSize, false);
			newFrame.order(ByteOrder.nativeOrder());
		} else {
			// A reused buffer gets position 0 and limit at capacity, but its old bytes remain.
			newFrame.clear();
		}

		return newFrame;
	}

	@Override
	public void setFrameAsAvailable(ByteBuffer frame) {
		push(frame);
	}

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
	public int getFrameSize() {
		if (frameSize == -1) {
			throw new HALInternalException("Call initializeFrameSize before request frame size !");
		}

		return frameSize;
	}
}
