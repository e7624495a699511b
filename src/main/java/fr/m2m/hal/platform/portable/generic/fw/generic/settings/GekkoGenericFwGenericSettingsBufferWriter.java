/*
 * Builds a device parameter buffer through one shared IBufferMapperSupport. The constructor
 * creates one chunk setter per area of the buffer, and every setter is bound to that same mapper.
 * Each set_ method then forwards its arguments unchanged to the setter that owns the field, so all
 * writes reach the mapper's buffer, which getBuff and writeBuffer expose. getSettingMaxValue and
 * getSettingMinValue derive a parameter's bounds from the bit size and type the mapper reports for
 * it. The export methods pass a file, and optionally a list of groups to skip, to the mapper's
 * text or binary export.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.SettingType;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkAcquisitionTriggerSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkBlockSelectSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkCoderSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkDACSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkFMCSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkFrameIdSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkFrameSizeSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkSalvoInfoSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkTransducerCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkBlockSelectSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCoderSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDACSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFMCSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameIdSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameSizeSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkSalvoInfoSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTriggerSetter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Classe intermédiaire permettant de centraliser la logique pour écrire dans un buffer de paramètres.
 */
public abstract class GekkoGenericFwGenericSettingsBufferWriter implements IGekkoGenericFwGenericSettingsBufferWriter {

    /** Les propriétés de la plateforme. */
    private final IPlatformProperties platformProperties;

    /** Le support de construction du buffer de paramètres. */
    public final IBufferMapperSupport bufferMapperSupport;

    /** Le setter pour la partie static_param du buffer. */
    private final IChunkFrameIdSetter chunkFrameIdSetter;

    /** Le setter pour la partie static_param du buffer. */
    private final IChunkFrameSizeSetter chunkFrameSizeSetter;

    /** Le setter pour la partie static_param du buffer. */
    private final IChunkTriggerSetter chunkAcquisitionTriggerSetter;

    /** Le setter pour les parties static_param et dynamic_param du buffer. */
    private final IChunkDigitizationPASetter chunkDigitizationSetter;

    /** Le setter pour la partie static_param du buffer. */
    private final IChunkSalvoInfoSetter chunkSalvoInfoSetter;

    /** Le setter pour les courbes DAC et la partie dynamic_param du buffer. */
    private final IChunkDACSetter chunkDACSetter;

    /** Le setter pour la partie static_param du buffer. */
    private final IChunkBlockSelectSetter chunkBlockSelectSetter;

    /** Le setter pour la partie static_param du buffer. */
    private final IChunkCoderSetter chunkCoderSetter;

    /** Le setter pour la partie static_param du buffer. */
    private final IChunkTransducerCalibrationPASetter chunkTransducerCalibrationPASetter;

    /** Le setter pour la partie static_param du buffer. */
    private final IChunkCalibrationPASetter chunkCalibrationPASetter;

    /** Le setter pour les parties static_param et dynamic_param du buffer. */
    private final IChunkFMCSetter chunkFMCSetter;

