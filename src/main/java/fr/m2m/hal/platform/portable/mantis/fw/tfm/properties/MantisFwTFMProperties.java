/*
 * Generic Gekko TFM properties with the frame version fixed at 12 for this platform.
 */
package fr.m2m.hal.platform.portable.mantis.fw.tfm.properties;

import fr.m2m.hal.platform.portable.generic.fw.tfm.properties.GekkoGenericFwTFMProperties;

public class MantisFwTFMProperties extends GekkoGenericFwTFMProperties {

	private static final int FRAME_VERSION = 12;
	
	public MantisFwTFMProperties() {
		super(FRAME_VERSION);
	}
	
}
