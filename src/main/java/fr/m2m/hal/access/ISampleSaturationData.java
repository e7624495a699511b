package fr.m2m.hal.access;

/**
 * The saturation of each sample of a shot.
 */
public interface ISampleSaturationData {

    int getSampleCount();

    boolean getSaturation(int sampleIndex);
}
