/*
 * Declares setters for the maximum time slot index of a given configuration and for the number of
 * active salvos.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkSalvoInfoSetter {
    void set_staticParam_indice_time_slot_max_rafale(int num_conf, int value);

    void set_staticParam_rafales_actives_qty(int nb);
}
