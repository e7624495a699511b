package fr.m2m.hal.settings.data.interfaces.base;

/**
 * How the envelope of the TFM image is computed (the ordinal goes to the processing library).
 */
public enum ETfmEnvelopeAlgo {
    FIR
}
