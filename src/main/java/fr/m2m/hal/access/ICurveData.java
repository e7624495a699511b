package fr.m2m.hal.access;

/**
 * A curve of a frame: A-scan, profile or channel samples.
 */
public interface ICurveData {

    int getSampleCount();

    float getValue(int index);
}
