package fr.m2m.hal.platform.portable.gekko.fw.tfm.tools;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.AGekkoGenericFwTFMTools;

/**
 * GekkoFwTFMTools Class
 */
public class GekkoFwTFMTools extends AGekkoGenericFwTFMTools {
	/**
	* Constructor
	* 
	* @param pIFwTFMProperties a {@link fr.m2m.hal.fw.properties.IGekkoFwTFMProperties} object
	* @param pIPlatformTools a {@link fr.m2m.hal.platform.IPlatformTools} object
	*/
	public GekkoFwTFMTools(IGekkoFwTFMProperties pIFwTFMProperties, IPlatformTools pIPlatformTools) {
		// Only forwards to the generic TFM tools. GekkoNormalFwTFMSupport builds one instance and
		// shares it with its settings generator.
		super(pIFwTFMProperties, pIPlatformTools);
	}
}
