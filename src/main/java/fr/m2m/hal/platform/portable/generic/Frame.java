/*
 * Holds a caller-supplied ByteBuffer and a read-only view of it, from which getBufferView cuts
 * byte-range slices sharing content and byte order.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.m2m.hal.IFrame;

import java.nio.ByteBuffer;

public class Frame implements IFrame {
    private ByteBuffer buffer;
    private ByteBuffer bufferSrc;
    
    public void setBuffer(ByteBuffer buffer) {
        if (buffer == null) {
            this.buffer = null;
            this.bufferSrc = null;
        } else {
            this.bufferSrc = buffer;
            // The view starts at the source's current position; slice resets order, so the
            // source's order is copied.
            this.buffer = this.bufferSrc.asReadOnlyBuffer().slice();
            this.buffer.order(buffer.order());
        }
    }
   
    public ByteBuffer getBuffer() {
        return buffer;
    }
    
    public ByteBuffer getBufferSrc() {
        return bufferSrc;
    }

    @Override
    public ByteBuffer getBufferView(long offset, int size) {
        // E.g. offset 16, size 8 exposes bytes 16 to 23; clear then restores the full view.
        this.buffer.position((int) offset);
        this.buffer.limit((int) (offset+size));
        ByteBuffer sliceBuffer = this.buffer.slice();
        this.buffer.clear();
        sliceBuffer.order(this.buffer.order());
        return sliceBuffer;
    }
}
