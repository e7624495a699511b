/*
 * Processes frames one at a time. It reads the settings ids from each frame and picks the matching
 * ContextSettings. When that context needs post-processing, it builds a new frame in a buffer from
 * the generator pool; otherwise it returns the input frame unchanged. updatePostProcessing queues
 * contexts, and processFrame promotes them only when a frame carrying their ids arrives, disposing
 * the ones skipped on the way. The cached frame info is discarded whenever the frame version or
 * the current context changes, and is rebuilt from the next frame.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.access.CaptureFrameInfo;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class FrameProcessor {

	/**
	 * Read once from a system property when the class loads; ContextSettings.processAll checks it
	 * for every frame.
	 */
	public static boolean KEEP_FW_DATA_SLOT = Boolean
			.parseBoolean(System.getProperty("KeepFwDataSlot", "false"));

	private ContextSettings contextSettingsCurrent = null;
	/**
	 * Pending contexts in the order they were added; each is either promoted or disposed by
	 * getCurrentContextSettings.
	 */
	private final List<ContextSettings> contextSettingsNext = new LinkedList<ContextSettings>();

	private IFrameInfo frameInfo;
	private final IFrameGeneratorPool frameAvailable;
	/**
	 * -1 until the first frame sets the version.
	 */
	private int fwFrameVersion;
	private final IGeneralPlatformProperties platformProperties;
	public FrameProcessor(IFrameGeneratorPool frameAvailable, IGeneralPlatformProperties platformProperties) {
		super();
		this.frameAvailable = frameAvailable;
		this.fwFrameVersion = -1;
		this.platformProperties = platformProperties;
	}

	public boolean exportContext(String basePath, String baseName) {
		if (contextSettingsCurrent != null) {
			return contextSettingsCurrent.exportContext(basePath, baseName);
		} else {
			return false;
		}
	}

	public void clearContextSettings() {
		if (contextSettingsCurrent != null) {
			contextSettingsCurrent.dispose();
			contextSettingsCurrent = null;
		}
		contextSettingsNext.forEach(x -> x.dispose());
		contextSettingsNext.clear();

		frameInfo = null;
	}

	public IFrameInfo createFrameInfo(ByteBuffer frame) {
		// Mark and reset leave the frame's position where it was for the caller.
		frame.mark();

		IFrameCharacteristics fc = FrameCharacterizer
				.characterizeFrame(frame, fwFrameVersion);
		CaptureFrameInfo result = new CaptureFrameInfo(fc, platformProperties);

		frame.reset();

		return result;
	}


	public ByteBuffer processFrame(ByteBuffer frame)
			throws HALOutOfMemoryException {
		IFrameCharacteristics fc = FrameCharacterizer
				.characterizeFrame(frame);

		short majorId = (short) fc.getSettingsMajorId();
		short minorId = (short) fc.getSettingsMinorId();

		// A version change invalidates the cached frame info.
		if (fwFrameVersion != fc.getFrameVersion()) {
			frameInfo = null;
			fwFrameVersion = fc.getFrameVersion();
		}

		ContextSettings currentContextSettings = getCurrentContextSettings(
				majorId, minorId);

		// Process frame
		if (currentContextSettings != null) {
			if (frameInfo == null) {
				frameInfo = createFrameInfo(frame);
			}
			ByteBuffer processedFrame = getNewFrame();
			currentContextSettings.processAll(frame, frameInfo,
					processedFrame);
			return processedFrame;
		} else {
			// The same buffer is returned, which FrameProcessorThread detects by identity.
			return frame;
		}
	}

	public ByteBuffer getNewFrame() throws HALOutOfMemoryException {
		return frameAvailable.getNewFrame();
	}

	public void setFrameAsAvailable(ByteBuffer oldFrame) {
		frameAvailable.setFrameAsAvailable(oldFrame);
	}

	public void updatePostProcessing(IFullSettingsDataGeneric settings,
			short majorId, short minorId, IFirmwareGenericSupport fwSupport) {
		// Check if it's a new settings
		boolean isNewSettings = contextSettingsCurrent == null
				|| (contextSettingsCurrent.getSettingsMajorId() != majorId)
				|| (contextSettingsCurrent.getSettingsMinorId() != minorId);

		// New ids are compared only with the current context, not with the queue, so repeated
		// calls with the same new ids queue several contexts.
		if (isNewSettings) {
			ContextSettings contextSettingsNxt = new ContextSettings(majorId,
					minorId, settings, fwSupport);

			// The first settings take effect at once; later ones wait until a frame carries their
			// ids.
			if (contextSettingsCurrent == null) {
				contextSettingsCurrent = contextSettingsNxt;
			} else {
				contextSettingsNext.add(contextSettingsNxt);
			}
		}
	}

	/**
	 * On a mismatch the current context is disposed and the queue is scanned from its front. For
	 * example, with current (1,0), queue [(1,1),(2,0)] and a frame with (2,0), both (1,0) and
	 * (1,1) are disposed and (2,0) becomes current. If nothing matches, the queue ends empty and
	 * frames pass through.
	 */
	private ContextSettings getCurrentContextSettings(int majorId, int minorId) {
		// Update current context settings if required
		if ((contextSettingsCurrent == null)
				|| (contextSettingsCurrent.getSettingsMajorId() != majorId)
				|| (contextSettingsCurrent.getSettingsMinorId() != minorId)) {
			frameInfo = null;
			if (contextSettingsCurrent != null) {
				contextSettingsCurrent.dispose();
				contextSettingsCurrent = null;
			}

			while (contextSettingsNext.size() > 0) {
				final ContextSettings contextSettingsFirst = contextSettingsNext
						.remove(0);
				if (contextSettingsFirst.getSettingsMajorId() == majorId
						&& contextSettingsFirst.getSettingsMinorId() == minorId) {
					contextSettingsCurrent = contextSettingsFirst;
					break;
				} else {
					contextSettingsFirst.dispose();
				}
			}
		}

		// Null is also returned for a context that has no enabled TFM salvo.
		ContextSettings currentContextSettings = (contextSettingsCurrent != null && contextSettingsCurrent
				.needPostProcess()) ? contextSettingsCurrent : null;
		return currentContextSettings;
	}

	public int getFwFrameVersion() {
		return fwFrameVersion;
	}
}
