package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import java.nio.ByteBuffer;

/**
 * Ring buffer.
 */
public interface IRingBuffer {
    /**
     * Ring buffer data is initialized.
     *
     * @return true if ring buffer data is initialized, false otherwise
     */
    boolean isInitialized();

    /**
     * Extract a frame from ring buffer.
     *
     * @param buffer A frame/buffer to use for extraction.
     * @throws InterruptedException thread as been interrupted.
     */
    void extractFrame(ByteBuffer buffer) throws InterruptedException;

    /**
     * Extract a fresh frame from ring buffer and remove old data. Use it only for visualization/debug purpose when data may be corrupted/lost.
     *
     * @param buffer A frame/buffer to use for extraction.
     * @throws InterruptedException thread as been interrupted.
     */
    void extractLastFrameAndDrop(ByteBuffer buffer) throws InterruptedException;

    /**
     * Drop a frame from ring buffer.
     * Method used for fast frame drop.
     */
    void dropFrame();

    /**
     * Retrieves lossless frame count available
     */
    int getLosslessFrameCountAvailable();
}
