package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

/**
 * The interface IHealth monitor.
 */
public interface IHealthMonitor {
    /**
     * Stream overload detected boolean.
     *
     * @return the boolean
     */
    boolean streamOverloadDetected();
    /**
     * Has free memory boolean.
     *
     * @return the boolean
     */
    boolean canAllocateNativeBuffer(int optionalMem);
    /**
     * Memory overload detected boolean.
     *
     * @return the boolean
     */
    boolean memoryOverloadDetected();
}
