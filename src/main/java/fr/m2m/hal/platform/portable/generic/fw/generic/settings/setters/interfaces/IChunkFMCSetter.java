package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * This interface allows the user to receive the parameters sent in the
 * settings chunk.
 *
 */
public interface IChunkFMCSetter {
    /**
     * Address and size of the FMC lossless region are set by separate calls.
     */
    void set_staticParam_addr_fmc_lossless(int value);

    void set_staticParam_size_fmc_lossless(int valueLen);

    void set_staticParam_sum_vm(boolean value);

    void set_dynamicParam_vm_aperture(int numTir, int aperture);
}
