package fr.m2m.hal.settings.data.interfaces.partial;

import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;

/**
 * The pulse repetition frequency and the transducers of a salvo.
 */
public interface IPartialSettingsUT extends IPartialSettingsPRF, IPartialSettingsTransducerEmission {

    /**
     * Applies to the same salvo index as the PRF and the emission transducer.
     */
    ITransducerReception getTransducerReception();
}
