/*
 * Plain holder of reception transducer settings, filled by setting its public fields and read
 * through the interface getters.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.EAverageMode;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A reception transducer held in public fields.
 */
public class TransducerReception implements ITransducerReception {

    /**
     * A TreeSet, so channels iterate in ascending order.
     */
    public final Set<Integer> activeChannels = new TreeSet<>();
    /** Transducer channel to platform channel. */
    public final Map<Integer, Integer> channelsMapping = new HashMap<>();
    public boolean isPhasedArray;
    /** MHz */
    public double samplingFrequency;
    /**
     * Defaults to DISABLED, whose step of 1 means each shot is used alone, until a caller sets
     * another mode.
     */
    public EAverageMode averageMode = EAverageMode.DISABLED;
    public boolean tofd;

    @Override
    public Set<Integer> getActiveChannels() {
        return activeChannels;
    }

    @Override
    public int getChannelMapping(int channel) {
        // Unboxing the map value throws NullPointerException for a channel with no mapping entry.
        return channelsMapping.get(channel);
    }

    @Override
    public boolean isPhasedArray() {
        return isPhasedArray;
    }

    @Override
    public double getSamplingFrequency() {
        return samplingFrequency;
    }

    @Override
    public EAverageMode getAverageMode() {
        return averageMode;
    }
}
