/*
 * Gives the Gekko TFM firmware properties a fixed frame version of 0xC, handed to the generic TFM
 * properties base class.
 */
package fr.m2m.hal.platform.portable.gekko.fw.tfm.properties;

import fr.m2m.hal.platform.portable.generic.fw.tfm.properties.GekkoGenericFwTFMProperties;

/**
 * GekkoFwTFMProperties Class
 */
public class GekkoFwTFMProperties extends GekkoGenericFwTFMProperties {
	private static final int FRAME_VERSION = 0xC;

    /**
    * Constructor
    * 
    */
    public GekkoFwTFMProperties() {
        super(FRAME_VERSION);
    }
}
