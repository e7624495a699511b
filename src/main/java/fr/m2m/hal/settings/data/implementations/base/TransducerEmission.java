/*
 * Plain holder of emission transducer settings: callers set the public fields and mapping, and the
 * interface getters read them back.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * An emission transducer held in public fields.
 */
public class TransducerEmission implements ITransducerEmission {

    /**
     * A TreeSet, so getActiveChannels iterates in ascending channel order.
     */
    public final Set<Integer> activeChannels = new TreeSet<>();
    /** Transducer channel to platform channel. */
    public final Map<Integer, Integer> channelsMapping = new HashMap<>();
    public boolean isPhasedArray;
    /** V */
    public double pulseTension;
    /** ns */
    public double pulseWidth;
    /** Hz */
    public double centralFrequency;

    @Override
    public Set<Integer> getActiveChannels() {
        return activeChannels;
    }

    @Override
    public int getChannelMapping(int channel) {
        // The Integer from the map is unboxed, so a channel missing from channelsMapping throws
        // NullPointerException instead of returning a default.
        return channelsMapping.get(channel);
    }

    @Override
    public boolean isPhasedArray() {
        return isPhasedArray;
    }

    @Override
    public double getPulseTension() {
        return pulseTension;
    }

    @Override
    public double getPulseWidth() {
        return pulseWidth;
    }
}
