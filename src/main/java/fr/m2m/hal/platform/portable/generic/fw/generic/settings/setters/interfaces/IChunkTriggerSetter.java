/*
 * Declares setters for trigger settings: the acquisition mode, software timer values, a coder top
 * count and a coder inhibit flag.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkTriggerSetter {
    void set_staticParam_sq_acq_mode(IChunkTriggerSetter.Sq_acq_mode mode);
    void set_staticParam_c_timer_soft(int value);
    void set_staticParam_c_timer_soft_visualization(int value);
    void set_staticParam_c_cnt_top_coder(int value);
    void set_staticParam_codeur_inhib_actif(boolean state);

    /**
     * Lists the acquisition sources accepted by set_staticParam_sq_acq_mode, namely none, three
     * coders, the software timer, trigger or sync input, or serial RS232.
     */
    public enum Sq_acq_mode {
        AUCUN,
        CODEUR1,
        CODEUR2,
        CODEUR3,
        TIMER_SOFT,
        TRIGGER_IN,
        SYNCHRO_IN,
        RS232
    }
}
