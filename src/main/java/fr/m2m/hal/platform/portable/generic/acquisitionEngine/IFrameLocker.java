package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import java.nio.ByteBuffer;

/**
 * The interface Frame monitor.
 */
public interface IFrameLocker {
    /**
     * Return a frame that has no lock on it.
     *
     * @return A frame that has no lock on it.
     */
    ByteBuffer get();

    /**
     * Locks a frame.
     *
     * @param buffer A frame/buffer that needs to be locked.
     */
    void put(ByteBuffer buffer);
}
