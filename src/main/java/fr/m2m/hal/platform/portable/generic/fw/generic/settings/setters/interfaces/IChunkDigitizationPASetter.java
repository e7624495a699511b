/*
 * Declares setters for digitization in the phase array block. Most are dynamic and keyed by slot,
 * and often by channel as well, covering pulse activation and width, emission delays, reception
 * focus, summation, digitization depth and PRF. The static setters at the end are not keyed by
 * slot.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Set parameters relative to the digitization process relative to the phase array block
 *
 */
public interface IChunkDigitizationPASetter {
    void set_dynamicParam_pg_activ_ch(int numSlot, int numVoie, boolean enable);

    void set_dynamicParam_loisRetardEmission_pa(int slot, int channel, double delay);

    void set_dynamicParam_pg_pulse_width_pa(int numTir, double largeur);

    /**
     * The start value and the focus value are passed together in one call for the same slot.
     */
    void set_dynamicParam_st_reception_start_focus(int slot, double startFocus, double focus);

    void set_dynamicParam_st_reception_delay_ch(int slot, int channel, double startDelay, double delay);

    void set_dynamicParam_sum_active_ch(int slot, int channel, boolean enable);

    /**
     * The delay comes with a sampling frequency, and the pipe delay setter below has the same
     * signature.
     */
    void set_dynamicParam_sq_digit_delay(int slot, double delay, double samplingFrequency);

    void set_dynamicParam_pa_pipe_delay(int slot, double delay, double samplingFrequency);

    void set_dynamicParam_sq_digit_depth(int slot, int depth);

    void set_dynamicParam_sq_prf_value(int slot, double value);

    void set_dynamicParam_sum_aperture(int slot, int aperture);

    /**
     * Static and not keyed by slot; it carries one count for the time slots.
     */
    void set_staticParam_sq_time_slot_number(int number);

    void set_staticParam_hv_pulse_voltage_pa(int group, int voltage);

    void set_staticParam_gl_sampling_pa(double value);

    void set_staticParam_iir_e(boolean enable);
}
