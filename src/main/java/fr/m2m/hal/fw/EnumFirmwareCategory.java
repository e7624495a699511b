package fr.m2m.hal.fw;

/**
 * The firmware categories a platform can load.
 */
public enum EnumFirmwareCategory {
    STANDARD,
    TFM,
    TFM_HR,
    ATFM
}
