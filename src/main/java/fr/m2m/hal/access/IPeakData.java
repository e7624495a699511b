package fr.m2m.hal.access;

/**
 * The peak of a gate in a shot.
 */
public interface IPeakData {

    boolean isValid();

    boolean isNotDetected();

    boolean isSynchroLoss();

    int getSampleIndex();

    float getValue();
}
