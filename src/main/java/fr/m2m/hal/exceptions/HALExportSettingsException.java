package fr.m2m.hal.exceptions;

/**
 * The settings could not be exported.
 */
public class HALExportSettingsException extends HALException {

    public HALExportSettingsException(String message, Throwable cause) {
        super(message, cause);
    }
}
