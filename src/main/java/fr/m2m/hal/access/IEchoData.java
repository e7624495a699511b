package fr.m2m.hal.access;

/**
 * The peaks of an echo: peak echo, or the echo dynamics of an image.
 */
public interface IEchoData {

    int getPeakCount();

    boolean isValid(int peakIndex);

    boolean isNotDetected(int peakIndex);

    boolean isSynchroLoss(int peakIndex);

    int getSampleIndex(int peakIndex);

    float getValue(int peakIndex);
}
