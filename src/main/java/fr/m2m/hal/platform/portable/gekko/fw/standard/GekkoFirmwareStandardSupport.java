/*
 * Assembles standard firmware support for the Gekko platform from a firmware resource directory,
 * in the same way as the ATFM support but with standard properties, tools and settings generator.
 * The public constructor builds the properties from fw.properties and
 * fw_auto_generated.properties, and the platform tools from the platform's PA channel limits. It
 * then passes both to the private constructor, so one instance of each is shared by the tools
 * object and the settings generator.
 */
package fr.m2m.hal.platform.portable.gekko.fw.standard;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.standard.properties.GekkoFwStandardProperties;
import fr.m2m.hal.platform.portable.gekko.fw.standard.settings.GekkoNormalFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.gekko.fw.standard.tools.GekkoFwStandardTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.GekkoGenericFwStandardPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * Gekko normal firmware support
 */
public class GekkoFirmwareStandardSupport extends FirmwareGenericSupport
{
    ///////////////////////////////////////////////////////////////////////////
    // Static functions
    ///////////////////////////////////////////////////////////////////////////
    public static IPlatformTools createPlatformTools(boolean emulationMode,
        IPlatformProperties platformProperties)
    {
        // Same channel limit order as the ATFM variant (total, reception, then emission), but
        // building the standard platform tools.
        return new GekkoGenericFwStandardPlatformTools(
            emulationMode,
            platformProperties.getCountOfPAChannelMax(),
            platformProperties.getCountOfPAChannelReceptionMax(),
            platformProperties.getCountOfPAChannelEmissionMax());
    }

    public static IGekkoGenericFwStandardProperties createFwProperties(File fwResourcePath)
    {
        GekkoFwStandardProperties fwProperties = new GekkoFwStandardProperties();
        // Both property files are resolved against the resource directory and loaded into one
        // properties object, which is returned only after loading.
        fwProperties.load(
            new File(fwResourcePath,
                "fw.properties"),
            new File(fwResourcePath,
                "fw_auto_generated.properties"));

        return fwProperties;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////
    public GekkoFirmwareStandardSupport(File fwResourcePath,
        ISettingsAjuster settingsAjuster,
        IDataProvider dataProvider,
        IPlatformProperties platformProperties,
        boolean emulationMode)
    {
        // The properties and tools are created as arguments before the superclass call, so the
        // private constructor can reuse each for both the tools object and the settings generator.
        this(fwResourcePath,
            settingsAjuster,
            dataProvider,
            platformProperties,
            createFwProperties(fwResourcePath),
            createPlatformTools(
                emulationMode,
                platformProperties));
    }

    /**
     * Private constructor taking the already created firmware properties and platform tools
     */
    private GekkoFirmwareStandardSupport(File fwResourcePath,
        ISettingsAjuster settingsAjuster,
        IDataProvider dataProvider,
        IPlatformProperties platformProperties,
        IGekkoGenericFwStandardProperties fwProperties,
        IPlatformTools platformTools)
    {
        // Unlike the ATFM generator, this generator takes the group and settings CSV files before
        // the settings ajuster, so the argument order differs between the two.
        super(
            fwResourcePath,
            fwProperties,
            new GekkoFwStandardTools(
                fwProperties,
                platformTools),
            new GekkoNormalFwStandardSettingsGenerator(
                platformProperties,
                fwProperties,
                new File(fwResourcePath, "groups.csv"),
                new File(fwResourcePath, "settings.csv"),
                settingsAjuster,
                platformTools,
                dataProvider));
    }
}
