/*
 * Runs a fixed number of FrameProcessorThread workers that all share the same generator,
 * unprocessed and processed pools. Each public call is passed on to every worker in index order.
 * The thread count comes from the FrameProcess.ThreadCount system property, default 3, read when
 * the instance is built; a non-numeric value makes construction throw.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

public class FrameProcessPool {

	private final int FRAME_PROCESS_THREAD_COUNT = Integer.parseInt(System
			.getProperty("FrameProcess.ThreadCount", "3"));

	private final FrameProcessorThread threads[] = new FrameProcessorThread[FRAME_PROCESS_THREAD_COUNT];

	public FrameProcessPool(IFrameGeneratorPool frameGeneratorPool,
							IFramePool frameUnprocessedPool,
							IFramePool frameProcessedPool,
							IGeneralPlatformProperties platformProperties) {
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new FrameProcessorThread(frameGeneratorPool,
					frameUnprocessedPool, frameProcessedPool,
					platformProperties);
		}
	}

	public void updatePostProcessing(IFullSettingsDataGeneric fullSettingsDataGeneric,
									short majorId, short minorId,
									IFirmwareGenericSupport fwSupport) {
		for (int i = 0; i < threads.length; i++) {
			threads[i].updatePostProcessing(fullSettingsDataGeneric, majorId,
					minorId, fwSupport);
		}
	}

	public void start() {
		for (int i = 0; i < threads.length; i++) {
			threads[i].start();
		}
	}

	public void stop() {
		for (int i = 0; i < threads.length; i++) {
			threads[i].stop();
		}
	}

	public void clearContextSettings() {
		for (int i = 0; i < threads.length; i++) {
			threads[i].clearContextSettings();
		}
	}

	/**
	 * Reports only the first worker's state, since start and stop act on all of them together.
	 */
	public boolean isStarted() {
		return threads[0].isStarted();
	}

	public boolean exportContext(String basePath, String baseName) {
		boolean result = true;

		for (int i = 0; i < threads.length; i++) {
			// Each worker exports under its own suffix, so with baseName "run" the names are
			// run_Th0, run_Th1 and run_Th2. Later workers still export after a failure.
			result = threads[i].exportContext(basePath, baseName + "_Th" + i)
					&& result;
		}

		return result;
	}
}
