/*
 * Salamander standard settings generator on top of the generic Gekko generator, using the
 * Salamander buffer writer as its setter. Pulse voltage and width are delegated to shared
 * Salamander helpers. configure() sizes and clears the writer's mux-constraint state for the
 * current timeslot count before the base writes any channel. Once the base is done, it sets the
 * always-RX override on every group.
 */
package fr.m2m.hal.platform.portable.salamander.fw.standard.settings;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.SalamanderFwGenericSettingsGeneratorTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.tools.SettingsGeneratorDataTools;

import java.io.File;

public class SalamanderFwStandardSettingsGenerator extends GekkoGenericFwStandardSettingsGenerator<SalamanderFwStandardSettingsBufferWriter> {
	
	public SalamanderFwStandardSettingsGenerator(IPlatformProperties platformProperties, IGekkoGenericFwStandardProperties properties, File groupsCSV, File settingsCSV, ISettingsAjuster settingsAjuster, IPlatformTools platformTools, IDataProvider dataProvider) {
		// The buffer writer is mapped from the groups and settings CSV files, and the acquisition
		// information generator is the generic one.
		super(platformProperties, properties, settingsAjuster, platformTools, dataProvider, new GekkoGenericFwStandardAcquisitionInformationGenerator(platformProperties, properties, platformTools), new SalamanderFwStandardSettingsBufferWriter(platformProperties, createBufferMapperSupport(groupsCSV, settingsCSV)));
	}
	
	@Override
	public <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(T setter, IFullSettingsDataGeneric settingsData, ISettingsAjuster settingsAjuster) {
		SalamanderFwGenericSettingsGeneratorTools.initializePulseVoltage(setter, settingsData, settingsAjuster);
	}
	
	@Override
	public <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseWidth(T setter, IFullSettingsDataGeneric settingsData) {
		SalamanderFwGenericSettingsGeneratorTools.initializePulseWidth(setter, settingsData);
	}
	
	@Override
	public void configure(IFullSettingsData settingsData) {
		// The cast throws ClassCastException if the data is not the generic full-settings type.
		final IFullSettingsDataGeneric settingsDataGeneric = (IFullSettingsDataGeneric)settingsData;
		final int	groupCount = SettingsGeneratorDataTools.totalTimeslotCount(settingsDataGeneric);
		
		// This must come before super.configure, whose channel writes rely on the writer's arrays.
		// It also discards constraint state left by an earlier configuration.
		getSetter().resetMuxConstraint(groupCount);
		
		super.configure(settingsDataGeneric);
		
		// Every group gets the same always-RX flag, taken from the settings data.
		for(int	groupIdx = 0 ; groupIdx < groupCount ; groupIdx++) {
			getSetter().set_dynamicParam_pg_rx_override(groupIdx, settingsDataGeneric.isAlwaysRxModeEnabled());
		}
	}
}
