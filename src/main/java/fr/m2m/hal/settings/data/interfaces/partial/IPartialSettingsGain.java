package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * The gains (dB) of a salvo.
 */
public interface IPartialSettingsGain extends IPartialSettingsGeneratorData {

    int getSalvoIdx();

    double getAnalogicGainOnElementaryChannel();

    double getFirstNumericGainOnSum();

    double getSecondNumericGainOnSum();
}
