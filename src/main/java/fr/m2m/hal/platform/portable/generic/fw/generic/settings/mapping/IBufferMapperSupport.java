/*
 * Extends the buffer mapper with timeslot-count initialization and group refresh.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

public interface IBufferMapperSupport extends IBufferMapper {

	void initializeWithDefaultValues(int timeslotCount);

	void updateGroups();

}
