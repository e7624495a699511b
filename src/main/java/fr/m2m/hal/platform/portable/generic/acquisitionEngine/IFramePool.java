package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import java.nio.ByteBuffer;

/**
 * Frame pool.
 */
public interface IFramePool {

    /**
     * Get a frame.
     */
    ByteBuffer popFrame();

    /**
     * Get a frame.
     * Do not pop the frame of collection.
     */
    ByteBuffer peekLastFrame();

    /**
     * Add a frame.
     *
     * @param buffer A frame/buffer that need to be processed.
     */
    void addFrame(ByteBuffer buffer);

    /**
     * Clear frame pool.
     */
    void clear();

    /**
     * Returns the number of frame available in pool.
     *
     * @return the number of frame available in pool.
     */
    int size();

    /**
     * Adds frame that must not be returned first.
     *
     * @param buffer A frame/buffer that need to be processed.
     */
    void unpopFrame(ByteBuffer buffer);
}
