/*
 * Reception transducer that forwards every getter to the wrapped one on each call, so a subclass
 * overrides only the values it changes and the rest follow the wrapped transducer.
 */
package fr.m2m.hal.settings.data.implementations.overwritter.base;

import fr.m2m.hal.settings.data.interfaces.base.EAverageMode;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;

import java.util.Set;

/**
 * A reception transducer that gives the one it wraps, for subclasses to change some of it.
 */
public abstract class ATransducerReceptionOverwritter implements ITransducerReception {

    /**
     * Never replaced after construction; a null fails on the first getter call.
     */
    private final ITransducerReception transducerReception;

    public ATransducerReceptionOverwritter(ITransducerReception transducerReception) {
        this.transducerReception = transducerReception;
    }

    @Override
    public Set<Integer> getActiveChannels() {
        return transducerReception.getActiveChannels();
    }

    @Override
    public int getChannelMapping(int channel) {
        // Channel mapping failures, such as an unmapped channel, are those of the wrapped
        // transducer.
        return transducerReception.getChannelMapping(channel);
    }

    @Override
    public boolean isPhasedArray() {
        return transducerReception.isPhasedArray();
    }

    @Override
    public double getSamplingFrequency() {
        return transducerReception.getSamplingFrequency();
    }

    @Override
    public EAverageMode getAverageMode() {
        return transducerReception.getAverageMode();
    }
}
