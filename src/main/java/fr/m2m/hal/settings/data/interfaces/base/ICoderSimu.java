package fr.m2m.hal.settings.data.interfaces.base;

/**
 * The simulation of the coders (index 0 to 2) by the platform.
 */
public interface ICoderSimu {

    /**
     * The coder index runs from 0 to 2, the same index the other two methods take.
     */
    boolean isEnabled(int coder);

    /**
     * @return true when the simulated coder counts up.
     */
    boolean isForward(int coder);

    /**
     * @return the simulated speed (mm/s).
     */
    double getSpeed(int coder);
}
