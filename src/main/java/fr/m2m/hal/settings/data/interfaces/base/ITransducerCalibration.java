package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

/**
 * The balancing gains of the channels of a transducer.
 */
public interface ITransducerCalibration {

    boolean isPhasedArray();

    Set<Integer> getActiveChannels();

    /**
     * @return the balancing gain (dB) of the platform channel.
     */
    double getBalancingGain(int channel);
}
