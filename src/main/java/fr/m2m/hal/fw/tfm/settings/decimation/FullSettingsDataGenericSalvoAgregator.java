/*
 * Replaces the salvo list of existing settings, so that rebuilt salvoes such as decimated ones can
 * be used in their place.
 */
package fr.m2m.hal.fw.tfm.settings.decimation;

import fr.m2m.hal.settings.data.implementations.overwritter.base.AFullSettingsDataGenericOverwritter;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.List;

/**
 * Settings with other salvoes.
 */
public class FullSettingsDataGenericSalvoAgregator extends AFullSettingsDataGenericOverwritter {

    /**
     * Stored as given, so the list is not copied and later changes to it show through getSalvoes.
     */
    private final List<ISalvoBase> salvoes;

    public FullSettingsDataGenericSalvoAgregator(IFullSettingsDataGeneric settings, List<ISalvoBase> salvoes) {
        super(settings);
        this.salvoes = salvoes;
    }

    @Override
    public List<ISalvoBase> getSalvoes() {
        return salvoes;
    }
}
