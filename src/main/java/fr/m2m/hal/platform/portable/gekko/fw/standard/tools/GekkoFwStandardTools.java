package fr.m2m.hal.platform.portable.gekko.fw.standard.tools;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.AGekkoGenericFwStandardTools;

/**
 * GekkoFwStandardTools Class
 */
public class GekkoFwStandardTools extends AGekkoGenericFwStandardTools {
	/**
	* Constructor
	* 
	* @param pIFwStandardProperties a {@link fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties} object
	* @param pIPlatformTools a {@link fr.m2m.hal.platform.IPlatformTools} object
	*/
	public GekkoFwStandardTools(IGekkoGenericFwStandardProperties pIFwStandardProperties, IPlatformTools pIPlatformTools) {
		// Only forwards to the generic standard tools; no behaviour of its own is added here.
		super(pIFwStandardProperties, pIPlatformTools);
	}
}
