package fr.m2m.hal;

/**
 * What the settings of an acquisition give: frame size, shots and the PRF and speed limits.
 */
public interface IAcquisitionInformation {

    /**
     * Gets the frame size in bytes.
     */
    int getFrameSize();

    int getSalvoCount();

    ISalvoAcquisitionInformation getSalvoAcquisitonInformation(int salvoId);

    /**
     * Gets the shot count of all the salvoes.
     */
    int getShotCount();

    double getPRFShotUTMax();

    double getProcessTriggerDuration();

    double getProcessTriggerDurationFromPRF();

    double getPRFOptimum();

    double getPRFMin();

    double getMechanicalSpeedMax();
}
