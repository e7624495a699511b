/*
 * Declares per-slot setters for the number of streamed gates and an integer gate selection mask.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkGateGeneralSetter {
    void set_dynamicParam_gate_number_stream(int stateSlot, int hg_gate_nb);

    void set_dynamicParam_fb_lossless_gate_select(int stateSlot, int gate_select_mask);
}
