package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

/**
 * The reception transducer of a salvo.
 */
public interface ITransducerReception {

    /**
     * These are element indices, as for the emission. getChannelMapping gives the platform channel
     * of each.
     */
    Set<Integer> getActiveChannels();

    /**
     * @return the platform channel the transducer channel is wired to.
     */
    int getChannelMapping(int channel);

    boolean isPhasedArray();

    /**
     * @return the sampling frequency (MHz).
     */
    double getSamplingFrequency();

    EAverageMode getAverageMode();
}
