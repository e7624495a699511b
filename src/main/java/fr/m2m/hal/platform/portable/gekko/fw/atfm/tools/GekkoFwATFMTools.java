/*
 * Gekko ATFM firmware tools that add no behaviour of their own; the constructor only forwards the
 * firmware properties and platform tools to the generic ATFM tools base.
 */
package fr.m2m.hal.platform.portable.gekko.fw.atfm.tools;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.atfm.tools.AGekkoGenericFwATFMTools;

/**
 * Gekko ATFM firmware tools
 *
 */
public class GekkoFwATFMTools extends AGekkoGenericFwATFMTools
{
    public GekkoFwATFMTools(IGenericFwATFMProperties fwProperties,
        IPlatformTools platformTools)
    {
        super(
            fwProperties,
            platformTools);
    }
}
