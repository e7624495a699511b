package fr.m2m.hal;

import java.nio.ByteBuffer;

/**
 * A frame held in memory.
 */
public interface IFrame {

    /**
     * @return a view of size bytes of the frame from offset.
     */
    ByteBuffer getBufferView(long offset, int size);
}
