/*
 * Specialises the generic standard settings buffer writer for the PA_64 PA type. The platform
 * properties and the buffer mapper pass through unchanged, so the writer's layout and mapping come
 * from the base class and the mapper it is given.
 */
package fr.m2m.hal.platform.portable.gekko.fw.standard.settings;

import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsBufferWriter;

/**
 * GekkoNormalFwStandardSettingsBufferWriter Class
 */
public class GekkoNormalFwStandardSettingsBufferWriter extends GekkoGenericFwStandardSettingsBufferWriter {
    /**
    * Constructor
    * 
    * @param pIPlatformParameters a {@link fr.m2m.hal.platform.IPlatformProperties} object
    * @param pIBufferMapperInterface a {@link fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport} object
    */
    public GekkoNormalFwStandardSettingsBufferWriter(IPlatformProperties pIPlatformParameters, IBufferMapperSupport pIBufferMapperInterface) {
        // The PA type is not a constructor argument, so every instance of this writer uses PA_64.
        // The TFM writer in this document fixes the same value.
        super(pIPlatformParameters, pIBufferMapperInterface, Tools.EPAType.PA_64);
    }
}