    /**
     * @param platformProperties Les propriétés de la plateforme
     * @param bufferMapperSupport Le support du buffer de paramètres
     * @param paType Le type de PA
     */
    public GekkoGenericFwGenericSettingsBufferWriter(final IPlatformProperties platformProperties,
                                                     final IBufferMapperSupport bufferMapperSupport,
                                                     final Tools.EPAType paType) {

        // Stored for getPlatformProperties; the only setter that also receives it is the
        // digitization setter below.
        this.platformProperties = platformProperties;
        // The same mapper instance is kept here, exposed by getBufferMapperSupport and passed to
        // every setter, so the setters and the export methods all operate on one shared buffer
        // mapping.
        this.bufferMapperSupport = bufferMapperSupport;

        // Création des setters
        this.chunkFrameIdSetter = new ChunkFrameIdSetter(bufferMapperSupport);
        // Frame layout fields (addresses and sizes of the lossless frame, shot and footer) are
        // handled by this setter.
        this.chunkFrameSizeSetter = new ChunkFrameSizeSetter(bufferMapperSupport);
        // Acquisition mode, software timers, the top-coder counter and coder inhibition are all
        // routed through this one trigger setter.
        this.chunkAcquisitionTriggerSetter = new ChunkAcquisitionTriggerSetter(bufferMapperSupport);
        // The digitization setter is the only one built with the platform properties and the PA
        // type, in addition to the mapper.
        this.chunkDigitizationSetter = new ChunkDigitizationPASetter(platformProperties,
                                                                     bufferMapperSupport,
                                                                     paType);

        // Salvo data is handled here: the active salvo count and the maximum time slot index per
        // salvo.
        this.chunkSalvoInfoSetter = new ChunkSalvoInfoSetter(bufferMapperSupport);

        // Handles both the DAC curve tables and the per-index dynamic DAC fields (curve id,
        // enable, offset, mode).
        this.chunkDACSetter = new ChunkDACSetter(bufferMapperSupport);

        // Only the lossless block selection flag goes through this setter.
        this.chunkBlockSelectSetter = new ChunkBlockSelectSetter(bufferMapperSupport);

        // Coder channel states, in/out multiplexing, rollscan options and the simulation fields
        // are all grouped in this setter.
        this.chunkCoderSetter = new ChunkCoderSetter(bufferMapperSupport);

        // Two separate calibration setters are created: the transducer one receives per-channel
        // gains, the PA one receives gain values and their count.
        this.chunkTransducerCalibrationPASetter = new ChunkTransducerCalibrationPASetter(bufferMapperSupport);
        this.chunkCalibrationPASetter = new ChunkCalibrationPASetter(bufferMapperSupport);

        // FMC-related fields, static addresses and sizes plus the dynamic VM aperture, are grouped
        // here.
        this.chunkFMCSetter = new ChunkFMCSetter(bufferMapperSupport);
    }

    @Override
    public void updateSettingsMapping() {
        // Only the shared mapper is refreshed; the setters keep their references to this same
        // object, so they use the updated groups without being rebuilt.
        this.bufferMapperSupport.updateGroups();
    }

    /**
     * @param paramName Le paramètre
     * @return La valeur maximale du paramètre
     *
     *         Retourne la valeur max qu'accepte le paramètre
     */
    @Override
    public double getSettingMaxValue(final String paramName) {

        // Both the bit size and the type are looked up by parameter name from the mapper, and the
        // switch below combines them into a bound.
        final int bitSize = this.bufferMapperSupport.getParamSizeInBit(paramName);
        final SettingType type = this.bufferMapperSupport.getParamType(paramName);

        switch (type) {
        case Flags:
        case Unsigned:
            // Flags and Unsigned share a branch and return 2 to the power of the bit size, e.g. a
            // parameter of 8 bits gives 2^8 = 256.0.
            return Math.pow(2, bitSize);
        case Signed:
            // One bit is taken by the sign, so a Signed parameter of 8 bits gives 2^7 - 1 = 127.0,
            // and one of 16 bits gives 32767.0.
            return Math.pow(2, bitSize - 1) - 1;
        case Float:
            // Float is accepted only when the mapper reports exactly 32 bits; any other size
            // raises HALInternalException instead of returning a bound.
            if (bitSize != 32) {
                throw new HALInternalException("Float type must be coded on 32 bits!");
            }
            // The largest finite float, about 3.4E38, is widened to double when returned.
            return Float.MAX_VALUE;
        default:
            // Any SettingType constant not listed above raises HALUnsupportedOperationException
            // rather than returning a default.
            throw new HALUnsupportedOperationException();
        }

    }

    /**
     * @param paramName Le paramètre
     * @return La valeur min du paramètre
     *
     *         Retourne la valeur min qu'accepte le paramètre
     */
    @Override
    public double getSettingMinValue(final String paramName) {

        final int bitSize = this.bufferMapperSupport.getParamSizeInBit(paramName);
        final SettingType type = this.bufferMapperSupport.getParamType(paramName);

        switch (type) {
        case Flags:
        case Unsigned:
            // The minimum for Flags and Unsigned is 0 whatever the bit size.
            return 0;
        case Signed:
            // The negative side has one more value than the positive one: 8 bits gives -2^7 =
            // -128.0, matching the 127.0 returned as the maximum.
            return -Math.pow(2, bitSize - 1);
        case Float:
            // The same 32-bit check as in getSettingMaxValue, so both bounds of a Float parameter
            // fail the same way on a wrong size.
            if (bitSize != 32) {
                throw new HALInternalException("Float type must be coded on 32 bits!");
            }
            // Symmetric with the maximum: the negative of the largest finite float.
            return -Float.MAX_VALUE;
        default:
            throw new HALUnsupportedOperationException();
        }

    }

