/*
 * Rebuilds a TFM salvo with fewer timeslots by merging consecutive runs of its timeslots into
 * groups. The constructor builds the groups once, so later changes to the wrapped salvo's timeslot
 * list are not seen. Each group fires the union of its members' emission channels, takes each
 * emission delay from the member that owns the channel, and uses the first member for reception
 * and the grid indices.
 */
package fr.m2m.hal.fw.tfm.settings.decimation;

import fr.m2m.hal.settings.data.implementations.base.ATimeslotBase;
import fr.m2m.hal.settings.data.implementations.overwritter.base.ASalvoTFMOverwritter;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A TFM salvo whose emissions fire by groups: each timeslot fires the emission channels of <code>factor</code>
 * consecutive timeslots of the salvo (the boost), so there are <code>factor</code> times fewer timeslots.
 */
public class SalvoTFMEmissionDecimator extends ASalvoTFMOverwritter {

    private final List<ITimeslotTFM> timeslots = new ArrayList<>();

    public SalvoTFMEmissionDecimator(ISalvoTFM salvo, int factor) {
        super(salvo);
        // factor must be at least 1. With 10 timeslots and a factor of 4, the groups are 0-3, 4-7
        // and 8-9, so there are 3 timeslots, and Math.min cuts the last group short.
        for (int first = 0; first < salvo.getTimeslotCount(); first += factor) {
            List<ITimeslotTFM> group = new ArrayList<>();
            for (int i = first; i < Math.min(first + factor, salvo.getTimeslotCount()); i++) {
                group.add(salvo.getTimeslot(i));
            }
            timeslots.add(new TimeslotGroup(group));
        }
    }

    @Override
    public int getTimeslotCount() {
        return timeslots.size();
    }

    @Override
    public ITimeslotTFM getTimeslot(int index) {
        return timeslots.get(index);
    }

    /**
     * The timeslots of a group fired at once: their emission channels, the reception of the first one.
     */
    private static class TimeslotGroup extends ATimeslotBase implements ITimeslotTFM {

        private final List<ITimeslotTFM> group;
        /**
         * A TreeSet keeps the merged channels sorted, and a channel found in two members is
         * counted once.
         */
        private final Set<Integer> emissionActiveChannels = new TreeSet<>();

        TimeslotGroup(List<ITimeslotTFM> group) {
            this.group = group;
            for (ITimeslotTFM timeslot : group) {
                emissionActiveChannels.addAll(timeslot.getEmissionActiveChannels());
            }
            // A group always has at least one member, so group.get(0) is safe here. Members after
            // the first add only their emissions.
            receptionActiveChannels.addAll(group.get(0).getReceptionActiveChannels());
        }

        @Override
        public Set<Integer> getEmissionActiveChannels() {
            return emissionActiveChannels;
        }

        @Override
        public double getEmissionDelay(int channel) {
            // When a channel is in more than one member, the first member in timeslot order gives
            // the delay; a channel that no member fires gets 0.
            for (ITimeslotTFM timeslot : group) {
                if (timeslot.getEmissionActiveChannels().contains(channel)) {
                    return timeslot.getEmissionDelay(channel);
                }
            }
            return 0;
        }

        @Override
        public double getReceptionDelay(int channel) {
            return group.get(0).getReceptionDelay(channel);
        }

        @Override
        public int getEmissionTofGridIndex() {
            return group.get(0).getEmissionTofGridIndex();
        }

        @Override
        public int getReceptionTofGridIndex(int channel) {
            return group.get(0).getReceptionTofGridIndex(channel);
        }

        @Override
        public ITimeslotTFM cloneSettings() {
            // The clone shares the same member list and member timeslots, and rebuilds only the
            // merged channel sets.
            return new TimeslotGroup(group);
        }
    }
}
