/*
 * Declares setters for coder state, the input/output multiplexer, roll-scan options and simulation
 * values. Per-coder entries take an integer coder index first, and the value to apply follows.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkCoderSetter {
    void set_staticParam_c_state_coder_quadratureMode(int numCodeur, boolean quadratureMode);

    void set_staticParam_c_state_coder_inputAB_inversion(int currentCoder, boolean b);

    void set_staticParam_c_state_coder_invert(int numCodeur, boolean invert);

    void set_staticParam_inout_mux(boolean entree, boolean sortie);

    void set_staticParam_rollscan_enable(boolean enable);

    void set_staticParam_rollscan_press_duration(int pressDuration);

    void set_staticParam_rollscan_en_raz(int resetLoop);

    void set_staticParm_c_mux_coder(int i, boolean b);

    void set_staticParam_c_simu_d(int i, boolean b);

    /**
     * Unlike the simulation setter above it, which takes a flag, this one takes a double value.
     */
    void set_staticParam_c_simu_v(int i, double value);

}