    @Override
    public boolean settingExists(final String paramName) {
        // A name is considered present when the mapper counts one or more occurrences, so a name
        // found several times also exists; a count of zero means absent.
        return this.bufferMapperSupport.countParam(paramName) >= 1;
    }

    @Override
    public void initializeWithDefaultValues(final int timeslotCount) {
        // The time slot count is passed straight to the mapper, which fills the buffer with its
        // default values for that count.
        this.bufferMapperSupport.initializeWithDefaultValues(timeslotCount);
    }

    @Override
    public final void exportSettings(final File file, final boolean lite) throws IOException {

        // The group list is chosen before the export call so that both branches produce a non-null
        // array for the mapper.
        final String[] groupsToIgnore;
        if (lite) {
            // Lite mode leaves out the DAC_CURVE and FIR_SET groups; full mode passes an empty
            // array, so no group is skipped.
            groupsToIgnore = new String[] { "DAC_CURVE", "FIR_SET" };
        } else {
            groupsToIgnore = new String[] {};
        }

        // Text export is done entirely by the mapper, with the groups chosen above excluded.
        this.bufferMapperSupport.exportSettingsInTxtFormat(file, groupsToIgnore);
    }

    @Override
    public final void exportSettingsOld(final File file, final boolean lite) throws IOException {

        // Same group selection as exportSettings; only the mapper method called differs.
        final String[] groupsToIgnore;
        if (lite) {
            groupsToIgnore = new String[] { "DAC_CURVE", "FIR_SET" };
        } else {
            groupsToIgnore = new String[] {};
        }

        // Routed to the mapper's older text format export, with the same excluded groups as the
        // lite or full selection above.
        this.bufferMapperSupport.exportSettingsInTxtFormatOld(file, groupsToIgnore);
    }

    @Override
    public final void writeBuffer(final File file) throws IOException {
        // The binary export takes no group filter, so the whole buffer as held by the mapper is
        // written to the file.
        this.bufferMapperSupport.exportSettingsInBinaryFile(file);
    }

    public final IBufferMapperSupport getBufferMapperSupport() {
        // Returns the same object as the public bufferMapperSupport field.
        return this.bufferMapperSupport;
    }

    @Override
    public ByteBuffer getBuff() {
        // The buffer comes from the mapper, which all setters write through, so it reflects every
        // set_ call made through this writer.
        return this.bufferMapperSupport.getBuffer();
    }

    @Override
    public final void set_staticParam_size_frame_lossless(final int size_frame_lossless) {
        // All frame size and address setters from here to set_staticParam_size_footer_lossless
        // forward their value unchanged to the frame size setter.
        this.chunkFrameSizeSetter.set_staticParam_size_frame_lossless(size_frame_lossless);
    }

    @Override
    public final void set_staticParam_addr_shot_lossless(final int addr_shot_lossless) {
        this.chunkFrameSizeSetter.set_staticParam_addr_shot_lossless(addr_shot_lossless);
    }

    @Override
    public final void set_staticParam_size_shot_lossless(final int size_shot_lossless) {
        this.chunkFrameSizeSetter.set_staticParam_size_shot_lossless(size_shot_lossless);
    }

    @Override
    public void set_staticParam_addr_footer_lossless(int addr_footer_lossless) {
        this.chunkFrameSizeSetter.set_staticParam_addr_footer_lossless(addr_footer_lossless);
    }

    @Override
    public void set_staticParam_size_footer_lossless(final int size_footer_lossless) {
        this.chunkFrameSizeSetter.set_staticParam_size_footer_lossless(size_footer_lossless);
    }

    @Override
    public final void set_staticParam_sq_acq_mode(final IChunkTriggerSetter.Sq_acq_mode sq_acq_mode) {
        // The acquisition mode is given as the Sq_acq_mode enum declared in IChunkTriggerSetter
        // and forwarded as is.
        this.chunkAcquisitionTriggerSetter.set_staticParam_sq_acq_mode(sq_acq_mode);
    }

    @Override
    public final void set_staticParam_c_timer_soft(final int c_timer_soft) {
        this.chunkAcquisitionTriggerSetter.set_staticParam_c_timer_soft(c_timer_soft);
    }

