package fr.m2m.hal.settings.data.interfaces.base;

/**
 * The acquisition trigger settings.
 */
public interface ITrigger {

    ETriggerType getType();

    /**
     * @return the timer frequency (Hz), for a TIMER trigger.
     */
    double getTimerFrequency();

    /**
     * @return the coder step (coder increments between two frames), for a CODER trigger.
     */
    int getCoderStep();
}
