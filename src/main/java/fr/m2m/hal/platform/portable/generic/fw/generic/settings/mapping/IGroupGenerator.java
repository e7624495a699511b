package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import java.util.List;

/**
 * Template processing of the mapping context in order to create all the
 * mapping group, and the associated settings group
 * 
 *
 */
public interface IGroupGenerator {

	/**
	 * Mapping groups come back as a list, settings groups as an array.
	 */
	List<MappingGroup> getMappingGroups();

	SettingsGroup[] getSettingsGroups();

}
