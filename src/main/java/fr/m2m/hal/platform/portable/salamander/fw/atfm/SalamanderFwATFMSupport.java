/*
 * Assembles ATFM firmware support for this platform. The public constructor loads the firmware
 * properties from two property files in the firmware root. It also builds platform tools sized
 * from the platform's maximum PA channel counts. The private constructor then passes that single
 * properties instance and single tools instance both to the Salamander tools object and to the
 * settings generator, and hands all of them to FirmwareGenericSupport. Acquisition information
 * comes straight from the Gekko ATFM settings generator.
 */
package fr.m2m.hal.platform.portable.salamander.fw.atfm;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.atfm.properties.GenericFwATFMProperties;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.atfm.tools.GekkoGenericFwATFMPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.atfm.settings.SalamanderSettingsGeneratorATFM;
import fr.m2m.hal.platform.portable.salamander.fw.atfm.tools.SalamanderFwATFMTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;

public class SalamanderFwATFMSupport extends FirmwareGenericSupport {

    /**
     * All four names are resolved against the firmware root folder. The two properties files feed
     * createFwProperties, and the two CSV files feed the settings generator.
     */
    private final static String FW_PROPERTIES_FILENAME = "fw.properties";
    private final static String FW_AUTO_GENERATED_PROPERTIES_FILENAME = "fw_auto_generated.properties";
    private final static String FW_SETTINGS_CSV_FILENAME = "settings.csv";
    private final static String FW_SETTINGS_GROUP_CSV_FILENAME = "groups.csv";

    public SalamanderFwATFMSupport(File fwRootFolder, ISettingsAjuster settingsAjuster, IDataProvider dataProvider, IPlatformProperties platformProperties, boolean emulationMode) {
        // The static factories run inside this() before the instance exists. Their results are
        // created once and shared by everything the private constructor builds.
        this(fwRootFolder, settingsAjuster, dataProvider, platformProperties, createFwProperties(fwRootFolder), createPlatformTools(emulationMode, platformProperties));
    }

    private SalamanderFwATFMSupport(File fwRootFolder, ISettingsAjuster settingsAjuster, IDataProvider dataProvider, IPlatformProperties platformProperties,
            IGenericFwATFMProperties fwProperties, IPlatformTools platformTools) {
        super(fwRootFolder,
                fwProperties,
                new SalamanderFwATFMTools(fwProperties, platformTools),
                new SalamanderSettingsGeneratorATFM(platformProperties, fwProperties, settingsAjuster,
                        new File(fwRootFolder, FW_SETTINGS_GROUP_CSV_FILENAME), new File(fwRootFolder, FW_SETTINGS_CSV_FILENAME), platformTools, dataProvider));
    }

    public static IGenericFwATFMProperties createFwProperties(File fwRootFolder) {
        GenericFwATFMProperties fwProperties = new GenericFwATFMProperties();
        // fw.properties is passed first and fw_auto_generated.properties second.
        // GenericFwATFMProperties decides how the two are combined.
        fwProperties.load(new File(fwRootFolder, FW_PROPERTIES_FILENAME),
                new File(fwRootFolder, FW_AUTO_GENERATED_PROPERTIES_FILENAME));
        return fwProperties;
    }

    public static IPlatformTools createPlatformTools(boolean emulationMode, IPlatformProperties platformProperties) {
        // The arguments are the emulation flag followed by the maximum total, reception and
        // emission PA channel counts, in that order.
        return new GekkoGenericFwATFMPlatformTools(emulationMode,
                platformProperties.getCountOfPAChannelMax(),
                platformProperties.getCountOfPAChannelReceptionMax(),
                platformProperties.getCountOfPAChannelEmissionMax());
    }

    public static IAcquisitionInformation getAcquisitionInformation(IPlatformProperties platformProperties, IHALFirmwareProperties fwProperties, IPlatformTools platformTools, IFullSettingsData settingsATFM) {
        // This keeps no state of its own. Callers supply the properties and tools to use.
        return GekkoGenericFwATFMSettingsGenerator.getAcquisitionInformation(platformProperties, fwProperties, platformTools, settingsATFM);
    }
}
