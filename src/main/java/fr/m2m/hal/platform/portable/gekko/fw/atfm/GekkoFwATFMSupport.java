/*
 * Assembles the ATFM firmware support for the Gekko platform from a firmware resource directory.
 * The public constructor first loads the firmware properties from two property files in that
 * directory. It also builds platform tools sized by the platform's PA channel limits, then hands
 * both to the private constructor. There the same properties and tools instances go to the tools
 * object and to the settings generator. The generator also reads the group and settings CSV files
 * from the directory, and everything then reaches the generic firmware support base. The static
 * helpers can be called without an instance.
 */
package fr.m2m.hal.platform.portable.gekko.fw.atfm;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.atfm.settings.GekkoNormalSettingsGeneratorATFM;
import fr.m2m.hal.platform.portable.gekko.fw.atfm.tools.GekkoFwATFMTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.atfm.properties.GenericFwATFMProperties;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.atfm.tools.GekkoGenericFwATFMPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;

/**
 * ATFM Firmware Support
 *
 */
public class GekkoFwATFMSupport extends FirmwareGenericSupport
{
    ///////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////

    private static final String FW_PROPERTIES_FILENAME = "fw.properties";
    /**
     * Loaded together with fw.properties into the same properties object by createFwProperties.
     */
    private static final String FW_AUTO_GENERATED_PROPERTIES_FILENAME = "fw_auto_generated.properties";
    private static final String FW_SETTINGS_CSV_FILENAME = "settings.csv";
    /**
     * Both CSV files are resolved against the resource directory; groups.csv becomes the
     * generator's group file and settings.csv its buffer mapper file.
     */
    private static final String FW_SETTINGS_GROUP_CSV_FILENAME = "groups.csv";

    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////

    public GekkoFwATFMSupport(File fwResourcePath,
        ISettingsAjuster settingsAjuster,
        IDataProvider dataProvider,
        IPlatformProperties platformProperties,
        boolean emulationMode)
    {
        // The properties and tools are built here as arguments because they must exist before the
        // superclass call. Passing them on lets the private constructor give one instance of each
        // to both the tools object and the settings generator.
        this(fwResourcePath,
            settingsAjuster,
            dataProvider,
            platformProperties,
            createFwProperties(fwResourcePath),
            createPlatformTools(
                emulationMode,
                platformProperties));
    }

    private GekkoFwATFMSupport(File fwResourcePath,
        ISettingsAjuster settingsAjuster,
        IDataProvider dataProvider,
        IPlatformProperties platformProperties,
        IGenericFwATFMProperties fwProperties,
        IPlatformTools platformTools)
    {
        super(
            fwResourcePath,
            fwProperties,
            new GekkoFwATFMTools(
                fwProperties,
                platformTools),
            new GekkoNormalSettingsGeneratorATFM(
                platformProperties,
                fwProperties,
                settingsAjuster,
                new File(fwResourcePath, FW_SETTINGS_GROUP_CSV_FILENAME),
                new File(fwResourcePath, FW_SETTINGS_CSV_FILENAME),
                platformTools,
                dataProvider));
    }

    ///////////////////////////////////////////////////////////////////////////
    // Static functions
    ///////////////////////////////////////////////////////////////////////////
    public static IGenericFwATFMProperties createFwProperties(File fwResourcePath)
    {
        GenericFwATFMProperties fwProperties = new GenericFwATFMProperties();

        fwProperties.load(
            new File(fwResourcePath, FW_PROPERTIES_FILENAME),
            new File(fwResourcePath, FW_AUTO_GENERATED_PROPERTIES_FILENAME));

        return fwProperties;
    }

    public static IPlatformTools createPlatformTools(boolean emulationMode,
        IPlatformProperties platformProperties)
    {
        // Channel limits are passed in the order total, reception, emission; the emulation flag is
        // passed through unchanged.
        return new GekkoGenericFwATFMPlatformTools(
            emulationMode,
            platformProperties.getCountOfPAChannelMax(),
            platformProperties.getCountOfPAChannelReceptionMax(),
            platformProperties.getCountOfPAChannelEmissionMax());
    }

    public static IAcquisitionInformation getAcquisitionInformation(IPlatformProperties platformProperties,
        IHALFirmwareProperties fwProperties,
        IPlatformTools platformTools,
        IFullSettingsData fullSettings)
    {
        // Delegates to the generic ATFM generator's static method, so acquisition information can
        // be computed without building this support object.
        return GekkoGenericFwATFMSettingsGenerator.getAcquisitionInformation(platformProperties,
            fwProperties,
            platformTools,
            fullSettings);
    }
}
