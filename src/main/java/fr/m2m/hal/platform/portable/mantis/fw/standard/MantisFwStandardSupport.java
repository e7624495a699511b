/*
 * Assembles the standard firmware support for this board from files in one settings directory. The
 * public constructor loads firmware properties from fw.properties and
 * fw_auto_generated.properties. It also builds platform tools from the platform's PA channel
 * limits and the emulation flag. A private constructor then shares those two objects between the
 * firmware tools and the settings generator, and hands everything to FirmwareGenericSupport.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.GekkoGenericFwStandardPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.mantis.fw.standard.properties.MantisFwStandardProperties;
import fr.m2m.hal.platform.portable.mantis.fw.standard.settings.MantisFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.mantis.fw.standard.tools.MantisFwStandardTools;

import java.io.File;

/**
 * Standard Firmware support
 */
public class MantisFwStandardSupport extends FirmwareGenericSupport
{

    /**
     * Passes the channel limits in a fixed order: total PA channels, then reception maximum, then
     * emission maximum.
     */
    public static IPlatformTools createPlatformTools(boolean emulationMode, IPlatformProperties platformProperties)
    {
        return new GekkoGenericFwStandardPlatformTools(emulationMode, 
                                                       platformProperties.getCountOfPAChannelMax(),
                                                       platformProperties.getCountOfPAChannelReceptionMax(),
                                                       platformProperties.getCountOfPAChannelEmissionMax());
    }
    
    public static IGekkoGenericFwStandardProperties createFwProperties(File rootSettingsPath)
    {
        MantisFwStandardProperties properties = new MantisFwStandardProperties();
        File standardSetting = new File(rootSettingsPath, "fw.properties");
        File standardSettingGen = new File(rootSettingsPath, "fw_auto_generated.properties");
        properties.load(standardSetting, standardSettingGen);
        return properties;
    }
    
    public MantisFwStandardSupport(File settingsRootPath,  
                                   ISettingsAjuster ajuster, 
                                   IDataProvider dataProvider, 
                                   IPlatformProperties platformProperties,
                                   boolean emulationMode)
    {
        // Going through a second constructor lets the properties and tools be created once and
        // reused in several super arguments. A direct super call, which must be a single first
        // statement, could not hold them in variables.
        this(settingsRootPath, ajuster, dataProvider, platformProperties, createFwProperties(settingsRootPath), createPlatformTools(emulationMode, platformProperties));
    }

    private MantisFwStandardSupport(File settingsRootPath,  
                                    ISettingsAjuster ajuster, 
                                    IDataProvider dataProvider, 
                                    IPlatformProperties platformProperties,
                                    IGekkoGenericFwStandardProperties fwProperties,
                                    IPlatformTools platformTools)
    {
        // The settings generator reads groups.csv and settings.csv from the same root. It also
        // receives the same properties and platform tools that the firmware tools get, so both
        // work from one configuration.
        super(settingsRootPath,
              fwProperties,
              new MantisFwStandardTools(fwProperties, platformTools),
              new MantisFwStandardSettingsGenerator(platformProperties,
                                                    fwProperties, 
                                                    new File(settingsRootPath, "groups.csv"), 
                                                    new File(settingsRootPath, "settings.csv"),
                                                    ajuster,
                                                    platformTools,
                                                    dataProvider));
    }
    
}
