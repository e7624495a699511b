/*
 * Builds the standard Gekko settings generator by wiring two helpers into the generic standard
 * base: an acquisition information generator and a PA_64 buffer writer. The writer's mapper is
 * built from the group and default settings files. The generator, the acquisition information
 * generator and the writer all receive the same platform properties, and the first two share one
 * firmware properties object and one platform tools object, so they see one consistent
 * configuration. Pulse voltage and pulse width setup are not done here; both are handed to shared
 * static tool methods that work on setters implementing both the PA and the conventional
 * digitization setter interfaces.
 */
package fr.m2m.hal.platform.portable.gekko.fw.standard.settings;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.GekkoNormalFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

/**
 * GekkoNormalFwStandardSettingsGenerator Class
 */
public class GekkoNormalFwStandardSettingsGenerator extends
        GekkoGenericFwStandardSettingsGenerator<GekkoNormalFwStandardSettingsBufferWriter> {
    /**
    * Constructor
    * 
    * @param pIPlatformParameters a {@link fr.m2m.hal.platform.IPlatformProperties} object
    * @param pIGekkoFwStandardProperties a {@link fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties} object
    * @param pGroupSettings a {@link java.io.File} object
    * @param pDefaultSettings a {@link java.io.File} object
    * @param pISettingsAjuster a {@link fr.m2m.hal.platform.portable.generic.ISettingsAjuster} object
    * @param pIPlatformTools a {@link fr.m2m.hal.platform.IPlatformTools} object
    * @param pIDataProvider a {@link fr.m2m.hal.platform.portable.lowlevel.IDataProvider} object
    */
    public GekkoNormalFwStandardSettingsGenerator(IPlatformProperties pIPlatformParameters,
            IGekkoGenericFwStandardProperties pIGekkoFwStandardProperties, File pGroupSettings, File pDefaultSettings,
            ISettingsAjuster pISettingsAjuster, IPlatformTools pIPlatformTools, IDataProvider pIDataProvider) {
        // Both helpers are created inside the super call, before this object exists. The language
        // therefore requires createBufferMapperSupport to be static, and it cannot use any state
        // of this generator. The group and default settings files are read only through the mapper
        // it returns; this class does not keep them.
        super(
                pIPlatformParameters,
                pIGekkoFwStandardProperties,
                pISettingsAjuster,
                pIPlatformTools,
                pIDataProvider,
                new GekkoGenericFwStandardAcquisitionInformationGenerator(
                        pIPlatformParameters,
                        pIGekkoFwStandardProperties,
                        pIPlatformTools),
                new GekkoNormalFwStandardSettingsBufferWriter(
                        pIPlatformParameters,
                        createBufferMapperSupport(
                                pGroupSettings,
                                pDefaultSettings
                        )
                )
        );
    }

    /** {@inheritDoc} */
    @Override
    public <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(T pIChunkDigitizationSetterModify, IFullSettingsDataGeneric pFullSettings, ISettingsAjuster pISettingsAjuster) {
        // The type bound makes callers supply a setter that is both a PA and a conventional
        // digitization setter, matching the tool method used here. The adjuster passed in is
        // forwarded as given, and the generator's own adjuster is not substituted.
        GekkoNormalFwGenericSettingsGeneratorTools.initializePulseVoltage(pIChunkDigitizationSetterModify, pFullSettings, pISettingsAjuster);
    }

    /** {@inheritDoc} */
    @Override
    public <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseWidth(T pIChunkDigitizationSetterModify, IFullSettingsDataGeneric pFullSettings) {
        // Unlike the voltage step, width setup takes no adjuster. It relies only on the full
        // settings and the dual-interface setter.
        GekkoNormalFwGenericSettingsGeneratorTools.initializePulseWidth(pIChunkDigitizationSetterModify, pFullSettings);
    }
}
