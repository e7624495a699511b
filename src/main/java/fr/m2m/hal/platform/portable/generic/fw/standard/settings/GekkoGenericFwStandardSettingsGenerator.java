/*
 * Turns full and partial acquisition settings into the parameter buffer of a standard firmware,
 * and sends that buffer to the device. configure writes the global parameters first: frame
 * version, trigger, coders, linearisation, pulses, calibrations, IIR and saturation flags. It then
 * walks the salvoes, giving each a run of consecutive timeslots for its digitisation, gains, FIR
 * filter, DAC curve and gates. configurePartial rewrites only some of those parameters, requires
 * configure to have run, and reads the salvoes and their timeslot ranges back from the current
 * settings. updateSettings stamps the settings id and revision and sends the whole buffer through
 * the data provider, and a static helper builds the parameter mapping groups from a settings.csv
 * text.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard.settings;

import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferIO;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Mapping;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.MappingFileReader;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.MappingGroup;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.SettingType;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCoderSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGatePeakSetter.TypeDetection;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGatePeakSetter.TypeSeuil;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTriggerSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTriggerSetter.Sq_acq_mode;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsBufferWriter.Voie_remontee;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.base.EAverageMode;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.base.IFIR;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGates;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsTransducerEmission;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;
import fr.m2m.tools.FiltreFIRUtil;
import fr.m2m.tools.SettingsGeneratorDataTools;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings generator of the standard firmwares: conventional and phased array salvoes read through gates.
 */
