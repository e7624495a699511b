package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * Whether a salvo streams its full matrix capture.
 */
public interface IPartialSettingsDataStreamEnabled extends IPartialSettingsGeneratorData {

    int getSalvoIdx();

    boolean isFMCEnabled();
}
