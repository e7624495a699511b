package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * A part of the settings, given to a settings generator already configured to change only that part.
 */
public interface IPartialSettingsGeneratorData {
}
