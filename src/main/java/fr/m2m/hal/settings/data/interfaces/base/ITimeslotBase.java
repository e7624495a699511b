package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

/**
 * A timeslot (a shot) of a salvo: the channels that emit and receive, and their delays.
 */
public interface ITimeslotBase {

    Set<Integer> getEmissionActiveChannels();

    Set<Integer> getReceptionActiveChannels();

    /**
     * @return the emission delay (us) of the channel.
     */
    double getEmissionDelay(int channel);

    /**
     * @return the reception delay (us) of the channel.
     */
    double getReceptionDelay(int channel);
}
