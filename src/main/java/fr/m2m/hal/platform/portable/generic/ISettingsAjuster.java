package fr.m2m.hal.platform.portable.generic;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;

/**
 * provides linearization computation according a specific platform
 *
 */
public interface ISettingsAjuster {
    
    /**
     * compute Conv's linearization settings
     * 
     * @param channelId selected channel
     * @param dB channel's gain in dB
     * @return corrected gain
     */
    double linearizeConvAnalogicGain(int channelId, double dB);
    
    /**
     * compute emission linearization settings
     * 
     * @param channelId selected channel
     * @param dB gain in dB
     * @return corrected gain
     */
    double linearizePaHT(int channelId, double dB);
    
    /**
     * compute Conv's linearization settings
     * 
     * @param channelId selected channel
     * @param dB gain in dB
     * @return corrected gain
     */
    double linearizeConvHT(int channelId, double dB);
    
    
    /**
     * EMISSION Settings calibration update according fw linearization setting
     * 
     * @param setter PA linearisation calibration value setter
     */
    void configureLinearizationPASettings(IChunkCalibrationPASetter setter);
    
    /**
     * RECEPTION Settings calibration update according fw linearization setting
     * 
     * @param setter Conv linearisation calibration value setter
     */
    void configureLinearizationConvSettings(IChunkCalibrationConvSetter setter);
}
