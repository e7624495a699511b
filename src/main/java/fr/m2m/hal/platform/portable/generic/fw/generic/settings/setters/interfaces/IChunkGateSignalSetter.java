/*
 * Declares setters for signal windows, each keyed by a state slot and a gate slot: id, sync and
 * inversion flags, decimation factor, start depth, width and result width.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkGateSignalSetter {
    void set_dynamicParam_w_id(int stateSlot, int gate_slot, int w_id);
    void set_dynamicParam_w_mode(int stateSlot, int gate_slot, boolean w_mode_sync, boolean w_mode_inv);
    void set_dynamicParam_w_dec_factor(int stateSlot, int gate_slot, int w_dec_factor);
    void set_dynamicParam_w_start_depth(int stateSlot, int gate_slot, int w_start_depth);
    void set_dynamicParam_w_width(int stateSlot, int gate_slot, int w_width);
    /**
     * The parameter is named w_dec_result although the method sets the result width.
     */
    void set_dynamicParam_w_result_width(int stateSlot, int gate_slot, int w_dec_result);
}
