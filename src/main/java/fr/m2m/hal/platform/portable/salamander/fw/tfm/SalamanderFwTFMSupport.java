/*
 * Wires together TFM firmware support for the Salamander platform: a properties object, a
 * SalamanderFwTFMTools and a settings generator, all handed to FirmwareGenericSupport along with
 * the firmware directory. The settings generator reads groups.csv and settings.csv from that
 * directory. The two shorter constructors build a new properties instance and platform tools from
 * the platform channel limits, then delegate to the full constructor. createFwProperties is a
 * separate static path that also loads the properties files.
 */
package fr.m2m.hal.platform.portable.salamander.fw.tfm;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.GekkoGenericFwTFMPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.properties.SalamanderFwTFMProperties;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.settings.SalamanderFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.tools.SalamanderFwTFMTools;

import java.io.File;

public class SalamanderFwTFMSupport extends FirmwareGenericSupport {
    
    /**
     * Builds the generic TFM platform tools from the platform's maximum channel counts, passed as
     * total, reception and emission in that order.
     */
    public static IPlatformTools createPlatformTools(boolean emulationMode, final IPlatformProperties _properties){

        return new GekkoGenericFwTFMPlatformTools(emulationMode, 
                _properties.getCountOfPAChannelMax(), 
                _properties.getCountOfPAChannelReceptionMax(), 
                _properties.getCountOfPAChannelEmissionMax());
    }

    public static IHALFirmwareProperties createFwProperties(final File _fwDirectory) {
        final SalamanderFwTFMProperties fwProperties = new SalamanderFwTFMProperties();
        
        // The two files are passed in this order, fw.properties then fw_auto_generated.properties,
        // both resolved inside the given directory.
        fwProperties.load(
			new File(_fwDirectory, "fw.properties"),
			new File(_fwDirectory, "fw_auto_generated.properties")
		);
        
        return fwProperties;
    }

    public SalamanderFwTFMSupport(final File _fwDirectory,
    						final ISettingsAjuster _settingsAjuster, 
                            final IDataProvider _dataProvider,
                            final IPlatformProperties _platformProperties,
                            boolean emulationMode) {
        // Delegates with computeBufferSubDataBySalvo set to false.
        this(_fwDirectory, _settingsAjuster, _dataProvider, _platformProperties, new SalamanderFwTFMProperties(),
                createPlatformTools(emulationMode,_platformProperties), false);
    }
    
    public SalamanderFwTFMSupport(final File _fwDirectory,
			final ISettingsAjuster _settingsAjuster, 
            final IDataProvider _dataProvider,
            final IPlatformProperties _platformProperties,
            boolean emulationMode, 
            final boolean _computeBufferSubDataBySalvo) {
        this(_fwDirectory, _settingsAjuster, _dataProvider, _platformProperties, new SalamanderFwTFMProperties(),
                createPlatformTools(emulationMode,_platformProperties), _computeBufferSubDataBySalvo);
    }

    public SalamanderFwTFMSupport(final File _fwDirectory,
            final ISettingsAjuster _settingsAjuster, 
            final IDataProvider _dataProvider,
            final IPlatformProperties _platformProperties,
            final IGekkoFwTFMProperties _fwProperties,
            final IPlatformTools _platformTools,
        	final boolean _computeBufferSubDataBySalvo) {
        // The same properties and platform tools instances go both to SalamanderFwTFMTools and to
        // the settings generator, so both see one configuration. The settings generator also
        // builds its own SalamanderFwTFMTools, separate from the one passed to the superclass
        // here.
        super(
        		_fwDirectory, _fwProperties,
                new SalamanderFwTFMTools(_fwProperties, _platformTools), 
                new SalamanderFwTFMSettingsGenerator(_fwProperties,
                		new File(_fwDirectory, "groups.csv"),
                		new File(_fwDirectory, "settings.csv"), 
                        _settingsAjuster, _platformTools, _dataProvider, _platformProperties, _computeBufferSubDataBySalvo));
    }
    
    
    
}
