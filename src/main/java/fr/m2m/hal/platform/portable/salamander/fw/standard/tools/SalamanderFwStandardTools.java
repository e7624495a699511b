/*
 * Salamander standard firmware tools, which add no behaviour and pass the standard properties and
 * platform tools to the generic Gekko standard tools base.
 */
package fr.m2m.hal.platform.portable.salamander.fw.standard.tools;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.AGekkoGenericFwStandardTools;

public class SalamanderFwStandardTools extends AGekkoGenericFwStandardTools {
	
	public SalamanderFwStandardTools(IGekkoGenericFwStandardProperties standardProperties, IPlatformTools platformTools) {
		super(standardProperties, platformTools);
	}
}
