package fr.m2m.hal.platform.portable.generic.fw.generic;

import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;

import java.io.File;

/**
 * Abstract implementation of a firmware with generic methods.
 *
 */
public abstract class FirmwareGenericSupport implements IFirmwareGenericSupport
{
	/**
	 * These file names are relative to the firmware sources root, as in the load call of the
	 * constructor.
	 */
	public static final String FW_PROPERTIES_FILENAME                = "fw.properties";

	public static final String FW_AUTO_GENERATED_PROPERTIES_FILENAME = "fw_auto_generated.properties";

	public static final String FW_SETTINGS_CSV_FILENAME              = "settings.csv";

	public static final String FW_SETTINGS_GROUP_CSV_FILENAME        = "groups.csv";

	/** The fw root {@link File} *. */
	private final File fwRoot;

	/** The settings generator */
	private final ISettingsGeneratorPortable settingsGenerator;

	/** The FW tools */
	private final IHALFirmwareTools fwTools;

	/** The properties */
	private final IHALFirmwareProperties fwProperties;

	/**
	 * Instantiates a new FirmwareGenericSupport with the specified firmware sources root File, tools and
	 * settings generator.
	 *
	 * @param fwRoot                      the firmware sources root
	 * @param fwProperties                the firmware properties
	 * @param fwTools                     the firmware tools
	 * @param settingsGenerator           the settings generator
	 */
	public FirmwareGenericSupport(File fwRoot, IHALFirmwareProperties fwProperties, IHALFirmwareTools fwTools,
			ISettingsGeneratorPortable settingsGenerator)
	{
		// Initialize attributes
		this.fwRoot = fwRoot;
		// The field must be assigned before load, because load is reached through it. Loading
		// happens here, at construction time, so the properties object is filled from
		// fw.properties and then fw_auto_generated.properties under fwRoot before any getter can
		// hand it out.
		this.fwProperties = fwProperties;
		this.fwProperties.load(new File(fwRoot, FW_PROPERTIES_FILENAME),
				new File(fwRoot, FW_AUTO_GENERATED_PROPERTIES_FILENAME));

		this.settingsGenerator = settingsGenerator;
		this.fwTools = fwTools;
	}

	/* (non-Javadoc)
	 *
	 * @see fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport#getFwRootFile() */
	@Override
	public File getFwRootFile()
	{
		return fwRoot;
	}

	/* (non-Javadoc)
	 *
	 * @see fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport#getSettingsGenerator() */
	@Override
	public ISettingsGeneratorPortable getSettingsGenerator()
	{
		return this.settingsGenerator;
	}

	/* (non-Javadoc)
	 *
	 * @see fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport#getFwTools() */
	@Override
	public IHALFirmwareTools getFwTools()
	{
		return fwTools;
	}

	@Override
	public IHALFirmwareProperties getProperties()
	{
		return fwProperties;
	}

}
