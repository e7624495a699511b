/*
 * Runs a FrameProcessor on its own thread. It pulls frames from the unprocessed pool, processes
 * them, and adds the results to the processed pool. Any input buffer that is replaced by a new one
 * goes back to the generator pool. After an interrupt, the loop drains the remaining unprocessed
 * frames before the thread ends. stop must follow start before start can be called again.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.IGeneralPlatformProperties;

import java.nio.ByteBuffer;

public class FrameProcessorThread extends FrameProcessor {
	/**
	 * Shared counter that gives each instance an id, starting at 1, used in the thread name.
	 */
	private static Integer instanceCount = 0;
	private final int instanceId;

	private final IFramePool frameUnprocessed;
	private final IFramePool frameProcessed;
	private Thread thExecutor;
	private Runnable runnable;

	private boolean started = false;

	public FrameProcessorThread(IFrameGeneratorPool frameGeneratorPool,
			IFramePool frameUnprocessedPool, IFramePool frameProcessedPool, IGeneralPlatformProperties platformProperties) {
		super(frameGeneratorPool, platformProperties);
		this.frameUnprocessed = frameUnprocessedPool;
		this.frameProcessed = frameProcessedPool;
		// Allocate id
		synchronized (instanceCount) {
			instanceCount++;
			instanceId = instanceCount;
		}
	}

	public void start() {
		started = true;
		// A second start without a stop in between throws.
		if (thExecutor != null) {
			throw new RuntimeException();
		}

		thExecutor = new Thread(getRunnable());
		thExecutor.setName("Capture HALPP - FrameProcessor #" + instanceId);
		thExecutor.start();
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		if (thExecutor == null) {
			return;
		}

		// Interrupting ends the loop at its next sleep, and join then waits for the drain to
		// finish.
		thExecutor.interrupt();
		try {
			thExecutor.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}

		thExecutor = null;
		started = false;
	}

	private void setFrameAsProcessed(ByteBuffer newFrame) {
		frameProcessed.addFrame(newFrame);
	}

	private void process_internal() throws HALOutOfMemoryException,
			InterruptedException {
		// Each local stays non-null while this method still owns that buffer; the finally block
		// returns any owned buffer to the generator pool, for example the input when processFrame
		// throws.
		ByteBuffer oldFrame = null;
		ByteBuffer processedFrame = null;
		try {
			oldFrame = frameUnprocessed.popFrame();
			if (oldFrame != null) {

				processedFrame = processFrame(oldFrame);
				// A new frame was produced, so the input stays in oldFrame and is recycled in
				// finally.
				if (processedFrame != oldFrame) {
					setFrameAsProcessed(processedFrame);
					processedFrame = null;
				} else {
					setFrameAsProcessed(oldFrame);
					oldFrame = null;
					processedFrame = null;
				}
			} else {
				// When idle the loop polls every 10 ms, and an interrupt during the sleep ends the
				// main loop.
				Thread.sleep(10);
			}
		} finally {
			if (oldFrame != null) {
				setFrameAsAvailable(oldFrame);
			}
			if (processedFrame != null) {
				setFrameAsAvailable(processedFrame);
			}
		}
	}

	private Runnable getRunnable() {
		if (runnable == null) {
			runnable = new Runnable() {
				@Override
				public void run() {
					try {
						while (true) {
							process_internal();
						}
					} catch (InterruptedException ignored) {
						LogSettings.printLn("FrameProcessThread interrupted.");

						// Ensure to process all frame in the queue !
						while (frameUnprocessed.size() > 0) {
							try {
								process_internal();
							} catch (InterruptedException e) {
								throw new RuntimeException();
							} catch (HALOutOfMemoryException e1) {
								throw new IllegalStateException();
							}
						}
					} catch (HALOutOfMemoryException e) {
						LogSettings.printLn("FrameProcessThread interrupted: "
								+ e.getMessage());
					} catch (Exception ex) {
						ex.printStackTrace();
						throw new RuntimeException();
					}
				}
			};
		}
		return runnable;
	}
}
