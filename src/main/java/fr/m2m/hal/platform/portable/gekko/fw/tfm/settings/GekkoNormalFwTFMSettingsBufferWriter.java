/*
 * Specialises the generic TFM settings buffer writer for the PA_64 PA type. Unlike the standard
 * writer, it also passes the TFM firmware properties to its base, so the base class can draw on
 * firmware configuration as well as the mapper and platform properties.
 */
package fr.m2m.hal.platform.portable.gekko.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsBufferWriter;

/**
 * GekkoNormalFwTFMSettingsBufferWriter Class
 */
public class GekkoNormalFwTFMSettingsBufferWriter extends GekkoGenericFwTFMSettingsBufferWriter {

    /**
    * Constructor
    * 
    * @param pIBufferMapperInterface a {@link fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport} object
    * @param pGekkoFwTFMProperties a {@link fr.m2m.hal.fw.properties.IGekkoFwTFMProperties} object
    * @param pIPlatformProperties a {@link fr.m2m.hal.platform.IPlatformProperties} object
    */
    public GekkoNormalFwTFMSettingsBufferWriter(IBufferMapperSupport pIBufferMapperInterface, IGekkoFwTFMProperties pGekkoFwTFMProperties, IPlatformProperties pIPlatformProperties) {
        // The base takes the mapper first and the platform properties last, with the fixed PA_64
        // type in between. This order differs from the constructor's own parameter order, so keep
        // it in mind when changing either signature.
        super(pIBufferMapperInterface, pGekkoFwTFMProperties, Tools.EPAType.PA_64, pIPlatformProperties);
    }
}
