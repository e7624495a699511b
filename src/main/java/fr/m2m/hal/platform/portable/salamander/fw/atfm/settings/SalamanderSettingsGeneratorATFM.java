/*
 * Generates ATFM settings on top of the Gekko generic generator. It uses the Salamander buffer
 * writer, whose mapper support is built from the groups and settings CSV files. Pulse voltage
 * comes from the single ATFM transducer emission, with no linearization. configure sizes the
 * writer's mux-constraint masks before the parent configuration runs.
 */
package fr.m2m.hal.platform.portable.salamander.fw.atfm.settings;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.SalamanderFwGenericSettingsGeneratorTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

import java.io.File;

public class SalamanderSettingsGeneratorATFM extends GekkoGenericFwATFMSettingsGenerator<SalamanderFwATFMSettingsBufferWriter> {

	public SalamanderSettingsGeneratorATFM(IPlatformProperties platformProperties, IGenericFwATFMProperties fwProperties,
			ISettingsAjuster settingsAjuster, File groupsCsvFile, File settingsCsvFile, IPlatformTools platformTools, IDataProvider dataProvider) {
		super(platformProperties, fwProperties, settingsAjuster, platformTools, dataProvider,
				new SalamanderFwATFMSettingsBufferWriter(platformProperties, createBufferMapperSupport(groupsCsvFile, settingsCsvFile)));
	}

	@Override
	public <T extends IChunkDigitizationPASetter> void initializePulseVoltage(T settingsWriter, IFullSettingsDataATFM settingsATFM) {
		// Writes half the emission pulse tension, rounded, to PA channels 0 and 1. The
		// settingsAjuster given to the constructor plays no part in this step.
		SalamanderFwGenericSettingsGeneratorTools.initializePulseVoltagePAOnly(settingsWriter, settingsATFM);
	}

	@Override
	public void configure(IFullSettingsData settingsData) {
		// The cast throws ClassCastException if the settings are not ATFM settings.
		IFullSettingsDataATFM settingsATFM = (IFullSettingsDataATFM)settingsData;
		int groupSize = settingsATFM.getTransducerEmission().getActiveChannels().size();
		// This allocates fresh, zeroed masks before super.configure, so bits from an earlier
		// configuration do not carry over. The array length is the count of active emission
		// channels, so group indices written later must stay below that count.
		getSetter().resetMuxConstraint(groupSize);
		super.configure(settingsATFM);
	}

}
