package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IGekkoGenericFwGenericSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGainTFMSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateGeneralSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateSignalSetter;

/**
 * Used by TFM settings generator!
 * All set methodes will be used to fill TFM board.
 */
public interface IGenericFwTFMSettingsBufferWriter extends IGekkoGenericFwGenericSettingsBufferWriter, IChunkGainTFMSetter, IChunkTFMSetter, IChunkGateGeneralSetter, IChunkGateSignalSetter {
}
