package fr.m2m.hal.settings.data.interfaces.base;

/**
 * A timeslot of a standard salvo.
 */
public interface ITimeslot extends ITimeslotBase {
}
