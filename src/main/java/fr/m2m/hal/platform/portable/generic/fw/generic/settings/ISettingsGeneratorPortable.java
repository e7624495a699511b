package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.ISettingsGenerator;

/**
 * Settings generator that can also reload its mapping and answer per-record bound queries.
 */
public interface ISettingsGeneratorPortable extends ISettingsGenerator
{

    
    /**
     * This method is used by the engine to propagate an adc temperature offset to the firmware in order to have a more accurate inter-die temperature
     * offset for the adc.
     * @param settingsId
     * @param settingsRevision
     */
    void updateSettings(short settingsId,short settingsRevision);
    
    /**
     * Use this method to change the maximum settings values.
     * This is can be useful to check how the behavior of the system will change if a physical limit of the system
     * changes (we can simulate a faulty DAC by lowering its maximum attained voltage)
     * It can also be used to increase the maximum value to get the properties for default tests
     */
    void updateSettingsMapping();
    
    boolean settingExists(String recordName);
    
	/**
	 * Bounds are returned as double whatever the record's stored type.
	 */
	double getSettingMaxValue(String recordName);
	
	double getSettingMinValue(String recordName);

	@Override
	IAcquisitionInformationEx getAcquisitionInformation();
}
