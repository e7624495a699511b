package fr.m2m.hal.exceptions;

/**
 * A multiplexer setting that the platform does not accept.
 */
public class HALInvalidMuxValueException extends HALInvalidValueException {

    public HALInvalidMuxValueException(String message) {
        super(message);
    }
}
