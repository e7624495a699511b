package fr.m2m.hal.settings.data.interfaces.base;

/**
 * What triggers the acquisition of a frame.
 */
public enum ETriggerType {
    /** As fast as the settings allow. */
    CONTINUE,
    /** At the timer frequency. */
    TIMER,
    /** Every coder step. */
    CODER
}
