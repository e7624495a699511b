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
     * @param cachedLXE4C        active LXE 4 cycles settings in the FW
     * @param cachedBackScanSize back scan size required
     * @param cachedDelayFactor  delay factor between waves
     * @param cachedDIFactor     digitization interval stretching factor for transducer under test
     */
    public GekkoGenericFwATFMPlatformTools(boolean cachedLXE4C, int cachedBackScanSize, int cachedDelayFactor,
            int cachedDIFactor) {
        super(cachedLXE4C, cachedBackScanSize, cachedDelayFactor, cachedDIFactor);
    }

    @Override
    public int computeGateSampleCount(double gateLength, double samplingFrequency, int timeslot) {
        throw new HALUnsupportedOperationException();
    }

    @Override
    public int computeDigitSampleCount(double samplingDuration, double samplingFrequency) {
        throw new HALUnsupportedOperationException();
    }
}
