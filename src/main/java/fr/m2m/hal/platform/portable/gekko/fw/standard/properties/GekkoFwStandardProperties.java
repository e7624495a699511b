/*
 * Gives the standard Gekko firmware properties a fixed frame version of 0xC by handing it to the
 * generic standard properties base class.
 */
package fr.m2m.hal.platform.portable.gekko.fw.standard.properties;

import fr.m2m.hal.platform.portable.generic.fw.standard.properties.GekkoGenericFwStandardProperties;

/**
 * GekkoFwStandardProperties Class
 */
public class GekkoFwStandardProperties extends GekkoGenericFwStandardProperties {
	private static final int FRAME_VERSION = 0xC;
    /** 
    * Constructor
    * 
    */
    public GekkoFwStandardProperties() {
        super(FRAME_VERSION);
    }
}
