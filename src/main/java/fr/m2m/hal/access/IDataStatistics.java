package fr.m2m.hal.access;

/**
 * The statistics of a data block.
 */
public interface IDataStatistics {

    float getDuration();

    boolean getHVStatus();
}
