/*
 * Keeps a frame-aligned ring buffer that a data provider fills with the lossless stream, and
 * copies frames out of it one at a time for consumer threads. Callers run initialize to size and
 * allocate the buffer, start to hand it to the provider, then extractFrame,
 * extractLastFrameAndDrop or dropFrame to consume, and stop, clear or release at the end; clear
 * and release refuse to run while started. The read offset and the available frame count are
 * shared state: each consumption moves the offset by whole frames and reports the consumed bytes
 * to the provider, whose reply becomes the new count. The first frame extracted after initialize
 * or clear is characterized, and the resulting frame info and extractor are kept for the getters.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.cea.impact.core.LogSettings;
import fr.cea.impact.core.utils.io.ByteBufferTools;
import fr.m2m.hal.IGeneralPlatformProperties;
import fr.m2m.hal.access.CaptureFrameExtractorFactory;
import fr.m2m.hal.access.CaptureFrameInfo;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.platform.portable.generic.IPlatformBufferProvider;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The type Ring buffer.
 */
public class RingBuffer implements IRingBuffer {
    /**
     * Maximum size (in bytes) of the lossless stream buffer.
     */
    private static final int LOSSLESS_STREAM_BUFFER_SIZE_MAX = 134_217_728;

    private final IDataProvider dataProvider;
    private final IPlatformBufferProvider platformBufferProvider;
    private final IGeneralPlatformProperties platformProperties;
    private int fwFrameVersion;
    /** Ring buffer that will store lossless stream from IDataProvider. */
    private ByteBuffer losslessStreamBuffer;
    /**
     * Whole frames readable now; refreshed from the provider's reply while started and lowered
     * locally while stopped.
     */
    private int losslessFrameCountAvailable;
    private boolean started = false;

    private int losslessFrameSize;
    /**
     * Byte offset of the next frame; it only ever moves by whole frames modulo a capacity that is
     * a multiple of the frame size, so it stays frame-aligned and a frame never wraps past the
     * buffer end.
     */
    private int losslessStreamBufferReadOffset;

    private int losslessFrameId;
    private IFrameInfo losslessFrameInfo;
    private IFrameExtractor losslessFrameExtractor;

    /**
     * Reentrant because the public extract methods hold it while calling extractFrame_internal,
     * which locks it a second time.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Constructor.
     *
     * @param dataProvider        the data provider used to feed the ringbuffer
     * @param platformBufferProvider the buffer provider
     * @param platformProperties  the platform properties
     */
    public RingBuffer(IDataProvider dataProvider, IPlatformBufferProvider platformBufferProvider, IGeneralPlatformProperties platformProperties) {
        this.dataProvider = dataProvider;
        this.platformBufferProvider = platformBufferProvider;
        this.platformProperties = platformProperties;
    }

    /**
     * Initialize.
     */
    public void initialize(int losslessFrameSize, int fwFrameVersion) {
        this.losslessFrameSize = losslessFrameSize;
        this.fwFrameVersion = fwFrameVersion;
        // Dropping the cached info and extractor makes the next extraction characterize the frames
        // again.
        this.losslessFrameInfo = null;
        this.losslessFrameExtractor = null;
        this.losslessFrameCountAvailable = 0;

        // Keep ringbuffer aligned to frame size
        int losslessStreamBufferSize = LOSSLESS_STREAM_BUFFER_SIZE_MAX - (LOSSLESS_STREAM_BUFFER_SIZE_MAX % this.losslessFrameSize);
        if (losslessStreamBufferSize == 0) {
            throw new HALException("Frame size too big. Can not allocate lossless stream buffer !");
        }

        this.losslessStreamBuffer = this.platformBufferProvider.allocateBuffer(losslessStreamBufferSize);
        this.losslessStreamBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // Restarts the throughput measurement used by the extract methods.
        totalFrameCount = 0;
        tLastPrint = 0;
        this.started = false;
    }

    /**
     * get frame count max.
     */
    public int getFrameCountMax() {
        // With the 134,000,000-byte example this yields 134.
        return this.losslessStreamBuffer.capacity() / this.losslessFrameSize;
    }

    /**
     * Ring buffer data is initialized.
     *
     * @return true if ring buffer data is initialized, false otherwise
     */
    public boolean isInitialized() {
        // Frame size is set by initialize and zeroed by release, so this is false before
        // initialize and after release.
        return losslessFrameSize > 0;
    }

    /**
     * Release and free ring buffer.
     */
    public void release() {
        if (started) {
            throw new HALException("Must be stopped before release");
        }

        // Handing the buffer back to its provider before dropping the reference; the zeroed frame
        // size then makes isInitialized false.
        if (this.losslessStreamBuffer != null){
            this.platformBufferProvider.releaseBuffer(this.losslessStreamBuffer);
        }

        this.losslessStreamBuffer = null;
        this.losslessStreamBufferReadOffset = 0;

        this.losslessFrameSize = 0;
        this.losslessFrameCountAvailable = 0;
    }

