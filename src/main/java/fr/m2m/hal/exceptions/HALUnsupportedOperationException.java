package fr.m2m.hal.exceptions;

/**
 * An operation that the platform or the firmware does not support.
 */
public class HALUnsupportedOperationException extends HALException {

    public HALUnsupportedOperationException() {
        super();
    }

    public HALUnsupportedOperationException(String message) {
        super(message);
    }
}
