package fr.m2m.hal;

import fr.m2m.hal.settings.data.interfaces.base.IGate;

/**
 * What the settings of a salvo give: shots, PRF limit, trigger duration, digitization frequency and gates.
 */
public interface ISalvoAcquisitionInformation {

    int getShotCount();

    double getPRFShotUTMax();

    double getProcessTriggerDuration();

    double getDigitFrequency();

    IGate getGate(int id);
}
