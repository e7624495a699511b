package fr.m2m.hal.fw.tools.tfm;

/**
 * The size of a TFM area: times of flight and pixels.
 */
public interface ITFMAreaProperties {

    int getTofX();

    int getPixelX();

    int getPixelZ();
}