public abstract class GekkoGenericFwStandardSettingsGenerator<S extends GekkoGenericFwStandardSettingsBufferWriter>
        extends GekkoGenericFwGenericSettingsGenerator<S, IGekkoGenericFwStandardProperties> {

    /** The coders of the platform (CODEUR1 to CODEUR3). */
    private static final int CODER_COUNT = 3;

    /** Reception delays are written in steps of 2.5 ns, as the emission delays. */
    private static final double RECEPTION_DELAY_STEPS_PER_US = 1000.0 / 2.5;

    /**
     * Linearises the PA and conventional gains, and is handed to the subclass hook that writes the
     * pulse voltages.
     */
    private final ISettingsAjuster settingsAjuster;
    /**
     * Converts frequencies (MHz) and durations (us) into sample counts for the digitisation depth
     * and the gate widths.
     */
    private final IPlatformTools tools;
    /**
     * Receives the finished buffer in updateSettings.
     */
    private final IDataProvider dataProvider;

    /**
     * Keeps the helpers for later calls; the acquisition information generator, the buffer writer
     * and both property sets go to the generic base class.
     */
    public GekkoGenericFwStandardSettingsGenerator(IPlatformProperties platformProperties,
            IGekkoGenericFwStandardProperties fwProperties, ISettingsAjuster settingsAjuster,
            IPlatformTools platformTools, IDataProvider dataProvider,
            GekkoGenericFwStandardAcquisitionInformationGenerator acquisitionInformationGenerator, S setter) {
        super(acquisitionInformationGenerator, setter, fwProperties, platformProperties);
        this.settingsAjuster = settingsAjuster;
        this.tools = platformTools;
        this.dataProvider = dataProvider;
    }

    /**
     * Reads a settings.csv (header line, then <code>param;nbBits;offsetBits;group;type[;defaults...]</code>): a
     * parameter whose offsetBits is 0 starts a new 32-bit word of its group, the others are packed into the last one.
     * Each group gets one default iteration per default value (at least one); a parameter with fewer default values
     * than its group keeps its first one (0 when it has none).
     */
    public static List<MappingGroup> createMappingGroupList(String settingsCsv) {
        // initialize parses the whole text before the groups and entries are read; an IOException
        // there becomes an unchecked HALInternalException.
        MappingFileReader reader = new MappingFileReader(settingsCsv);
        try {
            reader.initialize();
        } catch (IOException e) {
            throw new HALInternalException(e);
        }

        List<MappingGroup> mappingGroups = new ArrayList<>();
        // Groups are built one at a time in the reader's group order, and the word index restarts
        // at -1 for each group, so every group's first parameter must have offsetBits 0.
        for (String groupName : reader.getGroupName()) {
            List<MappingFileReader.SettingEntry> entries = reader.getEntries().get(groupName);
            MappingGroup mappingGroup = new MappingGroup(groupName);
            int wordIndex = -1;
            int iterationCount = 1;
            for (MappingFileReader.SettingEntry entry : entries) {
                // Example: entries A (8 bits, offset 0), B (8 bits, offset 8) and C (16 bits,
                // offset 0) put A and B in word 0 at byte offset 0, and C in word 1 at byte offset
                // 4.
                if (entry.offsetBits == 0) {
                    wordIndex++;
                }
                // A first entry with a non-zero offset leaves wordIndex at -1 and is rejected
                // here. So is a field that is empty, starts below bit 0, runs past bit 31 (offset
                // 24 with 16 bits reaches 40) or has no type.
                if (wordIndex < 0 || entry.nbBits < 1 || entry.offsetBits < 0 || entry.offsetBits + entry.nbBits > 32
                        || entry.type == null) {
                    throw new HALInternalException("Invalid settings.csv file ! Bad mapping of <" + entry.paramName + ">");
                }
                mappingGroup.add(new Mapping(entry.paramName, wordIndex * 4, entry.offsetBits, entry.nbBits, entry.type));
                // The group's iteration count is the longest default list among its parameters; it
                // stays 1 when every list is empty or holds one value.
                iterationCount = Math.max(iterationCount, entry.values.length);
            }

            ByteBuffer[] defaultIterationValues = new ByteBuffer[iterationCount];
            for (int iteration = 0; iteration < iterationCount; iteration++) {
                // Each iteration gets a fresh buffer, sized by the mapping group and in native
                // byte order. This second pass must number words exactly as the first, so the
                // values land where the mappings were placed.
                ByteBuffer defaultValues = ByteBuffer.allocate(mappingGroup.getIterationSizeInBytes());
                defaultValues.order(ByteOrder.nativeOrder());
                wordIndex = -1;
                for (MappingFileReader.SettingEntry entry : entries) {
                    if (entry.offsetBits == 0) {
                        wordIndex++;
                    }
                    // Example: in a group of 3 iterations, a parameter with defaults {5, 7} writes
                    // 5, 7, then 5; a parameter with no defaults writes 0 in each.
                    int value = entry.values.length == 0 ? 0
                            : entry.values[iteration < entry.values.length ? iteration : 0];
                    if (entry.type == SettingType.Float) {
                        // A Float parameter takes the whole 32-bit word at its word offset,
                        // whatever its offset and bit count, holding the integer default converted
                        // to float. Other types are packed as signed fields of nbBits bits at
                        // offsetBits.
                        defaultValues.putFloat(wordIndex * 4, value);
                    } else {
                        BufferIO.putSignedCustom(defaultValues, wordIndex * 4, entry.offsetBits, entry.nbBits, value);
                    }
                }
                defaultIterationValues[iteration] = defaultValues;
            }
            mappingGroup.setDefaultIterationValues(defaultIterationValues);
            mappingGroups.add(mappingGroup);
        }
        return mappingGroups;
    }

    /**
     * Writes the acquisition mode: CONTINUE runs with no trigger, TIMER at the timer period (us), CODER on
     * the first coder every coder step.
     */
    public static void initializeTrigger(IChunkTriggerSetter setter, ITrigger trigger) {
        // Only the branch of the chosen mode is written; the parameters of the other modes keep
        // whatever the buffer held.
        switch (trigger.getType()) {
        case CONTINUE:
            setter.set_staticParam_sq_acq_mode(Sq_acq_mode.AUCUN);
            break;
        case TIMER:
            setter.set_staticParam_sq_acq_mode(Sq_acq_mode.TIMER_SOFT);
            // The timer period is rounded to whole microseconds: 250 Hz gives 1.0e6 / 250 = 4000
            // us, and 3 Hz gives 333333 us.
            setter.set_staticParam_c_timer_soft((int) Math.round(1.0e6 / trigger.getTimerFrequency()));
            break;
        case CODER:
            // Coder acquisition always uses the first coder, whichever coders are wired or
            // simulated.
            setter.set_staticParam_sq_acq_mode(Sq_acq_mode.CODEUR1);
            setter.set_staticParam_c_cnt_top_coder(trigger.getCoderStep());
            break;
        default:
            // Any other trigger type is refused with an unchecked HALInvalidValueException.
            throw new HALInvalidValueException("trigger type", String.valueOf(trigger.getType()));
        }
    }

    /**
     * Writes the wiring of the coders and selects the real coders (a null coder leaves the defaults).
     */
    public static void initializeCoder(IChunkCoderSetter setter, ICoder coder) {
        // A null coder writes nothing, so the mux selection stays as the buffer had it.
        if (coder == null) {
            return;
        }
        // Each of the three coders gets its wiring flags and is switched to its real input.
        // initializeCoderSimu runs afterwards, both in configure and in partial trigger updates,
        // and switches back to simulation only the coders it enables.
        for (int coderIndex = 0; coderIndex < CODER_COUNT; coderIndex++) {
            setter.set_staticParam_c_state_coder_quadratureMode(coderIndex, coder.isQuadratureMode(coderIndex));
            setter.set_staticParam_c_state_coder_inputAB_inversion(coderIndex, coder.isInputABInverted(coderIndex));
            setter.set_staticParam_c_state_coder_invert(coderIndex, coder.isInverted(coderIndex));
            setter.set_staticParm_c_mux_coder(coderIndex, false);
        }
    }

    /**
     * Selects the simulated coders and writes their direction and speed.
     */
    public static void initializeCoderSimu(IChunkCoderSetter setter, ICoderSimu coderSimu) {
        for (int coderIndex = 0; coderIndex < CODER_COUNT; coderIndex++) {
            // A disabled simulated coder is skipped entirely, so it keeps the real-input selection
            // and its previous direction and speed.
            if (coderSimu.isEnabled(coderIndex)) {
                setter.set_staticParm_c_mux_coder(coderIndex, true);
                setter.set_staticParam_c_simu_d(coderIndex, coderSimu.isForward(coderIndex));
                setter.set_staticParam_c_simu_v(coderIndex, coderSimu.getSpeed(coderIndex));
            }
        }
    }

    /**
     * Writes the balancing gains of the transducers (none when the list is null).
     */
    public static void initializeTransducerCalibration(IChunkTransducerCalibrationPASetter paSetter,
            IChunkTransducerCalibrationConvSetter convSetter, List<ITransducerCalibration> calibrations) {
        // Null means no calibration at all; an empty list also writes nothing.
        if (calibrations == null) {
            return;
        }
        for (ITransducerCalibration calibration : calibrations) {
            for (int channel : calibration.getActiveChannels()) {
                // Routing follows the calibration's own PA flag, so the same channel number is
                // read as a PA element or as a conventional channel depending on that flag.
                if (calibration.isPhasedArray()) {
                    paSetter.set_staticParam_cg_gain_channel_ch(channel, calibration.getBalancingGain(channel));
                } else {
                    convSetter.set_staticParam_cg_gain_channel_conv(channel, calibration.getBalancingGain(channel));
                }
            }
        }
    }

    /**
     * Subclasses write the pulse voltages of the PA and conventional channels. It is called from
     * configure, and again from each partial emission or UT change, always with the whole current
     * settings.
     */
    public abstract <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(
            T setter, IFullSettingsDataGeneric settings, ISettingsAjuster settingsAjuster);

    /**
     * Subclasses write the pulse widths; it is called right after initializePulseVoltage, both in
     * configure and in partial emission updates.
     */
    public abstract <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseWidth(
            T setter, IFullSettingsDataGeneric settings);

    @Override
    public void updateSettings(short settingsId, short settingsRevision) {
        // The id and revision are stamped into the buffer first, so the buffer sent carries them.
        // The whole buffer, from 0 to its capacity, is sent, however much of it the settings used.
        getSetter().set_staticParam_settings_id(settingsId, settingsRevision);
        dataProvider.updateSettings(getSetter().getBuff(), 0, getSetter().getBuff().capacity(), null, 0, 0);
    }

    @Override
    public IAcquisitionInformationEx getAcquisitionInformation(IFullSettingsData settings) {
        // Delegates to the acquisition information generator given at construction, so it needs no
        // configure call and never touches the buffer.
        return getAcquisitionInformationGenerator().getAcquisitionInformation(settings);
    }

    @Override
    public IAcquisitionInformationEx getAcquisitionInformation() {
        // Uses getCurrentSettings, so it reflects the last configure call.
        return getAcquisitionInformation(getCurrentSettings());
    }

    @Override
    public void configure(IFullSettingsData fullSettingsData) {
        // The cast requires generic full settings; any other IFullSettingsData fails with
        // ClassCastException before anything is written.
        IFullSettingsDataGeneric settings = (IFullSettingsDataGeneric) fullSettingsData;
        // The base class is configured first; the partial methods later read the salvoes back
        // through getCurrentSettings.
        super.configure(settings);
        // Null salvoes count as none: the IIR flag then defaults to enabled, zero active salvoes
        // are written and the salvo loop does not run.
        List<ISalvoBase> salvoes = settings.getSalvoes() != null ? settings.getSalvoes() : new ArrayList<>();
        int timeslotCount = SettingsGeneratorDataTools.totalTimeslotCount(settings);

        // Comes before every other write of this method, and each later write targets a timeslot
        // below timeslotCount.
        getSetter().initializeWithDefaultValues(timeslotCount);

        getSetter().set_staticParam_frame_version((short) getProperties().getFrameVersion());
        initializeBlockInfo(settings);

        getSetter().set_staticParam_sq_time_slot_number(timeslotCount);

        // Coders are wired before the simulated coders, so an enabled simulated coder ends up
        // selected over its real input.
        initializeTrigger(getSetter(), settings.getTrigger());
        initializeCoder(getSetter(), settings.getCoder());
        if (settings.getCoderSimu() != null) {
            initializeCoderSimu(getSetter(), settings.getCoderSimu());
        }
        // The PA and then conventional linearisation settings come from the settings adjuster and
        // do not depend on the salvoes.
        settingsAjuster.configureLinearizationPASettings(getSetter());
        settingsAjuster.configureLinearizationConvSettings(getSetter());
        initializePulseVoltage(getSetter(), settings, settingsAjuster);
        initializePulseWidth(getSetter(), settings);
        // The same writer serves as both the PA and the conventional calibration setter.
        initializeTransducerCalibration(getSetter(), getSetter(), settings.getTransducerCalibrations());

        /* IIR filter: the same for all the salvoes */
        boolean iirEnabled = salvoes.isEmpty() || salvoes.get(0).isIirFilterEnabled();
        // The firmware has a single IIR flag, so every salvo must ask for the same state as the
        // first; one mismatch refuses the whole configuration.
        for (ISalvoBase salvo : salvoes) {
            if (salvo.isIirFilterEnabled() != iirEnabled) {
                throw new HALInvalidValueException("IIR Enabled must be uniq for all salvoes !");
            }
        }
        getSetter().set_staticParam_iir_e(iirEnabled);
        getSetter().set_staticParam_bit_sat_en(settings.isSaturationDetectionEnabled());

        getSetter().set_staticParam_rafales_actives_qty(salvoes.size());

        int curTimeslot = 0;
        // Salvoes take consecutive timeslot runs. With timeslot counts 2 and 3, salvo 0 uses 0 to
        // 1 and salvo 1 uses 2 to 4, and the 1-based maximum indices written are 1 for salvo 1 and
        // 4 for salvo 2. getFirstTimeslot and getLastTimeslot must rebuild this same layout.
        for (int salvoIdx = 0; salvoIdx < salvoes.size(); salvoIdx++) {
            // Only ISalvo salvoes are accepted; any other ISalvoBase type stops the configuration,
            // with the earlier salvoes already written.
            if (!(salvoes.get(salvoIdx) instanceof ISalvo)) {
                throw new HALSettingsGeneratorDataInvalidException(
                        "Unsupported type of salvo \"" + salvoes.get(salvoIdx).getClass() + "\"");
            }
            ISalvo salvo = (ISalvo) salvoes.get(salvoIdx);
            int lastTimeslot = curTimeslot + salvo.getTimeslotCount() - 1;
            // Emission and reception must agree. Digitisation picks its PA or conventional branch
            // from the emission transducer, while gains and gates pick theirs from the reception
            // one.
            if (salvo.getTransducerEmission().isPhasedArray() != salvo.getTransducerReception().isPhasedArray()) {
                throw new HALSettingsGeneratorDataInvalidException("A salvo can not use one PA and one Conv transducer !");
            }

            getSetter().set_staticParam_indice_time_slot_max_rafale(salvoIdx + 1, lastTimeslot);
            // Digitisation comes first; the gains, FIR, DAC and gates then write the same timeslot
            // range.
            initializeDigitization(salvo, curTimeslot);
            initializeGain(salvo, salvo.getAnalogicGainOnElementaryChannel(), salvo.getFirstNumericGainOnSum(),
                    salvo.getSecondNumericGainOnSum(), curTimeslot, lastTimeslot);
            initializeFIR(salvo, salvoIdx, curTimeslot, lastTimeslot);
            initializeDAC(salvo, salvoIdx, curTimeslot, lastTimeslot);
            // Gates are set timeslot by timeslot because their start and length depend on the
            // timeslot within the salvo.
            for (int timeslot = 0; timeslot < salvo.getTimeslotCount(); timeslot++) {
                initializeGates(salvo, timeslot, curTimeslot + timeslot);
            }

            curTimeslot += salvo.getTimeslotCount();
        }
    }

    /**
     * Sampling, shot period, delays, emission and reception channels of the timeslots of the salvo.
     */
    private void initializeDigitization(ISalvo salvo, int firstTimeslot) {
        ITransducerEmission emission = salvo.getTransducerEmission();
        ITransducerReception reception = salvo.getTransducerReception();
        double samplingFrequency = reception.getSamplingFrequency();
        boolean phasedArray = emission.isPhasedArray();

        // The PA sampling frequency is one global value, so the last PA salvo configured sets it
        // for all of them.
        if (phasedArray) {
            getSetter().set_staticParam_gl_sampling_pa(samplingFrequency);
        }

        for (int timeslotInSalvo = 0; timeslotInSalvo < salvo.getTimeslotCount(); timeslotInSalvo++) {
            ITimeslot timeslot = salvo.getTimeslot(timeslotInSalvo);
            int curTimeslot = firstTimeslot + timeslotInSalvo;

            // The depth in samples comes from the sampling frequency and the salvo's sampling
            // depth, and is the same for every timeslot of the salvo.
            getSetter().set_dynamicParam_sq_digit_depth(curTimeslot,
                    tools.computeDigitSampleCount(samplingFrequency, salvo.getSamplingDepth()));
            getSetter().set_dynamicParam_sq_prf_value(curTimeslot, salvo.getPRF());
            getSetter().set_dynamicParam_sq_digit_delay(curTimeslot,
                    salvo.getSamplingDelay() + salvo.getSamplingDelayOffset(), samplingFrequency);

            EAverageMode averageMode = reception.getAverageMode();
            // Averaging is on for any mode but DISABLED, with the mode's step as the iteration
            // count.
            getSetter().set_dynamicParam_avm(curTimeslot, averageMode != EAverageMode.DISABLED);
            getSetter().set_dynamicParam_avm_iter_nbr(curTimeslot, averageMode.getStep());

            if (phasedArray) {
                // The delay is computed per timeslot because it grows with that timeslot's largest
                // emission delay.
                getSetter().set_dynamicParam_pa_pipe_delay(curTimeslot,
                        getPipeDelay(getProperties().getPAPipeDelay(), getProperties().getPAOffsetEmission_A(),
                                getProperties().getPAOffsetEmission_B(), emission.getPulseWidth(), timeslot),
                        samplingFrequency);

                // Every PA emission channel is cleared first, so only the timeslot's own channels
                // end active. They are enabled under their mapped hardware numbers, with their
                // delays.
                for (int channel = 0; channel < getPlatormProperties().getCountOfPAChannelEmissionMax(); channel++) {
                    getSetter().set_dynamicParam_pg_activ_ch(curTimeslot, channel, false);
                }
                for (int channel : timeslot.getEmissionActiveChannels()) {
                    int channelMapped = emission.getChannelMapping(channel);
                    getSetter().set_dynamicParam_pg_activ_ch(curTimeslot, channelMapped, true);
                    getSetter().set_dynamicParam_loisRetardEmission_pa(curTimeslot, channelMapped,
                            timeslot.getEmissionDelay(channel));
                }

                for (int channel = 0; channel < getPlatormProperties().getCountOfPAChannelReceptionMax(); channel++) {
                    getSetter().set_dynamicParam_sum_active_ch(curTimeslot, channel, false);
                }
                // Reception channels are mapped the same way. Their delays are given at 400 steps
                // per microsecond, so a 0.5 us delay is 200 steps at that rate.
                for (int channel : timeslot.getReceptionActiveChannels()) {
                    int channelMapped = reception.getChannelMapping(channel);
                    getSetter().set_dynamicParam_sum_active_ch(curTimeslot, channelMapped, true);
                    getSetter().set_dynamicParam_st_reception_delay_ch(curTimeslot, channelMapped,
                            timeslot.getReceptionDelay(channel), RECEPTION_DELAY_STEPS_PER_US);
                }
                // The aperture is the count of the timeslot's active reception channels.
                getSetter().set_dynamicParam_sum_aperture(curTimeslot, timeslot.getReceptionActiveChannels().size());
                getSetter().set_dynamicParam_sum_mux_pc(curTimeslot, Voie_remontee.PA);
                getSetter().set_sum_em(curTimeslot, true);
            } else {
                getSetter().set_dynamicParam_conv_pipe_delay(curTimeslot,
                        getPipeDelay(getProperties().getConvPipeDelay(), getProperties().getConvOffsetEmission_A(),
                                getProperties().getConvOffsetEmission_B(), emission.getPulseWidth(), timeslot),
                        samplingFrequency);

                // Conventional emission channels are enabled under their mapped numbers, with
                // their delays.
                for (int channel : timeslot.getEmissionActiveChannels()) {
                    int convChannel = emission.getChannelMapping(channel);
                    getSetter().set_dynamicParam_pg_conv_activ_ch(curTimeslot, convChannel, true);
                    getSetter().set_dynamicParam_loisRetardEmission_cv(curTimeslot, convChannel,
                            timeslot.getEmissionDelay(channel));
                }
                // A conventional salvo receives on a single channel: the mapping of its first
                // active reception channel.
                int convChannel = getConvReceptionChannel(salvo);
                // The conventional sampling frequency is stored per reception channel, not per
                // timeslot.
                getSetter().set_staticParam_gl_sampling_cv(convChannel, samplingFrequency);
                // The summation output is the Voie_remontee constant one past the channel's index:
                // channel 0 selects values()[1], and channel 2 selects values()[3].
                getSetter().set_dynamicParam_sum_mux_pc(curTimeslot, Voie_remontee.values()[convChannel + 1]);
                getSetter().set_sum_em(curTimeslot, false);
            }
        }
    }

    /**
     * @return the conventional channel (0 to 3) the salvo receives on.
     */
    private static int getConvReceptionChannel(ISalvoBase salvo) {
        ITransducerReception reception = salvo.getTransducerReception();
        // An empty set of active reception channels makes next() throw NoSuchElementException; the
        // set's iteration order decides which channel counts as first.
        int convChannel = reception.getChannelMapping(reception.getActiveChannels().iterator().next());
        // The bound keeps convChannel + 1 a valid Voie_remontee index: with N constants, channels
        // 0 to N - 2 are accepted.
        if (convChannel < 0 || convChannel >= Voie_remontee.values().length - 1) {
            throw new HALInvalidValueException("conventional reception channel", convChannel);
        }
        return convChannel;
    }

    /**
     * The pipe delay of a timeslot: the firmware pipe delay, plus offsets for the pulse central frequency and
     * the emission delay max.
     */
    private static double getPipeDelay(double pipeDelay, double offsetEmissionA, double offsetEmissionB,
            double pulseWidth, ITimeslot timeslot) {
        double delayEmissionMax = SettingsGeneratorDataTools.getDelayEmissionMax(timeslot);
        double centralFrequency = SettingsGeneratorDataTools.computeCentralFrequency(pulseWidth);
        // Example: a pipe delay of 1.0, offsets A 0.5 and B 0.01, a central frequency of 5 and an
        // emission delay max of 2 give 1.0 + 0.5 / 5 + 0.01 * 2 = 1.12.
        return pipeDelay + (offsetEmissionA / centralFrequency + offsetEmissionB * delayEmissionMax);
    }

    /**
     * Analog gain (linearised for the conventional channels) and digital gains of timeslots of a salvo.
     */
    private void initializeGain(ISalvoBase salvo, double analogicGainOnElementaryChannel, double firstNumericGainOnSum,
            double secondNumericGainOnSum, int firstTimeslot, int lastTimeslot) {
        double analogicGain = analogicGainOnElementaryChannel;
        // Only conventional reception gains go through the per-channel linearisation; PA gains are
        // written as given.
        if (!salvo.getTransducerReception().isPhasedArray()) {
            analogicGain = settingsAjuster.linearizeConvAnalogicGain(getConvReceptionChannel(salvo),
                    analogicGainOnElementaryChannel);
        }
        // Every timeslot of the salvo gets the same three gains, so a partial gain update rewrites
        // them over the same range.
        for (int curTimeslot = firstTimeslot; curTimeslot <= lastTimeslot; curTimeslot++) {
            getSetter().set_dynamicParam_daca_offset(curTimeslot, analogicGain);
            getSetter().set_dynamicParam_dg_gain_value(curTimeslot, firstNumericGainOnSum);
            getSetter().set_dynamicParam_dg_gain_ajust_value(curTimeslot, secondNumericGainOnSum);
        }
    }

    /**
     * The band-pass filter of the salvo, in the coefficient set of the salvo index.
     */
    private void initializeFIR(ISalvoBase salvo, int salvoIdx, int firstTimeslot, int lastTimeslot) {
        IFIR fir = salvo.getFIR();
        boolean enabled = fir != null && fir.isEnabled();
        FiltreFIRUtil.FIRCoeff firCoeff = null;
        // Coefficients are computed only when the filter exists and is enabled; firCoeff stays
        // null otherwise and is read only under the same flag.
        if (enabled) {
            firCoeff = FiltreFIRUtil.computeCoeffsFir(fir.getFrequencyMin(), fir.getFrequencyMax(),
                    salvo.getTransducerReception().getSamplingFrequency(), false, 0, 0, 0, 0, 0);
            // Each real coefficient is rounded to an integer, NB_COEFFS_FIR of them. They are
            // stored in the coefficient set of the salvo index, so each salvo keeps its own set.
            int[] coeffs = new int[GekkoGenericFwStandardSettingsBufferWriter.NB_COEFFS_FIR];
            for (int i = 0; i < coeffs.length; i++) {
                coeffs[i] = (int) Math.round(firCoeff.coeff[i]);
            }
            getSetter().set_fir_coeffs(coeffs, salvoIdx);
        }
        // A disabled filter only clears its two flags; its set id, coefficient count and
        // multiplier are left untouched.
        for (int curTimeslot = firstTimeslot; curTimeslot <= lastTimeslot; curTimeslot++) {
            getSetter().set_dynamicParam_fir_e(curTimeslot, enabled);
            getSetter().set_dynamicParam_fir_s(curTimeslot, enabled);
            if (enabled) {
                getSetter().set_dynamicParam_fir_coeff_set_id(curTimeslot, salvoIdx);
                getSetter().set_dynamicParam_fir_used_coeffs(curTimeslot,
                        GekkoGenericFwStandardSettingsBufferWriter.NB_COEFFS_FIR);
                getSetter().set_dynamicParam_fir_mult_coeff(curTimeslot, firCoeff.firMultCoeff);
            }
        }
    }

    /**
     * The distance amplitude correction of the salvo, in the curve of the salvo index: one segment per point, from
     * its depth (ns) with the slope (dB/us) up to the next point.
     */
    private void initializeDAC(ISalvo salvo, int salvoIdx, int firstTimeslot, int lastTimeslot) {
        ITCGCurve curve = salvo.getDACCurve();
        if (curve != null) {
            int pointCount = curve.getPoints().size();
            double[] depths = new double[pointCount];
            double[] slopes = new double[pointCount];
            for (int i = 0; i < pointCount; i++) {
                // Point times are taken in microseconds and written in nanoseconds: 1.5 becomes
                // 1500.
                depths[i] = curve.getPoints().get(i).getTime() * 1000.0;
                if (i + 1 < pointCount) {
                    double duration = curve.getPoints().get(i + 1).getTime() - curve.getPoints().get(i).getTime();
                    double gain = curve.getPoints().get(i + 1).getGain() - curve.getPoints().get(i).getGain();
                    // Example: points (1 us, 0 dB) and (3 us, 6 dB) give depths 1000 and 3000 and
                    // slopes 3 and 0. The last point keeps slope 0, as does a segment of zero or
                    // negative duration.
                    slopes[i] = duration > 0 ? gain / duration : 0;
                }
            }
            getSetter().set_dac_curve(salvoIdx, depths, slopes);
        }
        for (int curTimeslot = firstTimeslot; curTimeslot <= lastTimeslot; curTimeslot++) {
            // Without a curve, DAC is disabled on the timeslots and the curve id and offset are
            // not written.
            getSetter().set_dynamicParam_dacd_e(curTimeslot, curve != null);
            if (curve != null) {
                getSetter().set_dynamicParam_dacd_curve_id(curTimeslot, salvoIdx);
                getSetter().set_dynamicParam_dacd_offset(curTimeslot, curve.getGainOffset());
            }
        }
    }

    /**
     * The gates of a timeslot: a digitisation window (wN_*) per gate and decimation factor whose signal is
     * recorded, a peak gate (hg_gateN_*) per gate whose peak is recorded.
     */
    private void initializeGates(ISalvo salvo, int timeslot, int curTimeslot) {
        double samplingFrequency = salvo.getTransducerReception().getSamplingFrequency();
        // Thresholds are percentages of the amplitude max of the reception kind, PA sum or
        // conventional.
        double amplitudeMax = salvo.getTransducerReception().isPhasedArray()
                ? getProperties().getPASumAmplitudeMaxValue() : getProperties().getConvAmplitudeMaxValue();
        int windowCount = 0;
        int peakCount = 0;
        for (IGate gate : salvo.getGates()) {
            // Start and width are in samples at full rate: a gate starting at 2.5 us at 100 MHz
            // starts at sample 250. Both values are shared by the gate's windows and its peak
            // gate.
            int start = (int) Math.round(gate.getStart(timeslot) * samplingFrequency);
            int width = tools.computeGateSampleCount(samplingFrequency, gate.getLength(timeslot), 1);
            // Each decimation factor with signal enabled takes its own window, numbered from 0
            // across all gates of the timeslot. Past the firmware's signal gate count max, the
            // configuration is refused.
            for (int decimationFactor : gate.getDecimationFactors()) {
                if (gate.isSignalEnabled(decimationFactor)) {
                    if (windowCount >= getProperties().getSignalGateCountMax()) {
                        throw new HALSettingsGeneratorDataInvalidException(
                                "Too many gates recording their signal (max " + getProperties().getSignalGateCountMax() + ") !");
                    }
                    getSetter().set_dynamicParam_w_id(curTimeslot, windowCount, gate.getId());
                    getSetter().set_dynamicParam_w_mode(curTimeslot, windowCount, true, false);
                    getSetter().set_dynamicParam_w_dec_factor(curTimeslot, windowCount, decimationFactor);
                    getSetter().set_dynamicParam_w_start_depth(curTimeslot, windowCount, start);
                    getSetter().set_dynamicParam_w_width(curTimeslot, windowCount, width);
                    // The result width is the sample count after decimation, while the width stays
                    // at full rate.
                    getSetter().set_dynamicParam_w_result_width(curTimeslot, windowCount,
                            tools.computeGateSampleCount(samplingFrequency, gate.getLength(timeslot), decimationFactor));
                    windowCount++;
                }
            }
            if (gate.isPeakEnabled()) {
                // Example: a 20 % threshold with an amplitude max of 2048 gives round(409.6) =
                // 410, written as both the low and the high threshold.
                int threshold = (int) Math.round(gate.getThreshold() / 100.0 * amplitudeMax);
                getSetter().set_dynamicParam_hg_gate_id(curTimeslot, peakCount, gate.getId());
                getSetter().set_dynamicParam_hg_gate_mode(curTimeslot, peakCount, false, false, TypeSeuil.ABSOLUE,
                        TypeDetection.ECHOMAX, true);
                getSetter().set_dynamicParam_hg_gate_start_depth(curTimeslot, peakCount, start);
                getSetter().set_dynamicParam_hg_gate_width(curTimeslot, peakCount, width);
                getSetter().set_dynamicParam_hg_gate_threshold_low(curTimeslot, peakCount, threshold);
                getSetter().set_dynamicParam_hg_gate_threshold_high(curTimeslot, peakCount, threshold);
                peakCount++;
            }
        }
        // Only the window count is written; peak gates are numbered from 0, but their count is not
        // stored here.
        getSetter().set_dynamicParam_gate_number_stream(curTimeslot, windowCount);
        // One bit per window: 3 windows give 0b111 = 7, and none gives 0.
        getSetter().set_dynamicParam_fb_lossless_gate_select(curTimeslot, (1 << windowCount) - 1);
    }

    @Override
    public void configurePartial(List<IPartialSettingsGeneratorData> partialSettings) {
        // The check runs before the base class sees the partial settings, so an unconfigured
        // generator changes nothing.
        checkConfigured();
        super.configurePartial(partialSettings);
        // Items are applied in list order, so a later item overwrites what an earlier one wrote to
        // the same parameters.
        for (IPartialSettingsGeneratorData settings : partialSettings) {
            configurePartialInternal(settings);
        }
    }

    @Override
    public void configurePartial(IPartialSettingsGeneratorData partialSettings) {
        checkConfigured();
        super.configurePartial(partialSettings);
        configurePartialInternal(partialSettings);
    }

    private void checkConfigured() {
        // Current settings are null before any configure, and every partial update is then
        // refused.
        if (getCurrentSettings() == null) {
            throw new HALSettingsGeneratorDataInvalidException(
                    "Configure with an IFullSettingsGeneratorData instance before use partial configuration.");
        }
    }

    private void configurePartialInternal(IPartialSettingsGeneratorData partialSettings) {
        // Types are tested in this order, so an object implementing several partial interfaces
        // takes only the first matching branch.
        if (partialSettings instanceof IPartialSettingsAcquisitionTrigger) {
            IPartialSettingsAcquisitionTrigger settings = (IPartialSettingsAcquisitionTrigger) partialSettings;
            // The trigger and coder come from the partial settings, but the simulated coders come
            // from the current settings; a null coder leaves the mux selection as it was.
            initializeTrigger(getSetter(), settings.getTrigger());
            initializeCoder(getSetter(), settings.getCoder());
            if (getCurrentSettings().getCoderSimu() != null) {
                initializeCoderSimu(getSetter(), getCurrentSettings().getCoderSimu());
            }
        } else if (partialSettings instanceof IPartialSettingsUT) {
            // A UT change rewrites the pulse voltages and widths from the current settings, then
            // the PRF of the salvo it names.
            configurePartialTransducerEmission();
            configurePartialPRF((IPartialSettingsPRF) partialSettings);
        } else if (partialSettings instanceof IPartialSettingsGain) {
            IPartialSettingsGain settings = (IPartialSettingsGain) partialSettings;
            // The salvo is looked up by index in the current settings, and its timeslot range is
            // rebuilt from the salvo timeslot counts.
            initializeGain(getCurrentSettings().getSalvoes().get(settings.getSalvoIdx()),
                    settings.getAnalogicGainOnElementaryChannel(), settings.getFirstNumericGainOnSum(),
                    settings.getSecondNumericGainOnSum(), getFirstTimeslot(settings.getSalvoIdx()),
                    getLastTimeslot(settings.getSalvoIdx()));
        } else if (partialSettings instanceof IPartialSettingsGates) {
            throw new HALSettingsGeneratorDataInvalidException("IPartialSettingsGates not supported !");
        } else if (partialSettings instanceof IPartialSettingsPRF) {
            configurePartialPRF((IPartialSettingsPRF) partialSettings);
        } else if (partialSettings instanceof IPartialSettingsDataStreamEnabled) {
            // Only the FMC request is checked; with FMC off, nothing is written.
            if (((IPartialSettingsDataStreamEnabled) partialSettings).isFMCEnabled()) {
                throw new HALUnsupportedOperationException("FMC mode is not supported with the standard firmware");
            }
        } else if (partialSettings instanceof IPartialSettingsTransducerEmission) {
            configurePartialTransducerEmission();
        } else {
            throw new HALSettingsGeneratorDataInvalidException("Unknown partial settings type");
        }
    }

    private void configurePartialTransducerEmission() {
        // The partial emission data itself is not read: both hooks rerun on the whole current
        // settings.
        initializePulseVoltage(getSetter(), getCurrentSettings(), settingsAjuster);
        initializePulseWidth(getSetter(), getCurrentSettings());
    }

    private void configurePartialPRF(IPartialSettingsPRF settings) {
        // Only the PRF of the named salvo's timeslots changes; the other timeslot parameters stay
        // as written.
        for (int curTimeslot = getFirstTimeslot(settings.getSalvoIdx());
                curTimeslot <= getLastTimeslot(settings.getSalvoIdx()); curTimeslot++) {
            getSetter().set_dynamicParam_sq_prf_value(curTimeslot, settings.getPRF());
        }
    }

    private int getFirstTimeslot(int salvoIdx) {
        int firstTimeslot = 0;
        // Sums the timeslot counts of the earlier salvoes, as configure does; salvoIdx 0 gives 0.
        // An index past the list fails with IndexOutOfBoundsException here or in getLastTimeslot.
        for (int i = 0; i < salvoIdx; i++) {
            firstTimeslot += getCurrentSettings().getSalvoes().get(i).getTimeslotCount();
        }
        return firstTimeslot;
    }

    private int getLastTimeslot(int salvoIdx) {
        // Example: with timeslot counts 2 and 3, salvo 1 ends at 2 + 3 - 1 = 4, so its range is 2
        // to 4.
        return getFirstTimeslot(salvoIdx) + getCurrentSettings().getSalvoes().get(salvoIdx).getTimeslotCount() - 1;
    }
}
