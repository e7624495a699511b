/*
 * Adapts the generic ATFM settings generator to the Gekko normal firmware. The buffer writer is
 * built inside the superclass call from the group and buffer mapper CSV files with the PA_64 type,
 * and pulse voltage setup is redirected to the shared Gekko helper.
 */
package fr.m2m.hal.platform.portable.gekko.fw.atfm.settings;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.GekkoNormalFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

import java.io.File;

/**
 * ATFM settings generator for the Gekko normal firmware
 *
 */
public class GekkoNormalSettingsGeneratorATFM extends GekkoGenericFwATFMSettingsGenerator<GekkoGenericFwATFMSettingsBufferWriter>
{
    public GekkoNormalSettingsGeneratorATFM(IPlatformProperties platformProperties,
        IGenericFwATFMProperties fwProperties,
        ISettingsAjuster settingsAjuster,
        File groupFile,
        File bufferMapperFile,
        IPlatformTools platformTools,
        IDataProvider dataProvider)
    {
        super(platformProperties,
            fwProperties,
            settingsAjuster,
            platformTools,
            dataProvider,
            new GekkoGenericFwATFMSettingsBufferWriter(
                platformProperties,
                createBufferMapperSupport(groupFile, bufferMapperFile),
                Tools.EPAType.PA_64));
    }

    /**
     * Uses the helper's ATFM overload, which rounds the single emission pulse tension instead of
     * linearizing it through the settings ajuster. It writes that value to PA groups 0 to 3, so
     * 120.6 gives 121 in each of the four groups.
     */
    @Override
    public <T extends IChunkDigitizationPASetter> void initializePulseVoltage(T setter, IFullSettingsDataATFM settings)
    {
        GekkoNormalFwGenericSettingsGeneratorTools.initializePulseVoltage(setter, settings);
    }

}
