/*
 * Abstract base for standard-firmware tools: it hands the platform tools module to the generic
 * firmware tools base and keeps the standard firmware properties module, which it exposes
 * unchanged through a getter.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard.tools;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.fw.tools.standard.IFwStandardTools;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.tools.AGekkoGenericFwGenericTools;

public abstract class AGekkoGenericFwStandardTools extends AGekkoGenericFwGenericTools implements IFwStandardTools {
	/** FW properties */
	private final IGekkoGenericFwStandardProperties fwProperties;

	/**
	 * Constructor.
	 *
	 * @param fwProperties
	 *            Generic FW properties module.
	 * @param platformTools
	 *            Platform tools module.
	 */
	public AGekkoGenericFwStandardTools(final IGekkoGenericFwStandardProperties fwProperties,
			final IPlatformTools platformTools) {
		super(platformTools);
		// The module is held by reference and is final, so it cannot be replaced after
		// construction.
		this.fwProperties = fwProperties;
	}

	public IGekkoGenericFwStandardProperties getFwProperties() {
		return fwProperties;
	}
}
