/*
 * Immutable description of one settings group: its name, its position and how many times it
 * repeats.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

/**
 * For each group of the settings, describe them
 * 
 *
 */

public class SettingsGroup {

	private final String name;
	private final int repeatition;
	private final int position;
	
	/**
	 * Position comes before the repeat count here, unlike the field order.
	 */
	public SettingsGroup(String name, int position, int repeatition){
		this.name = name;
		this.position = position;
		this.repeatition = repeatition;
	}

	public String getName() {
		return name;
	}

	public int getRepeatition() {
		return repeatition;
	}

	public int getPosition() {
		return position;
	}
}
