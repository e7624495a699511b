/*
 * Supplies the Salamander TFM firmware tools by passing the given Gekko properties and platform
 * tools straight to AGekkoGenericFwTFMTools, adding no behaviour of its own.
 */
package fr.m2m.hal.platform.portable.salamander.fw.tfm.tools;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.AGekkoGenericFwTFMTools;

/**
 * Points d'accès pour le protocole Salamander.
 */
public class SalamanderFwTFMTools extends AGekkoGenericFwTFMTools {
	
	public SalamanderFwTFMTools(final IGekkoFwTFMProperties _gekkoFwProperties, final IPlatformTools _platformTools) {
		super(_gekkoFwProperties, _platformTools);
	}
	
}
