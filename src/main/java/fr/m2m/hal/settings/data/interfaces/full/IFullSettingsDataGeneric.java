package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;

import java.util.List;

/**
 * The settings of a salvo based acquisition (standard and TFM firmwares).
 */
public interface IFullSettingsDataGeneric extends IFullSettingsData {

    List<ISalvoBase> getSalvoes();

    ITrigger getTrigger();

    ICoder getCoder();

    /**
     * @return the coder simulation, or null when the coders are not simulated.
     */
    ICoderSimu getCoderSimu();

    /**
     * @return the balancing gains of the transducers, or null.
     */
    List<ITransducerCalibration> getTransducerCalibrations();

    /**
     * @return true when the channels stay in reception mode between the shots.
     */
    boolean isAlwaysRxModeEnabled();

    boolean isSaturationDetectionEnabled();
}
