/*
 * Declares a single setter that takes one flag for the lossless block selection.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkBlockSelectSetter {
    void set_staticParam_fb_lossless_block_select(boolean enable);
}
