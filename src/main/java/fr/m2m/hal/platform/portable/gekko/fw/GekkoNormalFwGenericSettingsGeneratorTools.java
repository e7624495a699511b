package fr.m2m.hal.platform.portable.gekko.fw;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

/**
 * 
 * <p> Class for the functions common to the Gekko normal firmware settings generators </p>
 */
public class GekkoNormalFwGenericSettingsGeneratorTools
{
    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Private constructor to enforce static class
     */
    private GekkoNormalFwGenericSettingsGeneratorTools()
    {
        // do nothing
    }

    ///////////////////////////////////////////////////////////////////////////
    // Functions
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Initialize pulse voltage.
     *
     * @param <T> Setter implementing IChunkDigitizationPASetter and IChunkDigitizationConvSetter
     * @param setter Setter
     * @param settings Full settings
     * @param ajuster Converts nominal voltages to converter levels
     */
    public static <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(
        T setter,
        IFullSettingsDataGeneric settings,
        ISettingsAjuster ajuster)
    {
        // The same object is passed as both the PA setter and the conversion setter, so the PA
        // groups and the UT converter are both written.
        initializePulseVoltage(
            settings,
            setter,
            setter,
            ajuster);
    }

    /**
     * Initialize pulse voltage for PA only
     *
     * @param <T> Setter implementing IChunkDigitizationPASetter
     * @param setter Setter
     * @param settings Full settings
     * @param ajuster Converts nominal voltages to converter levels
     */
    public static <T extends IChunkDigitizationPASetter> void initializePulseVoltagePAOnly(
        T setter,
        IFullSettingsDataGeneric settings,
        ISettingsAjuster ajuster)
    {
        // A null conversion setter still lets UT salvos be collected and checked for a single
        // common tension, but no conversion voltage is written.
        initializePulseVoltage(
            settings,
            setter,
            null, // Use only PA
            ajuster);
    }






    /**
     * ATFM
     *
     * @param <T> Setter implementing IChunkDigitizationPASetter
     *
     * @param setter Setter
     * @param settings Full settings
     */
    public static <T extends IChunkDigitizationPASetter> void initializePulseVoltage(
            T setter,
            IFullSettingsDataATFM settings)
        {
                // The ATFM variant takes one tension from the settings-wide transducer emission
                // rather than from each salvo, and writes it rounded without passing it through a
                // settings ajuster.
                double pulseTension = settings.getTransducerEmission().getPulseTension();

                // All four PA groups get the same value, whichever channels are active.
                for (int i=0; i<4; i++) {
                    setter.set_staticParam_hv_pulse_voltage_pa(
                            i,
                            (int)Math.round(pulseTension));
                }

        }









    /**
     * Initialize pulse voltage.
     *
     * @param settings Full settings
     * @param setter Setter PA
     * @param convSetter Setter UT. Can be <tt>null</tt> for PA only
     * @param ajuster Converts nominal voltages to converter levels
     */
    private static void initializePulseVoltage(IFullSettingsDataGeneric settings,
        IChunkDigitizationPASetter setter,
        IChunkDigitizationConvSetter convSetter,
        ISettingsAjuster ajuster)
    {
        // A value of -1 marks a group no PA salvo has claimed yet. The four entries cover mapped
        // channels 0 to 63, at 16 per group. Mapped channels must stay below 64, or the group
        // index falls outside this array.
        double[] pulseTensionPA = { -1.0,
                                   -1.0,
                                   -1.0,
                                   -1.0 };
        double pulseTensionUT = -1;

        // With a null salvo list every entry stays at -1, so no voltage is written at all.
        if(settings.getSalvoes() != null)
        {
            //Set the pulse voltage for active channels only.
            for(ISalvoBase salvo : settings.getSalvoes())
            {
                ITransducerEmission transducerEmission = salvo.getTransducerEmission();

                if(transducerEmission.isPhasedArray())
                {
                    // These start at the extremes so the first mapped channel sets both. With no
                    // active channels they stay there: groupMin becomes 134217727 and groupMax
                    // becomes -134217728, so the group loop below never runs.
                    int channelMin = java.lang.Integer.MAX_VALUE;
                    int channelMax = java.lang.Integer.MIN_VALUE;

                    for(Integer channel: transducerEmission.getActiveChannels())
                    {
                        int channelMapped = transducerEmission.getChannelMapping(channel);

                        if(channelMapped < channelMin)
                        {
                            channelMin = channelMapped;
                        }

                        if(channelMapped > channelMax)
                        {
                            channelMax = channelMapped;
                        }
                    }

                    // 16 channels per group
                    int groupMin = channelMin / 16;
                    // Every group between the lowest and highest mapped channel is claimed. For
                    // example, channels 10 and 40 give groups 0 to 2, so group 1 is claimed even
                    // if none of its channels is active.
                    int groupMax = channelMax / 16;

                    //For all groups used by the channels
                    for(int group = groupMin; group <= groupMax; group++)
                    {
                        // The first salvo to reach a group fixes that group's tension, and later
                        // salvos sharing the group must match it exactly.
                        if(pulseTensionPA[group] == -1)
                        {
                            pulseTensionPA[group] = transducerEmission.getPulseTension();
                        }
                        else if(Double.compare(pulseTensionPA[group], transducerEmission.getPulseTension()) != 0)
                        {
                            // Each group has a single pulse voltage, so two different tensions on
                            // one group cannot both be applied.
                            throw new HALSettingsGeneratorDataInvalidException("PA Transducers with different pulse tension connected on the same channel group");
                        }
                    }
                }
                else
                {
                    //There can be only one UT configuration
                    if(pulseTensionUT == -1)
                    {
                        // The first UT salvo fixes the tension, and every later UT salvo must
                        // match it.
                        pulseTensionUT = transducerEmission.getPulseTension();
                    }
                    else if(Double.compare(pulseTensionUT, transducerEmission.getPulseTension()) != 0)
                    {
                        throw new HALSettingsGeneratorDataInvalidException("All UT Transducers must have the same pulse tension");
                    }
                }
            }
        }

        for(int group = 0; group < pulseTensionPA.length; group++)
        {
            // Groups that no PA salvo covers are left unwritten.
            if(pulseTensionPA[group] != -1)
            {
                // Convert nominal to converter level
                setter.set_staticParam_hv_pulse_voltage_pa(
                    group,
                    (int)Math.round(ajuster.linearizePaHT(group, pulseTensionPA[group])));
            }
        }

        // If use UT
        if(pulseTensionUT != -1 && convSetter != null)
        {
            // UT is always converter 0
            final int uconvGroup = 0;

            // Convert nominal to converter level
            convSetter.set_staticParam_hv_pulse_voltage_conv(
                uconvGroup,
                (int)Math.round(ajuster.linearizeConvHT(uconvGroup, pulseTensionUT)));
        }
    }










