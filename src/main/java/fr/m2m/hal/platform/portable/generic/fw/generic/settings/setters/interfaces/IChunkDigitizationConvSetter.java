/*
 * Declares setters for digitization in the converter block. Static values such as pulse voltage
 * and sampling factor are keyed by slot only. Dynamic channel masks and pulse widths take both a
 * slot and a group.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Set parameters relative to the digitization process relative to the converter block
 *
 */
public interface IChunkDigitizationConvSetter {
    void set_staticParam_hv_pulse_voltage_conv(int voltageSlot, int voltage);

    void set_staticParam_gl_sampling_cv(int acqSlot, double samplingRateFactor);

    void set_dynamicParam_pg_conv_activ_ch(int slot, int group, boolean mask);

    void set_dynamicParam_pg_pulse_width_conv(int slot, int group, double width);

    void set_dynamicParam_loisRetardEmission_cv(int i, int t, double p);

    /**
     * The pipe delay arrives as two doubles, a coarse part and a fine part, in a single call.
     */
    void set_dynamicParam_conv_pipe_delay(int slot, double coarse, double fine);

    void set_dynamicParam_conv_control_bits(int slot, boolean bits);
}
