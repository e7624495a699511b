package fr.m2m.hal;

import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

import java.io.File;
import java.util.List;

/**
 * Turns the settings of an acquisition into the settings of the loaded firmware.
 */
public interface ISettingsGenerator {

    void configure(IFullSettingsData settings);

    /**
     * Changes a part of the settings given to {@link #configure(IFullSettingsData)}.
     */
    void configurePartial(List<IPartialSettingsGeneratorData> partialSettings);

    void configurePartial(IPartialSettingsGeneratorData partialSettings);

    /**
     * Writes the firmware settings, as binary and as text, into the directory.
     */
    void exportSettings(File directory);

    /**
     * @return the settings configured, partial settings applied.
     */
    IFullSettingsData getCurrentSettings();

    /**
     * @return what the current settings give.
     */
    IAcquisitionInformation getAcquisitionInformation();

    /**
     * @return what the settings would give.
     */
    IAcquisitionInformation getAcquisitionInformation(IFullSettingsData settings);
}
