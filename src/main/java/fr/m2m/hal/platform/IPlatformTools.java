package fr.m2m.hal.platform;

import java.nio.ByteBuffer;
import java.util.Set;

/**
 * The computations and buffers of a platform that depend on its firmware.
 */
public interface IPlatformTools {

    /**
     * @return the default band (MHz) {min, max} of the reception filter around the central frequency (MHz).
     */
    double[] computeDefaultFIRFreqMinMax(double centralFrequency, boolean reduceMinMaxBand);

    /**
     * @return the central frequency (MHz) of a pulse of this width (ns).
     */
    double computeCentralFrequency(double pulseWidth);

    /**
     * @return the pulse width (ns) for this central frequency (MHz).
     */
    double computePulseWidth(double centralFrequency);

    ByteBuffer allocateBuffer(int size);

    void releaseBuffer(ByteBuffer buffer);

    /**
     * @return true when the platform can emit and receive on these channels at once.
     */
    boolean checkAperture(Set<Integer> emissionChannels, Set<Integer> receptionChannels);

    /**
     * @return the count of samples digitized at this frequency (MHz) during this time (us).
     */
    int computeDigitSampleCount(double samplingFrequency, double duration);

    /**
     * @return the count of samples of a gate this long (us) at this frequency (MHz), once decimated.
     */
    int computeGateSampleCount(double samplingFrequency, double duration, int decimationFactor);
}
