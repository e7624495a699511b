package fr.m2m.hal.access;

/**
 * The gains of a salvo in a frame.
 */
public interface IGain {

    float getGainAna();

    float getGainNum1();

    float getGainNum2();
}