    @Override
    public void set_staticParam_c_timer_soft_visualization(final int c_timer_soft_preview) {
        // The argument named c_timer_soft_preview is passed to the visualization timer setter of
        // the trigger setter.
        this.chunkAcquisitionTriggerSetter.set_staticParam_c_timer_soft_visualization(c_timer_soft_preview);
    }

    @Override
    public final void set_staticParam_c_cnt_top_coder(final int c_cnt_top_coder) {
        this.chunkAcquisitionTriggerSetter.set_staticParam_c_cnt_top_coder(c_cnt_top_coder);
    }

    @Override
    public void set_staticParam_codeur_inhib_actif(final boolean inhib_codeur) {
        // The boolean coder inhibit flag is written through the trigger setter, not the coder
        // setter.
        this.chunkAcquisitionTriggerSetter.set_staticParam_codeur_inhib_actif(inhib_codeur);
    }

    @Override
    public final void set_staticParam_cg_gain_channel_ch(final int index, final double cg_gain_ch) {
        // Per-channel gain goes to the transducer calibration setter, while
        // set_staticParam_pa_gain_value uses the PA calibration setter.
        this.chunkTransducerCalibrationPASetter.set_staticParam_cg_gain_channel_ch(index, cg_gain_ch);
    }

    @Override
    public final void set_dynamicParam_pg_activ_ch(final int line, final int colonne, final boolean pg_activ_ch) {
        // Per-element dynamic fields are addressed by a line and a column pair, unlike most other
        // setters, which take a single index.
        this.chunkDigitizationSetter.set_dynamicParam_pg_activ_ch(line, colonne, pg_activ_ch);
    }

    @Override
    public final void set_dynamicParam_loisRetardEmission_pa(final int index,
                                                             final int loisRetardEmission_pa,
                                                             final double value) {
        // The index, the emission delay law index and the value are forwarded together to the
        // digitization setter.
        this.chunkDigitizationSetter.set_dynamicParam_loisRetardEmission_pa(index, loisRetardEmission_pa, value);
    }

    @Override
    public final void set_dynamicParam_pg_pulse_width_pa(final int index, final double pg_pulse_width_pa) {
        this.chunkDigitizationSetter.set_dynamicParam_pg_pulse_width_pa(index, pg_pulse_width_pa);
    }

    @Override
    public final void set_dynamicParam_st_reception_start_focus(final int index,
                                                                final double index_ech_focus,
                                                                final double depth) {
        // Both the sample index and the depth are forwarded; this writer does no conversion
        // between them.
        this.chunkDigitizationSetter.set_dynamicParam_st_reception_start_focus(index, index_ech_focus, depth);
    }

    @Override
    public void set_dynamicParam_st_reception_delay_ch(final int line,
                                                       final int colonne,
                                                       final double delayInIndex,
                                                       final double delayInMeters) {
        // The reception delay is given both as an index and in meters, and both values are
        // forwarded unchanged.
        this.chunkDigitizationSetter.set_dynamicParam_st_reception_delay_ch(line, colonne, delayInIndex, delayInMeters);
    }

    @Override
    public void set_dynamicParam_sum_active_ch(final int line, final int colonne, final boolean sum_active_channels) {
        this.chunkDigitizationSetter.set_dynamicParam_sum_active_ch(line, colonne, sum_active_channels);
    }

    @Override
    public final void set_dynamicParam_sq_digit_delay(final int index,
                                                      final double delay,
                                                      final double samplingFrequency) {
        // The delay and the sampling frequency are forwarded together; any conversion between them
        // happens in the digitization setter.
        this.chunkDigitizationSetter.set_dynamicParam_sq_digit_delay(index, delay, samplingFrequency);
    }

    @Override
    public final void set_dynamicParam_pa_pipe_delay(final int index,
                                                     final double delay,
                                                     final double samplingFrequency) {
        // Same argument shape as set_dynamicParam_sq_digit_delay: index, delay and sampling
        // frequency, forwarded unchanged.
        this.chunkDigitizationSetter.set_dynamicParam_pa_pipe_delay(index,
                                                                    delay,
                                                                    samplingFrequency);
    }

