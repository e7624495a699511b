package fr.m2m.hal.exceptions;

/**
 * Base of the exceptions thrown by the HAL (unchecked).
 */
public class HALException extends RuntimeException {

    public HALException() {
        super();
    }

    public HALException(String message) {
        super(message);
    }

    public HALException(Throwable cause) {
        super(cause);
    }

    public HALException(String message, Throwable cause) {
        super(message, cause);
    }
}
