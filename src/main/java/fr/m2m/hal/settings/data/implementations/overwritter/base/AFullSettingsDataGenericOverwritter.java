/*
 * Forwards every settings getter to the wrapped object on each call, so subclasses override only
 * the values they change and the rest always follow the wrapped settings' current answers.
 */
package fr.m2m.hal.settings.data.implementations.overwritter.base;

import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.List;

/**
 * Settings that give those they wrap, for subclasses to change some of them.
 */
public abstract class AFullSettingsDataGenericOverwritter implements IFullSettingsDataGeneric {

    /**
     * Read on every getter call rather than copied, so a null here fails only when the first
     * getter is called.
     */
    private final IFullSettingsDataGeneric settings;

    public AFullSettingsDataGenericOverwritter(IFullSettingsDataGeneric settings) {
        this.settings = settings;
    }

    @Override
    public List<ISalvoBase> getSalvoes() {
        // Subclasses replacing the salvo list override this; FullSettingsDataGenericAgregator
        // returns its own wrappers.
        return settings.getSalvoes();
    }

    @Override
    public ITrigger getTrigger() {
        return settings.getTrigger();
    }

    @Override
    public ICoder getCoder() {
        return settings.getCoder();
    }

    @Override
    public ICoderSimu getCoderSimu() {
        return settings.getCoderSimu();
    }

    @Override
    public List<ITransducerCalibration> getTransducerCalibrations() {
        return settings.getTransducerCalibrations();
    }

    @Override
    public boolean isAlwaysRxModeEnabled() {
        return settings.isAlwaysRxModeEnabled();
    }

    @Override
    public boolean isSaturationDetectionEnabled() {
        return settings.isSaturationDetectionEnabled();
    }
}
