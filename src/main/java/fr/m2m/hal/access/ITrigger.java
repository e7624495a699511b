package fr.m2m.hal.access;

/**
 * The trigger data of a frame: time and coder values.
 */
public interface ITrigger {

    float getTime();

    int getCoderCount();

    int getCoderValue(int index);
}
