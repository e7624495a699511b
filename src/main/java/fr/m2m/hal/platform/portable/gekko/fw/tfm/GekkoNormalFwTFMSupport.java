package fr.m2m.hal.platform.portable.gekko.fw.tfm;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.properties.GekkoFwTFMProperties;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.settings.GekkoNormalFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.tools.GekkoFwTFMTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.GekkoGenericFwTFMPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 *  GekkoNormalFwTFMSupport Class
 */
public class GekkoNormalFwTFMSupport extends FirmwareGenericSupport {

    /**
    * Create the PlatformTools specific to this release
    * 
    * @param emulationMode a boolean
    * @param pIPlatformParameters a {@link fr.m2m.hal.platform.IPlatformProperties} object
    * @return A new {@link fr.m2m.hal.platform.IPlatformTools} instance
    */
    public static IPlatformTools createPlatformTools(boolean emulationMode, IPlatformProperties pIPlatformParameters) {
        // The three channel maximums are passed in the order total, reception, emission. That
        // order must match the platform tools constructor's parameters, since all three share one
        // type and a swap would still compile.
        return new GekkoGenericFwTFMPlatformTools(emulationMode,
                pIPlatformParameters.getCountOfPAChannelMax(),
                pIPlatformParameters.getCountOfPAChannelReceptionMax(),
                pIPlatformParameters.getCountOfPAChannelEmissionMax());
    }

    /**
    * Create the Firmware properties specific to this release
    * 
    * @param pFolderPath a {@link java.io.File} object
    * @return A new {@link fr.m2m.hal.fw.properties.IHALFirmwareProperties} object
    */
    public static IHALFirmwareProperties createFwProperties(File pFolderPath) {
        // The constructors below do not call this method. They create their own
        // GekkoFwTFMProperties without calling load.
        GekkoFwTFMProperties fwProperties = new GekkoFwTFMProperties();
        // Both files are resolved inside pFolderPath, the same folder that supplies groups.csv and
        // settings.csv to the settings generator.
        fwProperties.load(new File(pFolderPath, "fw.properties"), new File(pFolderPath, "fw_auto_generated.properties"));
        return fwProperties;
    }

    /**
    * Constructor
    * 
    * @param pFolderPath a {@link java.io.File} object
    * @param pISettingsAjuster a {@link fr.m2m.hal.platform.portable.generic.ISettingsAjuster} object
    * @param pIDataProvider a {@link fr.m2m.hal.platform.portable.lowlevel.IDataProvider} object
    * @param pIPlatformParameters a {@link fr.m2m.hal.platform.IPlatformProperties} object
    * @param emulationMode a boolean
    */
    public GekkoNormalFwTFMSupport(File pFolderPath, ISettingsAjuster pISettingsAjuster, IDataProvider pIDataProvider, IPlatformProperties pIPlatformParameters, boolean emulationMode) {
        // Debug setters are always off for this entry point; the six-argument constructor takes
        // them as a parameter. Properties and platform tools are created once here so the private
        // constructors can hand the same instances to the tools and the settings generator.
        this(
                pFolderPath,
                pISettingsAjuster,
                pIDataProvider,
                pIPlatformParameters,
                new GekkoFwTFMProperties(),
                createPlatformTools(emulationMode, pIPlatformParameters),
                false
        );
    }

    /**
    * Constructor
    * 
    * @param pFolderPath a {@link java.io.File} object
    * @param pISettingsAjuster a {@link fr.m2m.hal.platform.portable.generic.ISettingsAjuster} object
    * @param pIDataProvider a {@link fr.m2m.hal.platform.portable.lowlevel.IDataProvider} object
    * @param pIPlatformParameters a {@link fr.m2m.hal.platform.IPlatformProperties} object
    * @param emulationMode a boolean
    * @param pUseDebugSetters a boolean
    */
    public GekkoNormalFwTFMSupport(File pFolderPath, ISettingsAjuster pISettingsAjuster, IDataProvider pIDataProvider, IPlatformProperties pIPlatformParameters, boolean emulationMode, boolean pUseDebugSetters) {
        // Same as the constructor above, except pUseDebugSetters is forwarded instead of false.
        this(
                pFolderPath,
                pISettingsAjuster,
                pIDataProvider,
                pIPlatformParameters,
                new GekkoFwTFMProperties(),
                createPlatformTools(emulationMode, pIPlatformParameters),
                pUseDebugSetters
        );
    }

