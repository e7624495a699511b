package fr.m2m.hal.exceptions;

/**
 * A value out of the range that the HAL accepts.
 */
public class HALInvalidValueRangeException extends HALInvalidValueException {

    public HALInvalidValueRangeException(String name, int value, int min, int max) {
        super("Invalid value for " + name + " : " + value + " (range [" + min + ", " + max + "])");
    }
}
