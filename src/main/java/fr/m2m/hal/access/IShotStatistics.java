package fr.m2m.hal.access;

/**
 * The statistics of a shot.
 */
public interface IShotStatistics {

    float getDuration();

    boolean getHVStatus();
}
