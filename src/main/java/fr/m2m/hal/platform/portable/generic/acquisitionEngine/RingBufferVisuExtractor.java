package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.exceptions.HALException;

import java.nio.ByteBuffer;

/**
 * The type Ring buffer visualization extractor performs operations on threads.
 */
public class RingBufferVisuExtractor {
    /** Thread that will fetch frame from the RingBuffer and fill visuStream with. */
    private Thread thRingBufferVisuExtractor;
    private final IRingBuffer ringBuffer;
    private final IFrameLocker visuFrameLocker;
    private final IFrameGeneratorPool frameGeneratorPool;
    private boolean started;

    /**
     * Constructor.
     */
    public RingBufferVisuExtractor(IFrameGeneratorPool frameGeneratorPool, IRingBuffer ringBuffer, IFrameLocker visuFrameLocker) {
        this.frameGeneratorPool = frameGeneratorPool;
        this.ringBuffer = ringBuffer;
        this.visuFrameLocker = visuFrameLocker;
    }

    private Runnable getThRingBufferVisuExtractor() {
        return new Runnable() {
            /**
             * Method will extract frame from RingBuffer until the thread is stopped.
             */
            @Override
            public void run() {
                // Each pass takes a fresh frame from the pool. On success, ownership passes to the
                // locker.
                while (true) {
                    // Retrieve a new frame
                    ByteBuffer frame = null;
                    try {
                        frame = frameGeneratorPool.getNewFrame();

                        // extract frame from Ringbuffer
                        try {
                            // Only the newest frame is copied. Older ones are released from the
                            // same ring buffer the lossless extractor reads.
                            ringBuffer.extractLastFrameAndDrop(frame);
                        } catch (HALException halException) {
                            // log and retry
                            LogSettings.printLn(halException.getMessage());
                            // The frame goes back to the pool and the loop retries at once, with
                            // no delay.
                            frameGeneratorPool.setFrameAsAvailable(frame);
                            continue;
                        }

                        // hand frame over to the visualization locker
                        visuFrameLocker.put(frame);

                    } catch (InterruptedException interruptedException) {
                        LogSettings.printLn("RingBufferVisualizationFrame extractor Thread interrupted.");
                        // Returns the frame if one was taken before the interrupt, then ends the
                        // thread.
                        if (frame != null) {
                            frameGeneratorPool.setFrameAsAvailable(frame);
                        }
                        break;
                    } catch (HALOutOfMemoryException out) {
                        // No frame was obtained, so there is nothing to return, and the thread
                        // ends.
                        LogSettings.printLn("RingBufferVisualizationFrame extractor Thread interrupted.");
                        break;
                    }
                }
            }
        };
    }

    /**
     * Start the visu thread extractor.
     *
     * @throws IllegalStateException if methods are called in a wrong order
     */
    public void start() {
        // check the device is not yet started
        if (!this.started) {
            this.thRingBufferVisuExtractor = new Thread(getThRingBufferVisuExtractor());
            this.thRingBufferVisuExtractor.setName("Capture HALPP - RingBufferVisualizationFrame extractor");
            this.thRingBufferVisuExtractor.start();
            this.started = true;

        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Stop the visu thread extractor.
     *
     * @throws IllegalStateException if methods are called in a wrong order
     */
    public void stop() {
        // check we are in the correct state
        if (this.started) {
            // Join waits for the loop to end. If the caller is interrupted meanwhile, the
            // exception is wrapped and started stays true.
            this.thRingBufferVisuExtractor.interrupt();
            try {
                this.thRingBufferVisuExtractor.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            this.thRingBufferVisuExtractor = null;
            this.started = false;

        } else {
            throw new IllegalStateException();
        }
    }

    public boolean isStarted() {
        return started;
    }
}