    @Override
    public final void set_dynamicParam_sq_digit_depth(final int index, final int sq_digit_depth) {
        this.chunkDigitizationSetter.set_dynamicParam_sq_digit_depth(index, sq_digit_depth);
    }

    @Override
    public final void set_dynamicParam_sq_prf_value(final int index, final double sq_prf_value) {
        // The PRF value is passed as a double per index and forwarded unchanged.
        this.chunkDigitizationSetter.set_dynamicParam_sq_prf_value(index, sq_prf_value);
    }

    @Override
    public final void set_dynamicParam_sum_aperture(final int index, final int sum_aperture) {
        this.chunkDigitizationSetter.set_dynamicParam_sum_aperture(index, sum_aperture);
    }

    @Override
    public final void set_staticParam_sq_time_slot_number(final int sq_time_slot_number) {
        // The time slot count is a static field, but it is written through the digitization
        // setter, which also handles the dynamic per-slot fields.
        this.chunkDigitizationSetter.set_staticParam_sq_time_slot_number(sq_time_slot_number);
    }

    @Override
    public final void set_staticParam_hv_pulse_voltage_pa(final int index, final int hv_pulse_voltage_pa) {
        this.chunkDigitizationSetter.set_staticParam_hv_pulse_voltage_pa(index, hv_pulse_voltage_pa);
    }

    @Override
    public final void set_staticParam_gl_sampling_pa(final double frequency) {
        // A single global sampling frequency, with no index, forwarded to the digitization setter.
        this.chunkDigitizationSetter.set_staticParam_gl_sampling_pa(frequency);
    }

    @Override
    public void set_staticParam_iir_e(final boolean asc_iir_e_set_filt) {
        // The IIR filter enable flag is also routed through the digitization setter.
        this.chunkDigitizationSetter.set_staticParam_iir_e(asc_iir_e_set_filt);
    }

    @Override
    public void set_dac_curve(final int index, final double[] x, final double[] y) {
        // The x and y arrays are passed as given; any check on their lengths is left to the DAC
        // setter.
        this.chunkDACSetter.set_dac_curve(index, x, y);
    }

    @Override
    public final void set_dynamicParam_dacd_curve_id(final int index, final int dacd_curve_id) {
        // The curve id selects, per index, which curve written through set_dac_curve applies.
        this.chunkDACSetter.set_dynamicParam_dacd_curve_id(index, dacd_curve_id);
    }

    @Override
    public void set_dynamicParam_dacd_e(final int index, final boolean dacd_e) {
        this.chunkDACSetter.set_dynamicParam_dacd_e(index, dacd_e);
    }

    @Override
    public void set_dynamicParam_dacd_offset(final int index, final double dacd_offset) {
        this.chunkDACSetter.set_dynamicParam_dacd_offset(index, dacd_offset);
    }

    @Override
    public void set_dynamicParam_dacd_mode(final int index, final boolean dacd_mode) {
        this.chunkDACSetter.set_dynamicParam_dacd_mode(index, dacd_mode);
    }

    @Override
    public final void set_staticParam_settings_id(final short idPart1, final short idPart2) {
        // The settings identifier is given as two short parts and written by the frame id setter.
        this.chunkFrameIdSetter.set_staticParam_settings_id(idPart1, idPart2);
    }

    @Override
    public final void set_staticParam_frame_version(final short frame_version) {
        this.chunkFrameIdSetter.set_staticParam_frame_version(frame_version);
    }

    @Override
    public final void set_staticParam_indice_time_slot_max_rafale(final int index,
                                                                  final int indice_time_slot_max_rafale) {
        // Salvo fields go through the salvo info setter: per-index maximum time slot here, active
        // salvo count just below.
        this.chunkSalvoInfoSetter.set_staticParam_indice_time_slot_max_rafale(index, indice_time_slot_max_rafale);
    }

    @Override
    public final void set_staticParam_rafales_actives_qty(final int rafales_actives_qty) {
        this.chunkSalvoInfoSetter.set_staticParam_rafales_actives_qty(rafales_actives_qty);
    }

    @Override
    public final void set_staticParam_fb_lossless_block_select(final boolean enable) {
        // A single flag that enables or disables lossless block selection.
        this.chunkBlockSelectSetter.set_staticParam_fb_lossless_block_select(enable);
    }

