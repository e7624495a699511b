package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.cea.impact.core.LogSettings;

import java.nio.ByteBuffer;

/**
 * The type Ring buffer lossless extractor performs operations on threads.
 */
public class RingBufferLosslessExtractor {
    /** Thread that will fetch frame from the RingBuffer and fill losslessStreamUnprocessed with. */
    private Thread thRingBufferLosslessExtractor;
    private final IRingBuffer ringBuffer;
    private final IFrameGeneratorPool frameGeneratorPool;
    private final IFramePool losslessStreamFrameUnprocessed;
    private boolean started;
    private final IHealthMonitor healthMonitor;

    /**
     * Constructor.
     */
    public RingBufferLosslessExtractor(IFrameGeneratorPool frameGeneratorPool, RingBuffer ringBuffer, IFramePool losslessStreamFrameUnprocessed, IHealthMonitor healthMonitor) {
        this.healthMonitor = healthMonitor;
        this.frameGeneratorPool = frameGeneratorPool;
        this.ringBuffer = ringBuffer;
        this.losslessStreamFrameUnprocessed = losslessStreamFrameUnprocessed;
    }

    private Runnable getThLossLessStreamConsumerRunnable() {
        return new Runnable() {
            /**
             * Method will extract frame from RingBuffer until the thread is stopped.
             */
            @Override
            public void run() {
                try {
                    // Runs until interrupted. The interrupt ends this loop, and the frames still
                    // in the ring buffer are then drained so none are lost on stop.
                    while (true) {
                        extractFrame();
                    }
                } catch (InterruptedException interruptedException) {
                    LogSettings.printLn("RingBufferLosslessFrame extractor Thread interrupted.");
                    while (ringBuffer.getLosslessFrameCountAvailable() > 0) {
                        // An interrupt or out-of-memory while draining becomes an unchecked
                        // exception that ends the thread.
                        try {
                            extractFrame();
                        } catch (InterruptedException interruptedException2) {
                            throw new RuntimeException();
                        } catch (HALOutOfMemoryException halOutOfMemoryException) {
                            throw new IllegalStateException();
                        }
                    }
                } catch (HALOutOfMemoryException out) {
                    // Running out of frames ends the thread without draining.
                    LogSettings.printLn("RingBufferLosslessFrame extractor Thread interrupted: " + out.getMessage());
                }
            }
        };
    }

    /**
     * Under overload the oldest ring buffer frame is discarded instead of copied, so the ring
     * buffer keeps room while the pools drain.
     */
    private void extractFrame() throws InterruptedException, HALOutOfMemoryException {
        // check for overload
        if (healthMonitor.streamOverloadDetected()) {
            // remove oldest frame in Ringbuffer
            ringBuffer.dropFrame();
            // wait before checking again
            Thread.sleep(5);
        } else {
            // Retrieve a new frame
            ByteBuffer frame = frameGeneratorPool.getNewFrame();
            try {
                // extract frame from Ringbuffer
                ringBuffer.extractFrame(frame);
                // queue frame for processing
                losslessStreamFrameUnprocessed.addFrame(frame);
            } catch (InterruptedException ex) {
                // The frame was taken from the generator pool but never queued, so it is returned
                // before rethrowing.
                frameGeneratorPool.setFrameAsAvailable(frame);
                // forward exception
                throw ex;
            }
        }
    }

    /**
     * Start the lossless thread extractor.
     *
     * @throws IllegalStateException if methods are called in a wrong order
     */
    public void start() {
        // check the device is not yet started
        if (!this.started) {
            this.thRingBufferLosslessExtractor = new Thread(getThLossLessStreamConsumerRunnable());
            this.thRingBufferLosslessExtractor.setName("Capture HALPP - RingBufferLosslessFrame extractor");
            this.thRingBufferLosslessExtractor.start();
            this.started = true;

        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Stop the lossless thread extractor.
     *
     * @throws IllegalStateException if methods are called in a wrong order
     */
    public void stop() {
        // check we are in the correct state
        if (this.started) {
            // Join waits for the drain to finish. If the calling thread is interrupted while
            // waiting, started stays true.
            this.thRingBufferLosslessExtractor.interrupt();
            try {
                this.thRingBufferLosslessExtractor.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            this.thRingBufferLosslessExtractor = null;
            this.started = false;

        } else {
            throw new IllegalStateException();
        }
    }
}
