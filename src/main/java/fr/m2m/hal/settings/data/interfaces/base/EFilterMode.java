package fr.m2m.hal.settings.data.interfaces.base;

/**
 * The filter of the TFM image columns (the ordinal goes to the processing library).
 */
public enum EFilterMode {
    OFF,
    HIGH_PASS
}
