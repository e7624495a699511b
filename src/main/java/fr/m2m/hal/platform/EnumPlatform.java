package fr.m2m.hal.platform;

/**
 * The portable platforms, on the hardware or emulated; AUTO lets the hardware identification choose.
 */
public enum EnumPlatform {
    AUTO,
    GEKKO,
    GEKKO_EMU,
    MANTIS,
    MANTIS_EMU,
    SALAMANDER,
    SALAMANDER_EMU
}
