package fr.m2m.hal.settings.data.interfaces.partial;

import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;

/**
 * The emission transducer (pulse voltage and width) of a salvo.
 */
public interface IPartialSettingsTransducerEmission extends IPartialSettingsGeneratorData {

    int getSalvoIdx();

    ITransducerEmission getTransducerEmission();
}
