package fr.m2m.hal.settings.data.interfaces.full;

/**
 * The settings of an acquisition, as the host gives them to a settings generator.
 */
public interface IFullSettingsData {
}
