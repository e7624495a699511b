/*
 * Configures the generic TFM-with-multiplexer settings generator for the Salamander platform. The
 * public constructor creates a SalamanderFwTFMTools from the given properties and platform tools
 * and hands it to a private constructor. That constructor builds the acquisition-information
 * generator and a buffer writer sized by the platform's multiplexed reception channel maximum and
 * total channel maximum. Pulse voltage and pulse width initialization are overridden to delegate
 * to the PA-only helpers in SalamanderFwGenericSettingsGeneratorTools.
 */
package fr.m2m.hal.platform.portable.salamander.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GenericFwTFMWithMuxSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GenericFwTFMWithMuxSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.SalamanderFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.tools.SalamanderFwTFMTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

public class SalamanderFwTFMSettingsGenerator extends GenericFwTFMWithMuxSettingsGenerator<GenericFwTFMWithMuxSettingsBufferWriter> {
    
    public SalamanderFwTFMSettingsGenerator(final IGekkoFwTFMProperties _fwProperties,
                                    final File _groupSettingsFile,
                                    final File _groupDescriptionSettingsFile,
                                    final ISettingsAjuster _settingsAjuster,
                                    final IPlatformTools _platformTools,
                                    final IDataProvider _dataProvider,
                                    final IPlatformProperties _platformProperties,
                                    final boolean _computeBufferSubDataBySalvo) {
        // The tools object is created here rather than taken as an argument, so callers only
        // supply properties and platform tools; the private constructor lets this instance be
        // passed on to super.
        this(_fwProperties,
                _groupSettingsFile,
                _groupDescriptionSettingsFile,
                _settingsAjuster,
                _platformTools,
                new SalamanderFwTFMTools(_fwProperties, _platformTools),
                _dataProvider,
                _platformProperties,
                _computeBufferSubDataBySalvo);
    }
    
    private SalamanderFwTFMSettingsGenerator(final IGekkoFwTFMProperties _fwProperties,
                                    final File _groupSettingsFile,
                                    final File _groupDescriptionSettingsFile,
                                    final ISettingsAjuster _settingsAjuster,
                                    final IPlatformTools _platformTools,
                                    final IFwTFMTools _fwTFMTools,
                                    final IDataProvider _dataProvider,
                                    final IPlatformProperties _platformProperties,
                                    final boolean _computeBufferSubDataBySalvo) {
        // The buffer mapper is built from the group file and then the group description file;
        // _computeBufferSubDataBySalvo reaches only the acquisition-information generator.
        super(_platformProperties, _fwProperties, _settingsAjuster, _platformTools, _fwTFMTools, _dataProvider,
                new GekkoGenericFwTFMAcquisitionInformationGenerator(_platformProperties, _fwProperties, _platformTools, _computeBufferSubDataBySalvo),
                new GenericFwTFMWithMuxSettingsBufferWriter(createBufferMapperSupport(_groupSettingsFile, _groupDescriptionSettingsFile), _fwProperties,
                        _platformProperties.getCountOfMUXPAChannelReceptionMax(),
                        _platformProperties.getCountOfPAChannelMax(), _platformProperties));
    }

    /**
     * Replaces the inherited pulse voltage initialization with the PA-only variant, forwarding the
     * settings adjuster unchanged.
     */
    @Override
    public <T extends IChunkDigitizationPASetter> void initializePulseVoltage(final T _chunkDigitizationPASetter,
            final IFullSettingsDataGeneric _fullSettingsData,
            final ISettingsAjuster _settingsAjuster) {
        SalamanderFwGenericSettingsGeneratorTools.initializePulseVoltagePAOnly(_chunkDigitizationPASetter, _fullSettingsData, _settingsAjuster);
    }

    /**
     * Same substitution for pulse width, which takes no settings adjuster.
     */
    @Override
    public <T extends IChunkDigitizationPASetter> void initializePulseWidth(final T _chunkDigitizationPASetter,
            final IFullSettingsDataGeneric _fullSettingsData) {
        SalamanderFwGenericSettingsGeneratorTools.initializePulseWidthPAOnly(_chunkDigitizationPASetter, _fullSettingsData);
    }
    
}