    /**
     * Clear ring buffer.
     */
    public void clear() {
        if (started) {
            throw new HALException("Must be stopped before clear");
        }

        // Keeps the allocated buffer but forgets the unread count and the cached characterization.
        this.losslessFrameCountAvailable = 0;
        this.losslessFrameInfo = null;
        this.losslessFrameExtractor = null;
    }

    /**
     * Try to recover ring buffer from error by restarting the lossless stream.
     */
    public void recover() {
        LogSettings.printLn("[RingBuffer]: Lossless stream error; try to recover...");
        // Ends the stream and begins it again on the same buffer, reading from offset 0 as start
        // does.
        this.dataProvider.endStream();
        this.losslessStreamBufferReadOffset = 0;
        this.dataProvider.beginStream(this.losslessStreamBuffer);
    }

    /**
     * Frames extracted and start time of the current throughput window, shared by both extract
     * methods.
     */
    private long totalFrameCount = 0;
    private long tLastPrint = 0;

    public void extractLastFrameAndDrop(ByteBuffer buffer) throws InterruptedException {
        try {
            // If this throws on interruption the lock is not held, which is why the finally block
            // checks before unlocking.
            lock.lockInterruptibly();
            if (tLastPrint == 0) {
                tLastPrint = System.nanoTime();
            }

            // Passing true skips every older available frame so only the newest one is copied.
            extractFrame_internal(buffer, true);
            totalFrameCount++;

            long tDelta = (System.nanoTime() - tLastPrint);
            if (tDelta >= 5_000_000_000L) {
                // Bytes per second divided by a million and by four, e.g. 500 frames of 4,000,000
                // bytes over 5 s give 2000 / 4 / 5 = 100; the product is computed in long because
                // totalFrameCount is long.
                double monoFrameRate = (totalFrameCount * this.losslessFrameSize) / 1_000_000.0 / 4.0 / ((double) tDelta / 1_000_000_000.0);
                LogSettings.printLn(String.format("[RingBuffer] FrameSize = %d Stream=%.2f MPixel/s", this.losslessFrameSize, monoFrameRate));

                // Zeroing the start time makes the next call open a new five-second window.
                tLastPrint = 0;
                totalFrameCount = 0;
            }

        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    public void extractFrame(ByteBuffer buffer) throws InterruptedException {
        try {
            lock.lockInterruptibly();

            if (tLastPrint == 0) {
                tLastPrint = System.nanoTime();
            }

            // Passing false copies the oldest available frame, so no frame is skipped.
            extractFrame_internal(buffer, false);
            totalFrameCount++;

            long tDelta = (System.nanoTime() - tLastPrint);
            if (tDelta >= 5_000_000_000L) {
                double monoFrameRate = (totalFrameCount * this.losslessFrameSize) / 1_000_000.0 / 4.0 / ((double) tDelta / 1_000_000_000.0);
                LogSettings.printLn(String.format("[RingBuffer] FrameSize = %d Stream=%.2f MPixel/s", this.losslessFrameSize, monoFrameRate));

                tLastPrint = 0;
                totalFrameCount = 0;
            }

        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    public void dropFrame() {
        if (!isInitialized()) {
            throw new HALException("Fail to drop frame from Ringbuffer : Ringbuffer not initialized");
        }

        // With no frame available nothing is dropped and the offset stays put.
        if (this.losslessFrameCountAvailable > 0) {
            this.losslessStreamBufferReadOffset += this.losslessFrameSize;
            this.losslessStreamBufferReadOffset %= this.losslessStreamBuffer.capacity();
            // Update lossless remaining frame count after each read
            updateLossLessFrameCountAvailable(1);
        }
    }

    private void updateLossLessFrameCountAvailable(int frameCount) {
        if (isStarted()) {
            // Reports the bytes just consumed; the reply, divided down to whole frames, is the new
            // count, e.g. 2,500,000 bytes of 1,000,000-byte frames give 2 and the partial frame
            // waits.
            int usefulDataSize = this.dataProvider.updateStream(frameCount * this.losslessFrameSize);
            if (usefulDataSize < 0) {
                throw new HALException("Fail to update lossless stream !");
            }

            this.losslessFrameCountAvailable = usefulDataSize / this.losslessFrameSize;
        } else {
            // While stopped no new data arrives, so the count only shrinks by what was read.
            this.losslessFrameCountAvailable -= frameCount;
        }
    }

    public void extractFrame_internal(ByteBuffer buffer, boolean lastOnly) throws InterruptedException {
        try {
            lock.lockInterruptibly();

            if (!isInitialized()) {
                throw new HALException("Fail to extract frame from Ringbuffer : Ringbuffer not initialized");
            }

            // Polls the provider every 5 ms until a frame is present; the sleep throws
            // InterruptedException, which is how an interrupt ends the wait. While stopped, the
            // update here changes nothing, so only an interrupt ends the wait.
            while (this.losslessFrameCountAvailable == 0) {
                updateLossLessFrameCountAvailable(0);
                if (this.losslessFrameCountAvailable == 0) {
                    Thread.sleep(5);
                }
            }

            int frameToRead = 0;

            // Skip older frames so that only the most recent one is read
            if (lastOnly && this.losslessFrameCountAvailable > 1) {
                // Jumps over all but the newest frame, e.g. 4 available at offset 132,000,000 in a
                // 134,000,000-byte buffer gives (132,000,000 + 3,000,000) % 134,000,000 =
                // 1,000,000 and frameToRead 3.
                this.losslessStreamBufferReadOffset += (this.losslessFrameCountAvailable - 1) * this.losslessFrameSize;
                this.losslessStreamBufferReadOffset %= this.losslessStreamBuffer.capacity();
                frameToRead = this.losslessFrameCountAvailable - 1;
            }

            this.losslessStreamBuffer.position(this.losslessStreamBufferReadOffset);

            // Frame characterization
            if (this.losslessFrameInfo == null || this.losslessFrameExtractor == null) {
                // get frame header version
                this.losslessStreamBuffer.mark();
                // Done only for the first frame of a session; later frames reuse the cached info
                // and extractor.
                IFrameCharacteristics frameCharacteristics = FrameCharacterizer.characterizeFrame(this.losslessStreamBuffer, this.fwFrameVersion);
                this.losslessFrameInfo = new CaptureFrameInfo(frameCharacteristics, platformProperties);
                this.losslessFrameExtractor = new CaptureFrameExtractorFactory(frameCharacteristics).create();
            }

            // The duplicate shares the bytes but has its own limit, so narrowing it to one frame
            // leaves the ring buffer's limit intact; frame alignment keeps position plus frame
            // size within capacity.
            ByteBuffer tempBuffer = losslessStreamBuffer.duplicate();
            tempBuffer.limit(tempBuffer.position() + this.losslessFrameSize);

            buffer.mark();
            buffer.put(tempBuffer);
            // Together with mark and reset, this leaves the destination positioned at the frame
            // start with its limit at the frame end, so readers see exactly one frame.
            buffer.limit(buffer.position()); // the frame ends at its size
            buffer.reset();

            this.losslessStreamBufferReadOffset += this.losslessFrameSize;
            this.losslessStreamBufferReadOffset %= this.losslessStreamBuffer.capacity();
            // Counts the copied frame plus any skipped ones, so all of them are released to the
            // provider in one update.
            frameToRead++;
            // Update lossless remaining frame count after each read
            updateLossLessFrameCountAvailable(frameToRead);

        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * Start ring buffer stream recording.
     */
    public void start() {
        if (this.started) {
            throw new HALException("Fail to start Ringbuffer : already started");
        }

        // A new stream always starts at the buffer's beginning with nothing to read.
        this.losslessStreamBufferReadOffset = 0;
        this.losslessFrameCountAvailable = 0;

        if (!this.dataProvider.beginStream(this.losslessStreamBuffer)) {
            throw new HALException("Fail to start lossless stream !");
        }
        // Set only after the provider accepted the buffer, so a failed start leaves the ring
        // buffer stopped.
        this.started = true;
    }

    /**
     * Stop ring buffer stream recording.
     */
    public void stop() {
        if (this.started) {
            // Update lossless remaining frame count before stop
            updateLossLessFrameCountAvailable(0);

            if (!this.dataProvider.endStream()) {
                throw new HALException("Fail to stop lossless stream !");
            }
            this.started = false;
        }
    }

    /**
     * Export data in file.
     *
     * @param file the file to write into
     */
    public void export(File file) {
        // Writes the ring buffer through ByteBufferTools, with false passed as its last argument.
        ByteBufferTools.writeToFile(file, this.losslessStreamBuffer, false);
    }

    /**
     * Lossless frame id generated.
     *
     * @return the losslessFrameID
     */
    public int getLosslessFrameId() {
        return this.losslessFrameId;
    }

    /**
     * Retrieve lossless frame information
     *
     * @return lossless frame information
     */
    public IFrameInfo getLosslessFrameInfo() {
        // Null until the first frame has been extracted after initialize or clear.
        return this.losslessFrameInfo;
    }

    /**
     * Retrieve lossless frame extractor.
     *
     * @return lossless frame extractor
     */
    public IFrameExtractor getLosslessFrameExtractor() {
        return this.losslessFrameExtractor;
    }

    /**
     * Lossless frame count available
     *
     * @return the losslessFrameAvailable
     */
    public int getLosslessFrameCountAvailable() {
        // Read without taking the lock, so the value may lag behind a concurrent extraction.
        return this.losslessFrameCountAvailable;
    }

    public boolean isStarted() {
        return started;
    }
}
