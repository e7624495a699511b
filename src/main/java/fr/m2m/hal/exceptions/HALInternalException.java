package fr.m2m.hal.exceptions;

/**
 * An internal error of the HAL or of the hardware behind it.
 */
public class HALInternalException extends HALException {

    public HALInternalException(String message) {
        super(message);
    }

    public HALInternalException(Throwable cause) {
        super(cause);
    }

    public HALInternalException(String message, Throwable cause) {
        super(message, cause);
    }
}