    @Override
    public void set_staticParam_c_state_coder_quadratureMode(final int ch,
                                                             final boolean c_state_coder_quadratureMode) {
        // Coder flags are given per channel number ch and forwarded to the coder setter.
        this.chunkCoderSetter.set_staticParam_c_state_coder_quadratureMode(ch, c_state_coder_quadratureMode);
    }

    @Override
    public void set_staticParam_c_state_coder_inputAB_inversion(final int ch,
                                                                final boolean c_state_coder_inputAB_inversion) {
        this.chunkCoderSetter.set_staticParam_c_state_coder_inputAB_inversion(ch, c_state_coder_inputAB_inversion);
    }

    @Override
    public void set_staticParam_c_state_coder_invert(final int ch, final boolean c_state_coder_invert) {
        this.chunkCoderSetter.set_staticParam_c_state_coder_invert(ch, c_state_coder_invert);
    }

    @Override
    public void set_staticParam_inout_mux(final boolean c_in_mux, final boolean c_out_mux) {
        // Both multiplexer flags are set in one call and forwarded together.
        this.chunkCoderSetter.set_staticParam_inout_mux(c_in_mux, c_out_mux);
    }

    @Override
    public void set_staticParam_rollscan_enable(final boolean rollscan_enable) {
        this.chunkCoderSetter.set_staticParam_rollscan_enable(rollscan_enable);
    }

    @Override
    public void set_staticParam_rollscan_press_duration(final int rollscan_press_duration) {
        // The rollscan press duration and the reset field are integers forwarded unchanged, like
        // the enable flag above.
        this.chunkCoderSetter.set_staticParam_rollscan_press_duration(rollscan_press_duration);
    }

    @Override
    public void set_staticParam_rollscan_en_raz(final int rollscan_en_raz) {
        this.chunkCoderSetter.set_staticParam_rollscan_en_raz(rollscan_en_raz);
    }

    @Override
    public void set_staticParm_c_mux_coder(final int index, final boolean c_mux_coder) {
        // The coder multiplexer flag is given per index and forwarded to the coder setter.
        this.chunkCoderSetter.set_staticParm_c_mux_coder(index, c_mux_coder);
    }

    @Override
    public void set_staticParam_c_simu_d(final int index, final boolean c_simu_d) {
        this.chunkCoderSetter.set_staticParam_c_simu_d(index, c_simu_d);
    }

    @Override
    public void set_staticParam_c_simu_v(final int index, final double c_simu_v) {
        // The simulation value is a double per index, while set_staticParam_c_simu_d above takes a
        // boolean per index.
        this.chunkCoderSetter.set_staticParam_c_simu_v(index, c_simu_v);
    }

    @Override
    public void set_staticParam_pa_gain_value(final int index, final int pa_gain_value) {
        // PA gain values are written per index through the PA calibration setter.
        this.chunkCalibrationPASetter.set_staticParam_pa_gain_value(index, pa_gain_value);
    }

    @Override
    public int count_staticParam_pa_gain_values() {
        // The count comes from the PA calibration setter, which holds the gain values written by
        // set_staticParam_pa_gain_value.
        return this.chunkCalibrationPASetter.count_staticParam_pa_gain_values();
    }

    @Override
    public void set_staticParam_addr_fmc_lossless(final int addr_fmc_lossless) {
        // Address and size of the FMC lossless area go to the FMC setter, as do the VM summing
        // flag and aperture below.
        this.chunkFMCSetter.set_staticParam_addr_fmc_lossless(addr_fmc_lossless);
    }

    @Override
    public void set_staticParam_size_fmc_lossless(final int size_fmc_lossless) {
        this.chunkFMCSetter.set_staticParam_size_fmc_lossless(size_fmc_lossless);
    }

    @Override
    public void set_staticParam_sum_vm(final boolean fmc_sum_vm) {
        this.chunkFMCSetter.set_staticParam_sum_vm(fmc_sum_vm);
    }

    @Override
    public void set_dynamicParam_vm_aperture(final int index, final int vm_aperture) {
        // The VM aperture is the only dynamic, per-index field handled by the FMC setter.
        this.chunkFMCSetter.set_dynamicParam_vm_aperture(index, vm_aperture);
    }

    public IPlatformProperties getPlatformProperties() {
        // Returns the platform properties given to the constructor.
        return this.platformProperties;
    }

}
