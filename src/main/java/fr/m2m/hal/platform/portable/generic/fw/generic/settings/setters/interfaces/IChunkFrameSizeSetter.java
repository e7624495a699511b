/*
 * Declares setters for the lossless layout: the total frame length, plus the address and size of
 * the shot and footer sections.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkFrameSizeSetter {
    void set_staticParam_size_frame_lossless(int len);

    void set_staticParam_addr_shot_lossless(int value);

    void set_staticParam_size_shot_lossless(int value);

    void set_staticParam_addr_footer_lossless(int value);

    void set_staticParam_size_footer_lossless(int len);
}
