/*
 * Builds the Gekko TFM settings generator on the generic TFM base. It adds TFM tools and a
 * debug-setters flag to the wiring used by the standard generator. The flag reaches only the
 * acquisition information generator. The buffer writer is PA_64 and is built from a mapper made
 * from the group and default settings files, together with the same TFM properties and platform
 * properties. Pulse voltage and pulse width setup are handed to PA-only variants of the shared
 * tool methods. Unlike the standard generator, they need only the PA digitization setter
 * interface.
 */
package fr.m2m.hal.platform.portable.gekko.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.GekkoNormalFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

/**
 * GekkoNormalFwTFMSettingsGenerator Class
 */
public class GekkoNormalFwTFMSettingsGenerator extends GekkoGenericFwTFMSettingsGenerator<GekkoNormalFwTFMSettingsBufferWriter> {
    /**
    * Constructor
    * 
    * @param pIPlatformParameters a {@link fr.m2m.hal.platform.IPlatformProperties} object
    * @param pIGekkoFWTFMProperties a {@link fr.m2m.hal.fw.properties.IGekkoFwTFMProperties} object
    * @param pGroupSettings a {@link java.io.File} object
    * @param pDefaultSettings a {@link java.io.File} object
    * @param pISettingsAjuster a {@link fr.m2m.hal.platform.portable.generic.ISettingsAjuster} object
    * @param pIPlatformTools a {@link fr.m2m.hal.platform.IPlatformTools} object
    * @param pIFwTFMTools a {@link fr.m2m.hal.fw.tools.tfm.IFwTFMTools} object
    * @param pIDataProvider a {@link fr.m2m.hal.platform.portable.lowlevel.IDataProvider} object
    * @param pUseDebugSetters a boolean
    */
    public GekkoNormalFwTFMSettingsGenerator(IPlatformProperties pIPlatformParameters,
            IGekkoFwTFMProperties pIGekkoFWTFMProperties, File pGroupSettings, File pDefaultSettings,
            ISettingsAjuster pISettingsAjuster, IPlatformTools pIPlatformTools, IFwTFMTools pIFwTFMTools, IDataProvider pIDataProvider, boolean pUseDebugSetters) {
        // createBufferMapperSupport runs as an argument to the super call, so it must be static
        // and cannot depend on instance state. The TFM tools go to the base class only, not to
        // either helper built here.
        super(
                pIPlatformParameters,
                pIGekkoFWTFMProperties,
                pISettingsAjuster,
                pIPlatformTools,
                pIFwTFMTools,
                pIDataProvider,
                new GekkoGenericFwTFMAcquisitionInformationGenerator(
                        pIPlatformParameters,
                        pIGekkoFWTFMProperties,
                        pIPlatformTools,
                        pUseDebugSetters),
                new GekkoNormalFwTFMSettingsBufferWriter(
                        createBufferMapperSupport(
                                pGroupSettings,
                                pDefaultSettings
                        ),
                        pIGekkoFWTFMProperties,
                        pIPlatformParameters
                )
        );
    }

    /** {@inheritDoc} */
    @Override
    public <T extends IChunkDigitizationPASetter> void initializePulseVoltage(T pIChunkDigitizationSetterModify, IFullSettingsDataGeneric pFullSettings, ISettingsAjuster pISettingsAjuster) {
        // The bound is just the PA setter, so the PA-only tool variant is used. The adjuster
        // received here is forwarded unchanged.
        GekkoNormalFwGenericSettingsGeneratorTools.initializePulseVoltagePAOnly(pIChunkDigitizationSetterModify, pFullSettings, pISettingsAjuster);
    }

    /** {@inheritDoc} */
    @Override
    public <T extends IChunkDigitizationPASetter> void initializePulseWidth(T pIChunkDigitizationSetterModify, IFullSettingsDataGeneric pFullSettings) {
        // As in the voltage step, the PA-only variant matches the single-interface bound. No
        // adjuster is involved in width setup.
        GekkoNormalFwGenericSettingsGeneratorTools.initializePulseWidthPAOnly(pIChunkDigitizationSetterModify, pFullSettings);
    }

}