    /**
     * Initialize pulse width.
     *
     * @param <T> Setter implementing IChunkDigitizationPASetter and IChunkDigitizationConvSetter
     * @param settings Full settings
     * @param setter Setter
     */
    public static <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseWidth(T setter,
        IFullSettingsDataGeneric settings)
    {
        initializePulseWidth(
            settings,
            setter,
            setter);
    }

    /**
     * Initialize pulse width for PA only.
     *
     * @param <T> Setter implementing IChunkDigitizationPASetter
     * @param settings Full settings
     * @param setter Setter
     */
    public static <T extends IChunkDigitizationPASetter> void initializePulseWidthPAOnly(T setter,
        IFullSettingsDataGeneric settings)
    {
        initializePulseWidth(
            settings,
            setter,
            null);
    }

    /**
     * Initialize pulse width.
     *
     * @param settings Full settings
     * @param setter Setter PA
     * @param convSetter Setter UT. Must be <tt>null</tt> for PA only
     */
    private static void initializePulseWidth(
        IFullSettingsDataGeneric settings,
        IChunkDigitizationPASetter setter,
        IChunkDigitizationConvSetter convSetter)
    {
        // Add the document timeslot count as an offset to access the dynamic param slots for the channel
        int dynamicParamOffset = 0;

        // The salvo list must not be null here; unlike the voltage step, there is no null check.
        for(ISalvoBase salvo : settings.getSalvoes())
        {
            ITransducerEmission transducerEmission = salvo.getTransducerEmission();
            // PA
            if(transducerEmission.isPhasedArray())
            {
                // Dynamic slots are laid out salvo after salvo. For example, salvoes with 3 and 2
                // timeslots use slots 0 to 2 and 3 to 4.
                for(int timeSlot = 0; timeSlot < salvo.getTimeslotCount(); timeSlot++)
                {
                    setter.set_dynamicParam_pg_pulse_width_pa(
                        timeSlot + dynamicParamOffset,
                        transducerEmission.getPulseWidth());
                }
            }
            // UT
            else if(convSetter != null)
            {
                for(int timeSlot = 0; timeSlot < salvo.getTimeslotCount(); timeSlot++)
                {
                    // The UT pulse width is keyed to the mapping of the first active channel. The
                    // active channel set must not be empty, or next() throws
                    // NoSuchElementException.
                    int activeChannel = transducerEmission.getActiveChannels().iterator().next();

                    convSetter.set_dynamicParam_pg_pulse_width_conv(
                        timeSlot + dynamicParamOffset,
                        transducerEmission.getChannelMapping(activeChannel),
                        transducerEmission.getPulseWidth());
                }
            }

            // The offset advances for every salvo, including UT salvoes skipped when there is no
            // conversion setter, so slot numbers stay aligned with the document timeslots.
            dynamicParamOffset += salvo.getTimeslotCount();
        }
    }
}
