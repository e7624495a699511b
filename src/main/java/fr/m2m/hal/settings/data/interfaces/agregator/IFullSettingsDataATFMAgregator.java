package fr.m2m.hal.settings.data.interfaces.agregator;

import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

/**
 * ATFM settings to which partial settings can be applied.
 */
public interface IFullSettingsDataATFMAgregator extends IFullSettingsDataATFM {

    void setPartialSettings(IPartialSettingsGeneratorData partialSettings);
}
