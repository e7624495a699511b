/*
 * Standard firmware properties for Salamander, which only fix the frame version passed to the
 * generic base.
 */
package fr.m2m.hal.platform.portable.salamander.fw.standard.properties;

import fr.m2m.hal.platform.portable.generic.fw.standard.properties.GekkoGenericFwStandardProperties;

public class SalamanderFwStandardProperties extends GekkoGenericFwStandardProperties {
	static private final int FRAME_VERSION = 12;
	
	public SalamanderFwStandardProperties() {
		super(FRAME_VERSION);
	}
}
