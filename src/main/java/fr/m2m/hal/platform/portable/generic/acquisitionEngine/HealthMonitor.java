package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.platform.IPlatformProperties;

/**
 * HealthMonitor
 */
public class HealthMonitor implements IHealthMonitor {
    /**
     * The processed lossless frames.
     */
    private final IFramePool losslessStreamFrameProcessed;
    /**
     * The unprocessed lossless frames.
     */
    private final IFramePool losslessStreamFrameUnprocessed;
    /**
     * The lossless frames waiting to be written.
     */
    private final IFramePool losslessStreamFrameToWrite;
    /**
     * The system memory information.
     */
    private final IHCMSystem hcmSystem;
    /**
     * The frame size.
     */
    private int frameSize;
    /**
     * The properties.
     */
    private final IPlatformProperties properties;
    /**
     * The max frame count.
     */
    private int maxFrameCount = Integer.MAX_VALUE;

    /**
     * Constructor.
     */
    public HealthMonitor(IFramePool losslessStreamFrameUnprocessed, IFramePool losslessStreamFrameProcessed, IFramePool losslessStreamFrameToWrite, IHCMSystem hcmSystem, IPlatformProperties properties) {
        this.losslessStreamFrameUnprocessed = losslessStreamFrameUnprocessed;
        this.losslessStreamFrameProcessed = losslessStreamFrameProcessed;
        this.losslessStreamFrameToWrite = losslessStreamFrameToWrite;
        this.hcmSystem = hcmSystem;
        this.properties = properties;
    }

    /**
     * Set max frame count.
     */
    public void setMaxFrameCount(int maxFrameCount) {
        this.maxFrameCount = maxFrameCount;
    }

    /**
     * Reset max frame count.
     */
    public void resetMaxFrameCount() {
        this.maxFrameCount = Integer.MAX_VALUE;
    }

    /**
     * Update frame size.
     *
     */
    public void initialize(int frameSize) {
        // frameSize stays 0 until this is called, so the byte-size limits in
        // streamOverloadDetected cannot trip before then.
        this.frameSize = frameSize;
    }

    /**
     * Memory overload detected boolean.
     */
    public boolean memoryOverloadDetected() {
        // A zero-byte request checks only the reserved margins, so this reports overload when
        // either free size is already at or under its reserve.
        return !canAllocateNativeBuffer(0);
    }

    /**
     * allocate native buffer boolean.
     *
     * @param optionalMem the optional mem
     * @return the boolean
     */
    public boolean canAllocateNativeBuffer(int optionalMem) {
        // optionalMem is divided by 1024 with integer division before it is subtracted, so 3000
        // subtracts 2 and anything under 1024 subtracts nothing.
        long availablePhysicalMemorySize = hcmSystem.getAvailablePhysicalMemorySize();
        long availablePagingFileSize = hcmSystem.getAvailablePagingFileSize();

        // return true only if available physical memory and available paging file size are above the reserved free space size after optional allocation
        return availablePhysicalMemorySize - (optionalMem / 1024) > properties.getPhysicalMemoryReservedFreeSpaceSize() * 1024. &&
                availablePagingFileSize- (optionalMem / 1024) > properties.getPagingFileReservedFreeSpaceSize() * 1024.;
    }

    /**
     * Stream overload detected.
     */
    public boolean streamOverloadDetected() {
        // The count checks cover only the unprocessed and processed pools, and Integer.MAX_VALUE
        // turns them off. The long cast keeps count times frameSize from overflowing int. Example:
        // a limit of 512 is 536_870_912 bytes, so 129 frames of 4_194_304 bytes exceed it.
        return losslessStreamFrameUnprocessed.size() > maxFrameCount ||
                losslessStreamFrameProcessed.size() > maxFrameCount ||
                (((long) losslessStreamFrameUnprocessed.size() * frameSize) > (properties.getFifoFrameUnprocessedSizeMax()) * 1024. * 1024.) ||
                (((long) losslessStreamFrameProcessed.size() * frameSize) > (properties.getFifoFrameProcessedSizeMax()) * 1024. * 1024.) ||
                (((long) losslessStreamFrameToWrite.size() * frameSize) > (properties.getFifoFameToWriteSizeMax()) * 1024. * 1024.);
    }
}
