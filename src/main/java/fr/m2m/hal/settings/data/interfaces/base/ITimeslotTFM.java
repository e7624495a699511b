package fr.m2m.hal.settings.data.interfaces.base;

/**
 * A timeslot of a TFM salvo.
 */
public interface ITimeslotTFM extends ITimeslotBase {

    /**
     * @return the grid of times of flight of the emission.
     */
    int getEmissionTofGridIndex();

    /**
     * @return the grid of times of flight of the reception channel.
     */
    int getReceptionTofGridIndex(int channel);

    /**
     * @return a copy whose channel sets can be changed.
     */
    ITimeslotTFM cloneSettings();
}
