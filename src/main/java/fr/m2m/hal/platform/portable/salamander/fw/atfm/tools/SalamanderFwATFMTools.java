/*
 * Salamander ATFM firmware tools, which add nothing to the generic Gekko ATFM tools and pass the
 * properties and platform tools straight to them.
 */
package fr.m2m.hal.platform.portable.salamander.fw.atfm.tools;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.atfm.tools.AGekkoGenericFwATFMTools;

public class SalamanderFwATFMTools extends AGekkoGenericFwATFMTools {
	
	public SalamanderFwATFMTools(IGenericFwATFMProperties properties, IPlatformTools platformTools) {
		super(properties, platformTools);
	}
}
