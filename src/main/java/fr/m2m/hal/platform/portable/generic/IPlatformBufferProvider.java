package fr.m2m.hal.platform.portable.generic;

import java.nio.ByteBuffer;

/**
 *
 * interface responsible of allocating/releasing ByteBuffer
 */
public interface IPlatformBufferProvider {
    /**
     * allocate a {@link ByteBuffer} (direct/indirect buffer depending configuration) 
     * 
     * @param maxFrameSizeInOctets buffer capacity used during allocation
     * @return {@link ByteBuffer}
     */
    ByteBuffer allocateBuffer(int maxFrameSizeInOctets);
    
    /**
     * release allocated {@link ByteBuffer}
     * 
     * @param buffer {@link ByteBuffer} to release
     */
    void releaseBuffer(ByteBuffer buffer);
}
