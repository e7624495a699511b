package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import java.nio.ByteBuffer;

/**
 * Frame generator pool.
 */
public interface IFrameGeneratorPool {
    /**
     * Initialize frame size.
     */
    void initializeFrameSize(int frameSize);

    /**
     * Retrieves a new frame.
     *
     * @return the new frame
     * @throws HALOutOfMemoryException Thrown in case of out of memory.
     */
    ByteBuffer getNewFrame() throws HALOutOfMemoryException;

    /**
     * Sets a frame as available.
     *
     * @param buffer A frame/buffer that no longer needed and can be reused.
     */
    void setFrameAsAvailable(ByteBuffer buffer);

    /**
     * Clear frame pool.
     */
    void clear();

    /**
     * Returns the number of frame allocated in current session.
     *
     * @return the number of frame allocated in current session.
     */
    int size();

    /**
     * Returns the frame size for current session.
     *
     * @return the frame size for current session.
     */
    int getFrameSize();
}
