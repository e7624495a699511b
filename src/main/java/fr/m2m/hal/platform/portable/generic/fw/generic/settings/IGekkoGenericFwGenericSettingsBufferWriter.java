/*
 * Combines the chunk setter interfaces into a single writer that the generic settings generator
 * drives. The chunk setters fill fields of a settings buffer, getBuff exposes that buffer and
 * writeBuffer saves it as binary. Each export method writes a text form in full or lite variant.
 * Range and existence queries look settings up by record name.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkBlockSelectSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCoderSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDACSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFMCSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameIdSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameSizeSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGainSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkSalvoInfoSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTriggerSetter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public interface IGekkoGenericFwGenericSettingsBufferWriter extends
		IChunkFrameIdSetter, IChunkFrameSizeSetter, IChunkTriggerSetter,
		IChunkTransducerCalibrationPASetter,IChunkDigitizationPASetter, IChunkSalvoInfoSetter,
		IChunkDACSetter, IChunkGainSetter, IChunkBlockSelectSetter,IChunkCoderSetter, IChunkCalibrationPASetter
		,IChunkFMCSetter
{

	void updateSettingsMapping();

	void initializeWithDefaultValues(int timeslotCount);

	/**
	 * The generator calls this with false, then true, for HAL_settings.txt and
	 * HAL_settings_lite.txt.
	 */
	void exportSettings(File exportedFile, boolean lite)throws IOException;

	/**
	 * Called the same way for HAL_settings_old.txt and HAL_settings_oldLite.txt.
	 */
	void exportSettingsOld(File exportedFile, boolean lite)throws IOException;

	/**
	 * The generator passes a newly created empty file.
	 */
	void writeBuffer(File outputFile) throws IOException;

	ByteBuffer getBuff();

	double getSettingMaxValue(String recordName);

	double getSettingMinValue(String recordName);

	boolean settingExists(String recordName);

}
