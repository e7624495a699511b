package fr.m2m.hal.access;

/**
 * The statistics of a frame.
 */
public interface IFrameStatistics {

    float getDuration();
}
