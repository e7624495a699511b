/*
 * Writes TFM settings into a mapped buffer by forwarding each setter to one of four chunk setters
 * that the constructor builds around the same IBufferMapperSupport the base writer uses.
 * Sequencing, pixel-quantity, offset and mode fields go to the TFM chunk setter. Gate stream and
 * lossless selection go to the gate-general setter, per-gate window fields to the gate-signal
 * setter, and gain, offset and scale values to the TFM gain setter. The class adds no fields
 * beyond these delegates, so any ordering or validation rules are those of the setters.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkGateGeneralSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkGateSignalSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGainTFMSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateGeneralSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateSignalSetter;

public class GekkoGenericFwTFMSettingsBufferWriter
        extends GekkoGenericFwGenericSettingsBufferWriter
        implements IGenericFwTFMSettingsBufferWriter {

    /**
     * Built with the buffer mapper, PA type and platform properties. It receives every ftp_,
     * sq_tfm, fb_lossless_tfm and tfm_img call.
     */
    private final IChunkTFMSetter chunkTFMSetter;

    /**
     * Gate-general and gate-signal setters take only the buffer mapper.
     */
    private final IChunkGateGeneralSetter chunkGateGeneralSetter;
    private final IChunkGateSignalSetter  chunkGateSignalSetter;
    /**
     * The only delegate given the firmware properties, which are not passed to the base writer.
     */
    private final IChunkGainTFMSetter     chunkGainTFMSetter;

    public GekkoGenericFwTFMSettingsBufferWriter(final IBufferMapperSupport bufferMapperSupport,
            final IGekkoFwTFMProperties fwProperties,
            final Tools.EPAType paType,
            final IPlatformProperties platformProperties) {
        // The base writer gets the same buffer mapper and PA type, so inherited setters and the
        // chunk setters write into one buffer.
        super(platformProperties, bufferMapperSupport, paType);
        this.chunkTFMSetter = new ChunkTFMSetter(bufferMapperSupport, paType, platformProperties);

        this.chunkGateGeneralSetter = new ChunkGateGeneralSetter(bufferMapperSupport);
        this.chunkGateSignalSetter = new ChunkGateSignalSetter(bufferMapperSupport);
        this.chunkGainTFMSetter = new ChunkGainTFMSetter(bufferMapperSupport, fwProperties);
    }

    @Override
    public void set_dynamicParam_ftp_rx_activ_ch(final int index, final int value, final boolean enabled) {
        // Receive and transmit active-channel setters forward the index, value and enable flag
        // unchanged.
        this.chunkTFMSetter.set_dynamicParam_ftp_rx_activ_ch(index, value, enabled);
    }

    @Override
    public void set_dynamicParam_ftp_tx_activ_ch(final int index, final int value, final boolean enabled) {
        this.chunkTFMSetter.set_dynamicParam_ftp_tx_activ_ch(index, value, enabled);
    }

    @Override
    public void set_dynamicParam_FTP_Digit_delay(final int index, final double delay, final double samplingFrequency) {
        // Forwards the delay together with the sampling frequency. Any conversion of the delay
        // into a buffer value is left to the chunk setter.
        this.chunkTFMSetter.set_dynamicParam_FTP_Digit_delay(index, delay, samplingFrequency);
    }

    @Override
    public void set_dynamicParam_fb_lossless_tfm_select(final int index, final int value) {
        // Selects the lossless TFM source for the given index, and the call is passed straight
        // through.
        this.chunkTFMSetter.set_dynamicParam_fb_lossless_tfm_select(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_nbr_seq(final int index, final int value) {
        // Sequence count for the given index.
        this.chunkTFMSetter.set_dynamicParam_ftp_nbr_seq(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_a1(final int index, final int value) {
        // This and the other x/z pixel-quantity setters for a1, a2, b1, b2 and ab2 each forward
        // the index and value to the same-named method, with no range check at this level.
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_x_a1(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_a1(final int index, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_z_a1(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_a2(final int index, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_x_a2(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_a2(final int index, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_z_a2(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_b1(final int index, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_x_b1(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_b1(final int index, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_z_b1(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_b2(final int index, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_x_b2(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_b2(final int index, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_z_b2(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_a1(final int index, final int value) {
        // The plain a1, b1, a2, b2, ab1 and ab2 quantity setters below follow the same
        // pass-through pattern.
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_a1(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_b1(final int index, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_b1(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_a2(final int index, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_a2(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_b2(final int index, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_b2(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_ab2(final int index, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_x_ab2(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_ab2(final int index, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_z_ab2(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_ab1(final int index, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_ab1(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_ab2(final int index, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_ab2(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_offset_tofe_tab(final int index, final int value) {
        // Transmit and receive offset-table entries, forwarded by index.
        this.chunkTFMSetter.set_dynamicParam_ftp_offset_tofe_tab(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_offset_tofr_tab(final int index, final int value) {
        this.chunkTFMSetter.set_dynamicParam_ftp_offset_tofr_tab(index, value);
    }

    @Override
    public void set_dynamicParam_ftp_opt_multiSalvoes(final int index, final boolean enabled) {
        // The boolean option setters (multi-salvo, echo-dynamic, mode, PCI mode) take one flag per
        // index and forward it unchanged.
        this.chunkTFMSetter.set_dynamicParam_ftp_opt_multiSalvoes(index, enabled);
    }

    @Override
    public void set_dynamicParam_ftp_opt_echoDyn(final int index, final boolean enabled) {
        this.chunkTFMSetter.set_dynamicParam_ftp_opt_echoDyn(index, enabled);
    }

    @Override
    public void set_dynamicParam_ftp_mode(final int index, final boolean enabled) {
        this.chunkTFMSetter.set_dynamicParam_ftp_mode(index, enabled);
    }

    @Override
    public void set_dynamicParam_sq_tfm_seq_tsn(final int index, final int value) {
        // TSN value for the TFM sequence at this index.
        this.chunkTFMSetter.set_dynamicParam_sq_tfm_seq_tsn(index, value);
    }

    @Override
    public void set_staticParam_tfm_img_qty(final int value) {
        // The only static TFM parameter here: it takes no index and sets a single value.
        this.chunkTFMSetter.set_staticParam_tfm_img_qty(value);
    }

    @Override
    public void set_dynamicParam_ftp_pci_mode(final int index, final boolean enabled) {
        this.chunkTFMSetter.set_dynamicParam_ftp_pci_mode(index, enabled);
    }

    @Override
    public void set_dynamicParam_gate_number_stream(final int index, final int value) {
        // Gate-general fields are indexed by gate only.
        this.chunkGateGeneralSetter.set_dynamicParam_gate_number_stream(index, value);
    }

    @Override
    public void set_dynamicParam_fb_lossless_gate_select(final int index, final int value) {
        this.chunkGateGeneralSetter.set_dynamicParam_fb_lossless_gate_select(index, value);
    }

    @Override
    public void set_dynamicParam_w_id(final int gateIndex, final int tfmGateIndex, final int value) {
        // Gate-signal fields take two indices, the gate and the TFM gate, and forward them in that
        // order.
        this.chunkGateSignalSetter.set_dynamicParam_w_id(gateIndex, tfmGateIndex, value);
    }

    @Override
    public void set_dynamicParam_w_mode(final int gateIndex,
            final int tfmGateIndex,
            final boolean useSignalGate,
            final boolean enabled) {
        // Passes both flags: whether the signal gate is used, and whether the window is enabled.
        this.chunkGateSignalSetter
                .set_dynamicParam_w_mode(gateIndex, tfmGateIndex, useSignalGate, enabled);
    }

    @Override
    public void set_dynamicParam_w_dec_factor(final int gateIndex, final int tfmGateIndex, final int value) {
        this.chunkGateSignalSetter.set_dynamicParam_w_dec_factor(gateIndex, tfmGateIndex, value);
    }

    @Override
    public void set_dynamicParam_w_start_depth(final int gateIndex, final int tfmGateIndex, final int value) {
        this.chunkGateSignalSetter.set_dynamicParam_w_start_depth(gateIndex, tfmGateIndex, value);
    }

    @Override
    public void set_dynamicParam_w_width(final int gateIndex, final int tfmGateIndex, final int value) {
        this.chunkGateSignalSetter.set_dynamicParam_w_width(gateIndex, tfmGateIndex, value);
    }

    @Override
    public void set_dynamicParam_w_result_width(final int gateIndex, final int tfmGateIndex, final int value) {
        this.chunkGateSignalSetter.set_dynamicParam_w_result_width(gateIndex, tfmGateIndex, value);
    }

    /**
     * The three gain setters are final, so subclasses cannot reroute them, and they always reach
     * chunkGainTFMSetter. They are indexed by channel reference.
     */
    @Override
    public final void set_dynamicParam_daca_offset(final int channelRefIndex, final double value) {
        this.chunkGainTFMSetter.set_dynamicParam_daca_offset(channelRefIndex, value);
    }

    @Override
    public final void set_dynamicParam_dg_gain_value(final int channelRefIndex, final double value) {
        this.chunkGainTFMSetter.set_dynamicParam_dg_gain_value(channelRefIndex, value);
    }

    @Override
    public final void set_dynamicParam_dg_gain_ajust_value(final int channelRefIndex, final double value) {
        this.chunkGainTFMSetter.set_dynamicParam_dg_gain_ajust_value(channelRefIndex, value);
    }

    @Override
    public void set_dynamicParam_tfm_data_scale_factor(final int channelReceptionIndex, final double value) {
        // Indexed by reception channel, unlike the gain setters above, and not final, so a
        // subclass may override it.
        this.chunkGainTFMSetter.set_dynamicParam_tfm_data_scale_factor(channelReceptionIndex, value);
    }

}