    /**
    * Constructor
    * 
    * @param pFolderPath a {@link java.io.File} object
    * @param pISettingsAjuster a {@link fr.m2m.hal.platform.portable.generic.ISettingsAjuster} object
    * @param pIDataProvider a {@link fr.m2m.hal.platform.portable.lowlevel.IDataProvider} object
    * @param pIPlatformParameters a {@link fr.m2m.hal.platform.IPlatformProperties} object
    * @param pIGekkoFwTFMProperties a {@link fr.m2m.hal.fw.properties.IGekkoFwTFMProperties} object
    * @param pIPlatformTools a {@link fr.m2m.hal.platform.IPlatformTools} object
    * @param pUseDebugSetters a boolean
    */
    private GekkoNormalFwTFMSupport(File pFolderPath, ISettingsAjuster pISettingsAjuster, IDataProvider pIDataProvider, IPlatformProperties pIPlatformParameters, IGekkoFwTFMProperties pIGekkoFwTFMProperties, IPlatformTools pIPlatformTools, boolean pUseDebugSetters) {
        // The TFM tools are built from the same properties and platform tools objects that are
        // passed on below, so the tools and the settings generator share them.
        this(
                pFolderPath,
                pISettingsAjuster,
                pIDataProvider,
                pIPlatformParameters,
                pIGekkoFwTFMProperties,
                pIPlatformTools,
                new GekkoFwTFMTools(
                        pIGekkoFwTFMProperties,
                        pIPlatformTools),
                pUseDebugSetters
        );
    }

    /**
    * Constructor
    * 
    * @param pFolderPath a {@link java.io.File} object
    * @param pISettingsAjuster a {@link fr.m2m.hal.platform.portable.generic.ISettingsAjuster} object
    * @param pIDataProvider a {@link fr.m2m.hal.platform.portable.lowlevel.IDataProvider} object
    * @param pIPlatformParameters a {@link fr.m2m.hal.platform.IPlatformProperties} object
    * @param pIGekkoFwTFMProperties a {@link fr.m2m.hal.fw.properties.IGekkoFwTFMProperties} object
    * @param pIPlatformTools a {@link fr.m2m.hal.platform.IPlatformTools} object
    * @param pIFwTFMTools a {@link fr.m2m.hal.fw.tools.tfm.IFwTFMTools} object
    * @param pUseDebugSetters a boolean
    */
    private GekkoNormalFwTFMSupport(File pFolderPath, ISettingsAjuster pISettingsAjuster, IDataProvider pIDataProvider, IPlatformProperties pIPlatformParameters, IGekkoFwTFMProperties pIGekkoFwTFMProperties, IPlatformTools pIPlatformTools, IFwTFMTools pIFwTFMTools, boolean pUseDebugSetters) {
        // The same pIFwTFMTools and pIGekkoFwTFMProperties instances go both to the superclass and
        // to the settings generator. The two CSV files must sit directly in pFolderPath.
        super(
                pFolderPath,
                pIGekkoFwTFMProperties,
                pIFwTFMTools,
                new GekkoNormalFwTFMSettingsGenerator(
                        pIPlatformParameters,
                        pIGekkoFwTFMProperties,
                        new File(pFolderPath, "groups.csv"),
                        new File(pFolderPath, "settings.csv"),
                        pISettingsAjuster,
                        pIPlatformTools,
                        pIFwTFMTools,
                        pIDataProvider,
                        pUseDebugSetters
                )
        );
    }
}
