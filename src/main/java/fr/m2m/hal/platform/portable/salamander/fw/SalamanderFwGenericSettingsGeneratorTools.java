/*
 * Derives the HV pulse voltages from the settings' transducer emissions and writes them through
 * chunk setters for PA channels 0 and 1 and conv channel 0. Pulse width is delegated to the Gekko
 * tools. The generic overloads share one private method. It scans every salvo, requires all PA
 * salvoes to share one pulse tension and all conventional salvoes to share another, halves the PA
 * tension, linearizes each value through the settings ajuster, and rounds to int. The ATFM
 * overload halves the tension without any linearization.
 */
package fr.m2m.hal.platform.portable.salamander.fw;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.portable.gekko.fw.GekkoNormalFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

public class SalamanderFwGenericSettingsGeneratorTools {

    /**
     * Prevents instantiation, since every member is static.
     */
    private SalamanderFwGenericSettingsGeneratorTools() {
    }

    public static <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(T setter,
            IFullSettingsDataGeneric settings, ISettingsAjuster settingsAjuster) {
        // The same object serves as both the PA setter and the conv setter, so both voltages are
        // written when the matching salvoes exist.
        initializePulseVoltage(settings, setter, setter, settingsAjuster);
    }

    public static <T extends IChunkDigitizationPASetter> void initializePulseVoltagePAOnly(T setter,
            IFullSettingsDataGeneric settings, ISettingsAjuster settingsAjuster) {
        // A null conv setter makes the private method skip writing the conv voltage. Conventional
        // salvoes are still checked for a consistent pulse tension, so mismatched tensions still
        // throw.
        SalamanderFwGenericSettingsGeneratorTools.<T>initializePulseVoltage(settings, setter, null, settingsAjuster);
    }

    /**
     * Version without ajuster for ATFM-only implementation
     */
    public static <T extends IChunkDigitizationPASetter> void initializePulseVoltagePAOnly(T setter, IFullSettingsDataATFM settingsATFM) {
        double paTensionV = settingsATFM.getTransducerEmission().getPulseTension();
        // Each PA channel gets half the pulse tension, rounded. For example, 100.5 V gives
        // Math.round(50.25) = 50 on both channels. No ajuster is involved here.
        setter.set_staticParam_hv_pulse_voltage_pa(0, (int)Math.round(paTensionV / 2));
        setter.set_staticParam_hv_pulse_voltage_pa(1, (int)Math.round(paTensionV / 2));
    }

    private static <T extends IChunkDigitizationPASetter> void initializePulseVoltage(IFullSettingsDataGeneric settings,
            T paSetter, IChunkDigitizationConvSetter convSetter, ISettingsAjuster settingsAjuster) {
        // The value -1 means no salvo of that kind has been seen yet. The first matching salvo
        // sets the reference, and later ones are compared against it.
        double paTensionV = -1;
        double convTensionV = -1;
        // With a null salvo list both values stay at -1, so no setter is called at all.
        if (settings.getSalvoes() != null) {
            for (ISalvoBase salvo: settings.getSalvoes()) {
                ITransducerEmission te = salvo.getTransducerEmission();
                if (te.isPhasedArray()) {
                    if (paTensionV == -1) {
                        paTensionV = te.getPulseTension();
                    } else {
                        // This compares for exact equality. For example, 100.0 against 100.0000001
                        // counts as different and throws.
                        if (Double.compare(paTensionV, te.getPulseTension()) != 0) {
                            throw new HALSettingsGeneratorDataInvalidException("PA Transducers can not have different pulse tension");
                        }
                    }
                } else {
                    if (convTensionV == -1) {
                        convTensionV = te.getPulseTension();
                    } else {
                        if (Double.compare(convTensionV, te.getPulseTension()) != 0) {
                            throw new HALSettingsGeneratorDataInvalidException("All UT Transducers must have the same pulse tension");
                        }
                    }
                }
            }
        }
        if (paTensionV != -1) {
            // For example, a reference of 120 V becomes 60 V. That value is linearized separately
            // for channels 0 and 1, and each result is rounded on its own, so the two channels can
            // end up with different values.
            double halfRefPaTensionV = paTensionV / 2.0;
            double linearizePaTensionVCh0 = settingsAjuster.linearizePaHT(0, halfRefPaTensionV);
            double linearizePaTensionVCh1 = settingsAjuster.linearizePaHT(1, halfRefPaTensionV);
            paSetter.set_staticParam_hv_pulse_voltage_pa(0, (int)Math.round(linearizePaTensionVCh0));
            paSetter.set_staticParam_hv_pulse_voltage_pa(1, (int)Math.round(linearizePaTensionVCh1));
        }
        if (convTensionV != -1 && convSetter != null) {
            // Only conv channel 0 is written, and both the linearization and the setter use index
            // 0.
            int convIdx = 0;
            convSetter.set_staticParam_hv_pulse_voltage_conv(0, (int)Math.round(settingsAjuster.linearizeConvHT(convIdx, convTensionV)));
        }
    }

    public static <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseWidth(T setter,
            IFullSettingsDataGeneric settings) {
        GekkoNormalFwGenericSettingsGeneratorTools.initializePulseWidth(setter, settings);
    }

    public static <T extends IChunkDigitizationPASetter> void initializePulseWidthPAOnly(T setter, IFullSettingsDataGeneric settings) {
        GekkoNormalFwGenericSettingsGeneratorTools.initializePulseWidthPAOnly(setter, settings);
    }
}
