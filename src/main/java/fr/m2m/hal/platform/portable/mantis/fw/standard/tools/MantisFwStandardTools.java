/*
 * Mantis binding for the standard-firmware tools that adds nothing and hands the firmware
 * properties and platform tools straight to the generic Gekko base.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.tools;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.AGekkoGenericFwStandardTools;

public class MantisFwStandardTools extends AGekkoGenericFwStandardTools {

	public MantisFwStandardTools(final IGekkoGenericFwStandardProperties properties, final IPlatformTools platTools) {
		super(properties, platTools);
	}

}
