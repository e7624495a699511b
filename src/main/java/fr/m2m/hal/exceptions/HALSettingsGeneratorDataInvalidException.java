package fr.m2m.hal.exceptions;

/**
 * Settings data that the settings generator can not turn into firmware settings.
 */
public class HALSettingsGeneratorDataInvalidException extends HALException {

    public HALSettingsGeneratorDataInvalidException(String message) {
        super(message);
    }
}
