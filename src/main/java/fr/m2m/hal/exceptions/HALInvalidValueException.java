/*
 * Builds each message from the value's name and the value itself, or takes a message given in
 * full.
 */
package fr.m2m.hal.exceptions;

/**
 * A value given to the HAL that it can not use.
 */
public class HALInvalidValueException extends HALException {

    public HALInvalidValueException(String message) {
        super(message);
    }

    public HALInvalidValueException(String name, int value) {
        super(message(name, value));
    }

    public HALInvalidValueException(String name, double value) {
        super(message(name, value));
    }

    public HALInvalidValueException(String name, String value) {
        super(message(name, value));
    }

    public HALInvalidValueException(String name, int value, Throwable cause) {
        super(message(name, value), cause);
    }

    /**
     * The int, double and String values are boxed to Object, so ("gain", 3) gives "Invalid value
     * for gain : 3".
     */
    private static String message(String name, Object value) {
        return "Invalid value for " + name + " : " + value;
    }
}
