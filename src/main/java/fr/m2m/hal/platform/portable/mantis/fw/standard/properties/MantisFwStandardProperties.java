/*
 * Standard firmware properties for this board, which fix the frame version passed to the Gekko
 * generic properties.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.properties;

import fr.m2m.hal.platform.portable.generic.fw.standard.properties.GekkoGenericFwStandardProperties;

/**
 * Property file for mantis firmware
 */
public class MantisFwStandardProperties extends GekkoGenericFwStandardProperties
{
    private final static int FRAME_VERSION = 12;

    public MantisFwStandardProperties()
    {
        super(FRAME_VERSION);
    }

}
