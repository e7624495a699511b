package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

/**
 * The emission transducer of a salvo.
 */
public interface ITransducerEmission {

    /**
     * These are transducer element indices, not platform channels. getChannelMapping turns each
     * one into a platform channel.
     */
    Set<Integer> getActiveChannels();

    /**
     * @return the platform channel the transducer channel is wired to.
     */
    int getChannelMapping(int channel);

    boolean isPhasedArray();

    /**
     * @return the pulse voltage (V).
     */
    double getPulseTension();

    /**
     * @return the pulse width (ns).
     */
    double getPulseWidth();
}
