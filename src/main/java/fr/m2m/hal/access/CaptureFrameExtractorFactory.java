/*
 * Builds frame extractors that all share the one IFrameCharacteristics given at construction; each
 * create call returns a new CaptureFrameExtractor with its own reusable views.
 */
package fr.m2m.hal.access;

import fr.m2m.hal.access.frame.IFrameCharacteristics;

public class CaptureFrameExtractorFactory {
    private final IFrameCharacteristics frameCharacteristics;

    public CaptureFrameExtractorFactory(final IFrameCharacteristics frameCharacteristics) {
        this.frameCharacteristics = frameCharacteristics;
    }

    public IFrameExtractor create()
    {
        return new CaptureFrameExtractor(frameCharacteristics);
    }
}
