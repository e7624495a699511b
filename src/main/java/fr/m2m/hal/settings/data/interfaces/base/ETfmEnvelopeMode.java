package fr.m2m.hal.settings.data.interfaces.base;

/**
 * The envelope of the TFM image (the ordinal goes to the processing library).
 */
public enum ETfmEnvelopeMode {
    OFF,
    ENVELOPE
}
