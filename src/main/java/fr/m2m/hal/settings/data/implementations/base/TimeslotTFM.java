/*
 * TFM timeslot whose emission and reception channel sets are filled through public fields; delays
 * are fixed at 0 and the times-of-flight grid indexes derive from channel numbers.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;

import java.util.Set;
import java.util.TreeSet;

/**
 * A TFM timeslot with no delays, each channel using the times of flight grid of its own index.
 */
public class TimeslotTFM extends ATimeslotBase implements ITimeslotTFM {

    public final Set<Integer> emissionActiveChannels = new TreeSet<>();

    @Override
    public Set<Integer> getEmissionActiveChannels() {
        return emissionActiveChannels;
    }

    @Override
    public double getEmissionDelay(int channel) {
        return 0;
    }

    @Override
    public double getReceptionDelay(int channel) {
        return 0;
    }

    @Override
    public int getEmissionTofGridIndex() {
        // TreeSet iteration is ascending, so this is the lowest emitting channel, e.g. {5, 2, 9}
        // gives 2; an empty set gives 0.
        return emissionActiveChannels.isEmpty() ? 0 : emissionActiveChannels.iterator().next();
    }

    @Override
    public int getReceptionTofGridIndex(int channel) {
        return channel;
    }

    /**
     * Copies both channel sets into the clone's own sets so either timeslot can be edited without
     * affecting the other.
     */
    @Override
    public ITimeslotTFM cloneSettings() {
        TimeslotTFM clone = new TimeslotTFM();
        clone.emissionActiveChannels.addAll(emissionActiveChannels);
        clone.receptionActiveChannels.addAll(receptionActiveChannels);
        return clone;
    }
}
