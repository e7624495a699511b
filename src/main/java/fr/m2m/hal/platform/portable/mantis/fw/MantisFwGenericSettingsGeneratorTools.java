/*
 * Static helpers that fill the firmware pulse voltage and pulse width parameters from settings
 * data. Both pulse-voltage entry points lead into one private method. That method scans every
 * salvo and requires one shared pulse tension for phased-array transducers and one for
 * conventional ones. It linearizes those tensions through the adjuster and writes the rounded
 * results to the PA setter and, if one is given, the conventional setter. Pulse width is passed
 * unchanged to the Gekko normal tools.
 */
package fr.m2m.hal.platform.portable.mantis.fw;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.portable.gekko.fw.GekkoNormalFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

/**
 * Mantis specific settings generator tools!
 */
public class MantisFwGenericSettingsGeneratorTools
{


    private MantisFwGenericSettingsGeneratorTools()
    {

    }
    
    /**
     * One setter object serves both PA and conventional parameters, so both voltages get written
     * when both kinds of salvo are present.
     */
    public static <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(T setter,
                                                                                                                   IFullSettingsDataGeneric data,
                                                                                                                   ISettingsAjuster ajuster)
    {
        initializePulseVoltage(data, setter, setter, ajuster);
    }
    
    /**
     * Passing null as the conventional setter skips writing the conventional voltage. Conventional
     * salvos are still scanned, though, and mismatched conventional tensions still throw.
     */
    public static <T extends IChunkDigitizationPASetter> void initializePulseVoltagePAOnly(T setter,
                                                                                                                   IFullSettingsDataGeneric data,
                                                                                                                   ISettingsAjuster ajuster)
    {
        initializePulseVoltage(data, setter, null, ajuster);
    }

    private static void initializePulseVoltage(IFullSettingsDataGeneric data,
                                               IChunkDigitizationPASetter paSetter, 
                                               IChunkDigitizationConvSetter convSetter, 
                                               ISettingsAjuster ajuster)
    {
        // -1 means no transducer of that kind has been seen yet. A transducer whose tension is
        // exactly -1 is therefore treated the same as having none.
        double pa_pulse_tension = -1d;
        double conv_pulse_tension = -1d;

        // With no salvo list, both tensions stay -1 and nothing is written.
        if (data.getSalvoes() != null) {
            for (ISalvoBase s : data.getSalvoes()) {
                ITransducerEmission te = s.getTransducerEmission();
                if (te.isPhasedArray()) {
                    // The first salvo of each kind sets the reference tension. Later ones must
                    // match it under Double.compare, so 0.0 and -0.0 count as different while two
                    // NaN values count as equal.
                    if (pa_pulse_tension == -1d) {
                        pa_pulse_tension = te.getPulseTension();
                    }
                    else if (Double.compare(pa_pulse_tension, te.getPulseTension()) != 0) {
                        throw new HALSettingsGeneratorDataInvalidException("PA Transducers can not have different pulse tension");
                    }
                }
                else {
                    if (conv_pulse_tension == -1d) {
                        conv_pulse_tension = te.getPulseTension();
                    }
                    else if (Double.compare(conv_pulse_tension, te.getPulseTension()) != 0) {
                        throw new HALSettingsGeneratorDataInvalidException("All UT Transducers must have the same pulse tension");
                    }
                }
            }
        }

        // The same PA tension is linearized separately for adjuster indices 0 and 1, which can
        // give two different values. For example, results of 1.4 and 2.6 round to 1 and 3.
        if (pa_pulse_tension != -1d) {
            double paHt1 = ajuster.linearizePaHT(0, pa_pulse_tension);
            double paHt2 = ajuster.linearizePaHT(1, pa_pulse_tension);

            paSetter.set_staticParam_hv_pulse_voltage_pa(0, (int) Math.round(paHt1));
            paSetter.set_staticParam_hv_pulse_voltage_pa(1, (int) Math.round(paHt2));
        }

        // Only conventional index 0 is written, and only when a conventional tension was found and
        // a conventional setter exists.
        if (conv_pulse_tension != -1 && convSetter != null) {
            convSetter.set_staticParam_hv_pulse_voltage_conv(0, (int) Math.round(ajuster.linearizeConvHT(0, conv_pulse_tension)));
        }
    }
    
    public static <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseWidth(T setter,
                                                                                                                 IFullSettingsDataGeneric data)
    {
        GekkoNormalFwGenericSettingsGeneratorTools.initializePulseWidth(setter, data);
    }
    
    public static <T extends IChunkDigitizationPASetter> void initializePulseWidthPAOnly(T setter,
                                                                                        IFullSettingsDataGeneric data)
    {
        GekkoNormalFwGenericSettingsGeneratorTools.initializePulseWidthPAOnly(setter, data);
    }

}
