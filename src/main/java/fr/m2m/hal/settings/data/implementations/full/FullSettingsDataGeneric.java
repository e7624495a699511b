/*
 * Copy of generator settings whose salvo list can be edited after construction while every other
 * value is fixed. The constructor reads each value once from the source, so later replacements of
 * the source's trigger, coder or flags do not show here; getSalvoes returns the public list
 * itself.
 */
package fr.m2m.hal.settings.data.implementations.full;

import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings whose salvo list can be changed.
 */
public class FullSettingsDataGeneric implements IFullSettingsDataGeneric {

    /**
     * Never null: it starts empty and takes the source salvoes in order, so callers can add,
     * remove or reorder salvoes without touching the source's list.
     */
    public final List<ISalvoBase> salvoes = new ArrayList<>();
    private final ITrigger trigger;
    private final ICoder coder;
    private final ICoderSimu coderSimu;
    private final List<ITransducerCalibration> transducerCalibrations;
    private final boolean alwaysRxModeEnabled;
    private final boolean saturationDetectionEnabled;

    /**
     * Copies the settings (the salvo list is a new list of the same salvoes).
     */
    public FullSettingsDataGeneric(IFullSettingsDataGeneric settings) {
        // A null source list leaves this list empty instead of null.
        if (settings.getSalvoes() != null) {
            salvoes.addAll(settings.getSalvoes());
        }
        trigger = settings.getTrigger();
        coder = settings.getCoder();
        coderSimu = settings.getCoderSimu();
        // The reference is kept, not copied, so this is the same list object the source returned.
        transducerCalibrations = settings.getTransducerCalibrations();
        alwaysRxModeEnabled = settings.isAlwaysRxModeEnabled();
        saturationDetectionEnabled = settings.isSaturationDetectionEnabled();
    }

    @Override
    public List<ISalvoBase> getSalvoes() {
        return salvoes;
    }

    @Override
    public ITrigger getTrigger() {
        return trigger;
    }

    @Override
    public ICoder getCoder() {
        return coder;
    }

    @Override
    public ICoderSimu getCoderSimu() {
        return coderSimu;
    }

    @Override
    public List<ITransducerCalibration> getTransducerCalibrations() {
        return transducerCalibrations;
    }

    @Override
    public boolean isAlwaysRxModeEnabled() {
        return alwaysRxModeEnabled;
    }

    @Override
    public boolean isSaturationDetectionEnabled() {
        return saturationDetectionEnabled;
    }
}
