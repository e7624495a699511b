/*
 * Fixes the TFM firmware properties to frame version 12 by passing that constant to the generic
 * Gekko properties constructor.
 */
package fr.m2m.hal.platform.portable.salamander.fw.tfm.properties;

import fr.m2m.hal.platform.portable.generic.fw.tfm.properties.GekkoGenericFwTFMProperties;

public class SalamanderFwTFMProperties extends GekkoGenericFwTFMProperties {
	private static final int FRAME_VERSION = 12;
	
	public SalamanderFwTFMProperties() {
		super(FRAME_VERSION);
	}
}
