/*
 * Extends the TFM settings writer with a MUX constraint reset sized by a timeslot count.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

public interface IGenericFwTFMWithMuxSettingsBufferWriter extends IGenericFwTFMSettingsBufferWriter{

	void resetMuxConstraint(final int timeslotCount);

}
