package fr.m2m.hal.platform.portable.generic.fw;

import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;

import java.io.File;

/**
 * Access point to one generic firmware: its root file, settings generator, properties and tools.
 */
public interface IFirmwareGenericSupport {

	/**
	 * Get the FW root file
	 */
	File getFwRootFile();
	
	/**
	 * Get the settings generator.
	 */
	ISettingsGeneratorPortable getSettingsGenerator();

	/**
	 * Get FW properties
	 */
	IHALFirmwareProperties getProperties();
	
	/**
	 * Get FW tools
	 */
	IHALFirmwareTools getFwTools();
	
}
