package fr.m2m.hal;

import fr.m2m.hal.settings.data.interfaces.base.IGate;

import java.util.Arrays;

/**
 * Holds one salvo's values as given; the gates array is kept by reference, not copied.
 */
public class SalvoAcquisitionInformation implements ISalvoAcquisitionInformation {
    private final int shotCount;
    private final double prfShotUTMax;
    private final double processTriggerDuration;
    private final double processTriggerDurationFromPRF;
    private final double digitFrequency;
    private final IGate[] gates;

    public SalvoAcquisitionInformation(int shotCount, double prfShotUTMax, double processTriggerDuration, double processTriggerDurationFromPRF, double digitFrequency, IGate[] gates) {
        super();
        this.shotCount = shotCount;
        this.prfShotUTMax = prfShotUTMax;
        this.processTriggerDuration = processTriggerDuration;
        this.processTriggerDurationFromPRF = processTriggerDurationFromPRF;
        this.digitFrequency = digitFrequency;
        this.gates = gates;
    }

    @Override
    public int getShotCount() {
        return shotCount;
    }

    /**
     * Gets the prf shot ut max.
     *
     * @return the prf shot ut max
     */
    @Override
    public double getPRFShotUTMax() {
        return this.prfShotUTMax;
    }

    /**
     * Gets the process trigger duration.
     *
     * @return the process trigger duration
     */
    @Override
    public double getProcessTriggerDuration() {
        return this.processTriggerDuration;
    }

    /**
     * Gets the process trigger duration from prf.
     *
     * @return the process trigger duration from prf
     */
    public double getProcessTriggerDurationFromPRF() {
        return this.processTriggerDurationFromPRF;
    }

    @Override
    public double getDigitFrequency() {
        return digitFrequency;
    }

    @Override
    public IGate getGate(int id) {
        // Returns a gate with the given id, or null if none matches. With duplicate ids, which one
        // is returned is not specified. A null element throws.
        return Arrays.stream(gates)
                .filter(g -> g.getId() == id)
                .findAny()
                .orElse(null);
    }
}
