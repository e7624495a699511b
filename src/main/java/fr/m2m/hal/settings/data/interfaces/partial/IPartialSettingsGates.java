package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * The gates of the salvoes.
 */
public interface IPartialSettingsGates extends IPartialSettingsGeneratorData {
}
