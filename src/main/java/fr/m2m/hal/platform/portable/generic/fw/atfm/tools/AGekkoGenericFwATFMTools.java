package fr.m2m.hal.platform.portable.generic.fw.atfm.tools;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.fw.tools.atfm.IFwATFMTools;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.tools.AGekkoGenericFwGenericTools;

/**
 * Abstract class management tools for generating compliant ATFM HAL settings.
 *
 */
public abstract class AGekkoGenericFwATFMTools extends AGekkoGenericFwGenericTools implements IFwATFMTools {

    /** The properties. */
    private final IGenericFwATFMProperties fwProperties;

    /**
     * Instantiates a new AGekkoGenericFwATFMTools with the specified FW properties and platform tools.
     *
     * @param fwProperties the FW properties
     * @param tools        the platform tools
     */
    public AGekkoGenericFwATFMTools(IGenericFwATFMProperties fwProperties, IPlatformTools tools) {
        // Platform tools go to the generic base class; only the ATFM properties are kept here,
        // unchecked, so getFwProperties returns whatever was passed, null included.
        super(tools);
        this.fwProperties = fwProperties;
    }

    public IGenericFwATFMProperties getFwProperties() {
        return fwProperties;
    }
}
