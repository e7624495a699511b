package fr.m2m.hal.access;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Access to the frames of a data file.
 */
public interface IFrameAccess extends AutoCloseable {

    int getFrameVersion();

    IFrameInfo getFrameInfo();

    IFrameExtractor createFrameExtractor();

    int getAvailableFrameCount();

    int getAvailableFrameId(int frameIndex);

    boolean isFrameAvailable(int frameId);

    /**
     * @return a buffer able to hold a frame of this capacity.
     */
    ByteBuffer allocateBuffer(int capacity);

    void readFrame(int frameId, ByteBuffer frameBuffer) throws IOException;

    void readFramePart(int frameId, long offset, int size, ByteBuffer frameBuffer) throws IOException;

    @Override
    void close();
}
