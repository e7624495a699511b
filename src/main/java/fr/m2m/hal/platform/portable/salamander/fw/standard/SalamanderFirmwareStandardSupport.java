/*
 * Builds the standard firmware support for the Salamander platform from a settings directory. The
 * public constructor first loads the firmware properties and creates the platform tools. It then
 * hands both to a private constructor, so a single instance of each is shared by the firmware
 * tools and the settings generator. The settings generator also reads the group and settings CSV
 * files from the same directory. Everything is then passed to the generic firmware support base
 * class.
 */
package fr.m2m.hal.platform.portable.salamander.fw.standard;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.GekkoGenericFwStandardPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.standard.properties.SalamanderFwStandardProperties;
import fr.m2m.hal.platform.portable.salamander.fw.standard.settings.SalamanderFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.salamander.fw.standard.tools.SalamanderFwStandardTools;

import java.io.File;

public class SalamanderFirmwareStandardSupport extends FirmwareGenericSupport {
	
	/**
	 * Sizes the platform tools from the platform's maximum PA channel counts (total, reception and
	 * emission), plus the emulation flag.
	 */
	static public IPlatformTools createPlatformTools(boolean emulationMode, IPlatformProperties platformProperties) {
		return new GekkoGenericFwStandardPlatformTools(emulationMode, platformProperties.getCountOfPAChannelMax(), platformProperties.getCountOfPAChannelReceptionMax(), platformProperties.getCountOfPAChannelEmissionMax());
	}
	
	static public IGekkoGenericFwStandardProperties createFwProperties(File settingsDirectory) {
		final SalamanderFwStandardProperties properties = new SalamanderFwStandardProperties();
		properties.load(new File(settingsDirectory, "fw.properties"), new File(settingsDirectory, "fw_auto_generated.properties"));
		return properties;
	}
	
	public SalamanderFirmwareStandardSupport(File settingsDirectory, ISettingsAjuster settingsAjuster, IDataProvider dataProvider, IPlatformProperties platformProperties, boolean emulationMode) {
		// Java requires this(...) to be the first statement, so the properties and tools are built
		// as arguments rather than as locals.
		this(settingsDirectory, settingsAjuster, dataProvider, platformProperties, createFwProperties(settingsDirectory), createPlatformTools(emulationMode, platformProperties));
	}
	
	private SalamanderFirmwareStandardSupport(File settingsDirectory, ISettingsAjuster settingsAjuster, IDataProvider dataProvider, IPlatformProperties platformProperties, IGekkoGenericFwStandardProperties properties, IPlatformTools platformTools) {
		// The same properties and platformTools instances go to both the tools and the settings
		// generator, so the two see one configuration.
		super(settingsDirectory, properties, new SalamanderFwStandardTools(properties, platformTools), new SalamanderFwStandardSettingsGenerator(platformProperties, properties, new File(settingsDirectory, "groups.csv"), new File(settingsDirectory, "settings.csv"), settingsAjuster, platformTools, dataProvider));
	}
}
