package fr.m2m.hal.platform.portable.generic.fw.atfm.tools;

import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.portable.generic.AGenericPlatformTools;

/**
 * Not implemented platform tools.
 *
 */
public class GekkoGenericFwATFMPlatformTools extends AGenericPlatformTools {

    /**
     * Instantiates a new GekkoGenericFwATFMPlatformTools.
     *
     * @param isEmu                        true when running in emulation mode
     * @param countOfPAChannelMax          max supported PA channel count
     * @param countOfPAChannelReceptionMax max supported PA reception channel count
     * @param countOfPAChannelEmissionMax  max supported PA emission channel count
     */
    public GekkoGenericFwATFMPlatformTools(boolean isEmu, int countOfPAChannelMax, int countOfPAChannelReceptionMax,
            int countOfPAChannelEmissionMax) {
        super(isEmu, countOfPAChannelMax, countOfPAChannelReceptionMax, countOfPAChannelEmissionMax);
    }

    /**
     * Sample counts cannot be computed with these tools: both methods throw
     * HALUnsupportedOperationException whatever their arguments, so a caller must not size gates
     * or digitized data through them.
     */
    @Override
    public int computeGateSampleCount(double samplingFrequency, double duration, int decimationFactor) {
        throw new HALUnsupportedOperationException();
    }

    @Override
    public int computeDigitSampleCount(double samplingFrequency, double duration) {
        throw new HALUnsupportedOperationException();
    }
}
