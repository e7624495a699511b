/*
 * Assembles firmware support for TFM mode from a settings folder. The static factories build
 * platform tools from the platform's phased-array channel limits and load firmware properties. The
 * constructors wire one properties object and one platform tools object into both the Mantis TFM
 * tools and the settings generator, which reads groups.csv and settings.csv from the same folder.
 */
package fr.m2m.hal.platform.portable.mantis.fw.tfm;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.GekkoGenericFwTFMPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.properties.MantisFwTFMProperties;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.settings.MantisFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.tools.MantisFwTFMTools;

import java.io.File;

public class MantisFwTFMSupport extends FirmwareGenericSupport {
	
	public static IPlatformTools createPlatformTools(final boolean emulationMode,
			final IPlatformProperties platformProperties) {
		return new GekkoGenericFwTFMPlatformTools(emulationMode, platformProperties.getCountOfPAChannelMax(), platformProperties.getCountOfPAChannelReceptionMax(), platformProperties.getCountOfPAChannelEmissionMax());
	}
	
	/**
	 * Passes fw.properties and fw_auto_generated.properties from the given folder to the
	 * properties loader and returns the loaded object.
	 */
	public static IHALFirmwareProperties createFwProperties(final File settingsFolder) {
		final MantisFwTFMProperties fwProperties = new MantisFwTFMProperties();
		fwProperties.load(new File(settingsFolder ,"fw.properties"), new File(settingsFolder ,"fw_auto_generated.properties"));
		
		return fwProperties;
	}
	
	public MantisFwTFMSupport(final File settingsFolder, final ISettingsAjuster settingsAjuster, final IDataProvider dataProvider, final IPlatformProperties platformProperties, final boolean emulationMode) {
		// Builds the platform tools from the emulation flag and channel limits, then delegates
		// with a newly constructed MantisFwTFMProperties.
		this(settingsFolder, settingsAjuster, dataProvider, platformProperties, new MantisFwTFMProperties(), createPlatformTools(emulationMode, platformProperties));
	}
	
	/**
	 * Taking the properties and platform tools as parameters lets the same two instances go to
	 * both the tools and the generator, which a single super call could not do with locals.
	 */
	private MantisFwTFMSupport(final File settingsFolder, final ISettingsAjuster settingsAjuster, final IDataProvider dataProvider, 
			final IPlatformProperties platformProperties, final IGekkoFwTFMProperties fwProperties, final IPlatformTools platTools) {
		super(settingsFolder,
				fwProperties,
				new MantisFwTFMTools(fwProperties, platTools),
				new MantisFwTFMSettingsGenerator(fwProperties, new File(settingsFolder, "groups.csv"), new File(settingsFolder, "settings.csv"), settingsAjuster, platTools, dataProvider, platformProperties));
	}
}
