package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * The pulse repetition frequency of a salvo.
 */
public interface IPartialSettingsPRF extends IPartialSettingsGeneratorData {

    /**
     * Selects the salvo, by its index, that takes the new PRF.
     */
    int getSalvoIdx();

    /**
     * @return the pulse repetition frequency (MHz).
     */
    double getPRF();
}
