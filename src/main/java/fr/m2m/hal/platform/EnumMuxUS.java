package fr.m2m.hal.platform;

/**
 * The ultrasound multiplexers (emission x reception channels); MUX_AUTO lets the hardware identification choose.
 */
public enum EnumMuxUS {
    MUX_AUTO,
    MUX_64x64,
    MUX_16x64,
    MUX_32x128,
    MUX_64x128
}
