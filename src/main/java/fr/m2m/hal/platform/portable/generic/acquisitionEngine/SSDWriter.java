package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.exceptions.HALException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Drains frames from frameFifo into one recording file on its own thread. Each written buffer is
 * handed back to frameAvailable. When storage runs low, writing pauses and unwritten frames stay
 * queued.
 */
public class SSDWriter
{
    // inputs transmitted to the constructor
    private final IFramePool frameFifo;
    private final IFrameGeneratorPool frameAvailable;
    private final IPlatform platform;
    // Recording part
    private File recordingFile; // full path name to recording file
    private FileOutputStream fsoRecordingFile;
    private FileChannel wChRecordingFile;
    // SSD thread part
    private boolean running = false;
    private Thread thSSD;
    private boolean ssdFull = false;

    public SSDWriter(final IFramePool frameFifo, final IFrameGeneratorPool frameAvailable, IPlatform platform)
    {
        this.frameFifo = frameFifo;
        this.frameAvailable = frameAvailable;
        this.platform = platform;
    }

    /**
     * This method should be called before starting to use the SSD
     *
     * @param recordingFile file to use for recording
     */
    public void open(final File recordingFile)
    {
        this.recordingFile = recordingFile;
        try
        {
            // append=false truncates any existing file, so a previous recording at this path is
            // overwritten on open.
            fsoRecordingFile = new FileOutputStream(recordingFile, false);
        } catch (FileNotFoundException e)
        {
            throw new HALException("Fail to open recording file !", e);
        }
        // Writes go through this channel; close() closes both the channel and the stream.
        wChRecordingFile = fsoRecordingFile.getChannel();

    }

    /**
     * This method should be called when SSD is no more used
     */
    public void close()
    {
        try
        {
            wChRecordingFile.close();
            fsoRecordingFile.close();
        } catch (IOException e)
        {
            throw new HALException("Fail to close recording file !", e);
        }
    }

    /**
     * Check if the recording file exists
     *
     * @return true if the recording file exists
     */
    public boolean acquisitionFileExists()
    {
        // An existing but empty file counts as no acquisition.
        return (recordingFile != null && recordingFile.exists() && recordingFile.length() > 0);
    }

    /**
     * Move the recording file to a newLocation
     *
     * @param newLocation the new location to move the recording file
     * @return true if move operation is successfull
     */
    public boolean saveAcquisitionFileTo(File newLocation)
    {
        // renameTo reports failure by returning false rather than throwing. This File object keeps
        // its old path after the move.
        return recordingFile.renameTo(newLocation);
    }

    /**
     * Delete the recording file from SSD
     *
     * @return true if delete operation is successfull
     */
    public boolean deleteAcquisitionFile()
    {
        return recordingFile.delete();
    }

    /**********************************************************************************************
     *
     * Functions for SSD writer thread
     *
     *********************************************************************************************/

    /**
     * Write down one frame in the SSD file
     * If the frame is successfully written the frame is validated, otherwise the frameId is unpopped (i.e. re-add to the colletion)
     *
     * @return true if a frame has been popped and written, false otherwise
     */
    private boolean processOneFrame()
    {
        // A frame returns to the available pool only after a complete write. Otherwise it goes
        // back into the FIFO, so no popped frame is dropped.
        boolean processOk = false;
        // retrieve last frame
        ByteBuffer lastFrame = frameFifo.popFrame();
        // if last finished frame is not null
        if (lastFrame != null)
        {
            // write frameID to recording file
            boolean writeSuccess =
                    addLosslessLockedFrameIdToRecording_write(lastFrame);
            if (writeSuccess)
            {
                frameAvailable.setFrameAsAvailable(lastFrame);
                processOk = true;
            } else
            {// restore last frame, as recording file is full
                // Re-queued so a later loop pass or the final drain retries it.
                frameFifo.unpopFrame(lastFrame);
            }
        }
        return processOk;
    }

    private boolean isEnoughSpaceForAllFrames()
    {
        int frameSize = frameAvailable.getFrameSize();
        int nbrFrame = frameFifo.size();
        // The long cast keeps the product out of int range limits: 40 frames of 64 MB is 2.68e9
        // bytes. Free space exactly equal to the need counts as not enough.
        return (platform.getStorageFreeSpace() - ((long) frameSize * nbrFrame)) > 0;
    }

    private boolean isEnoughSpaceForOneFrame()
    {
        int frameSize = frameAvailable.getFrameSize();
        int nbrFrame = 1;
        // One frame must fit with a strictly positive margin left over.
        return (platform.getStorageFreeSpace() - (frameSize * nbrFrame)) > 0;
    }


    private Runnable getThSSDRunnable()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                long tLastFrameCountPrint = 0l;
                while (running)
                {
                    // Check free space on SSD
                    ssdFull = !isEnoughSpaceForAllFrames();

                    // if not enough space available to write a full frame, wait...
                    if (!isEnoughSpaceForOneFrame())
                    {
                        try
                        {
                            // Waits 2 s before rechecking free space. Frames keep piling up in the
                            // FIFO meanwhile, and an interrupt only ends the wait early.
                            Thread.sleep(2000);
                        } catch (InterruptedException ignore)
                        {
                        }
                    }
                    // if enough space, try to process a new frame
                    else
                    {
                        boolean frameSuccess = processOneFrame();

                        // if no new frame was found
                        if (!frameSuccess)
                        {// wait 50ms before retry checking frame...
                            try
                            {
                                // Polls an empty FIFO every 50 ms. The continue skips the periodic
                                // log.
                                Thread.sleep(50);
                            } catch (InterruptedException ignore)
                            {
                            }
                            continue;
                        }

                        // print colllection count every 5 sec
                        if (System.nanoTime() - tLastFrameCountPrint >= 5000000000l)
                        {
                            ByteBuffer lastFrame = frameFifo.peekLastFrame();
                            // The newest queued frame's capacity stands in for the size of every
                            // queued frame.
                            int frameSize = lastFrame != null ? lastFrame.capacity() : 0;
                            int frameCount = frameFifo.size();
                            LogSettings.printLn(String.format("[HALPP][FIFO SSD] Frame count = %d (%.2f Mo)", frameCount, frameCount * (frameSize) / 1e6));
                            tLastFrameCountPrint = System.nanoTime();
                        }
                    }
                }

                // After stop() clears running, the FIFO is drained until it is empty or a frame no
                // longer fits. In the second case ssdFull tells the caller that frames were left
                // unwritten.
                do
                {
                    if (!isEnoughSpaceForOneFrame())
                    {
                        ssdFull = true;
                        break;
                    }
                } while (processOneFrame());
            }
        };
    }

    private long totalFrameCount = 0;
    private long frameSize = 0;
    private long tLastPrint = 0;

    /**
     * Writes one frame and keeps per-frame-size counters for a throughput log every 5 s.
     */
    private boolean addLosslessLockedFrameIdToRecording_write(ByteBuffer frame)
    {
        // initialize tLastPrint with first call
        if (tLastPrint == 0) tLastPrint = System.nanoTime();

        // reset totalFrameCount if frame size has changed
        if (frameSize == 0 || frameSize != frame.capacity())
        {
            // A frame size change restarts the count, so the rate never mixes sizes.
            frameSize = frame.capacity();
            totalFrameCount = 0;
        }

        boolean success = addLosslessLockedFrameIdToRecording_Internal(frame);
        if (success)
        {
            totalFrameCount++;
        }

        // print log every 5sec
        long elapsed = System.nanoTime() - tLastPrint;
        if (elapsed >= 5000000000l) // 5 sec
        {
            // Bytes are divided by 4 on the basis of one int32 per pixel. Example: 100 frames of
            // 4,000,000 bytes in 5 s is 400 MB / 4 / 5 = 20 MPixel/s.
            double totalSize = (frame.capacity() * totalFrameCount) / 1e6;
            double streamDuration = elapsed / 1e9;
            double streamRateLL_int32 = totalSize / 4d / streamDuration;
            LogSettings.printLn(String.format("[HALPP][SSD]: FrameSize = %d Stream=%.2f MPixel/s", frame.capacity(), streamRateLL_int32));

            // reset tLastPrint & totalFrameCount
            tLastPrint = 0;
            totalFrameCount = 0;
        }
        return success;
    }

    private boolean addLosslessLockedFrameIdToRecording_Internal(final ByteBuffer buffer)
    {
        // Position is reset to 0, so the bytes from 0 to the limit are written whatever was read
        // before.
        buffer.rewind();
        try
        {
            // A channel write may take only part of the buffer, so it loops until nothing remains.
            while (buffer.remaining() > 0)
                wChRecordingFile.write(buffer);
            return true;
        } catch (IOException e)
        {
            // An IOException counts as a full disk only when less than one frame of space remains.
            // Any other IOException escapes unchecked and ends the writer thread.
            if (isEnoughSpaceForOneFrame())// if we have still one frame available slot, assume no ssd space error.
                throw new RuntimeException(e);
            else
                return false;
        }
    }

    /**********************************************************************************************
     *
     * Functions to control the SSD Writer thread
     *
     *********************************************************************************************/

    public void start()
    {
        // open() must come first, because the thread writes through wChRecordingFile. Each start
        // creates a fresh thread.
        running = true;
        ssdFull = false;
        thSSD = new Thread(getThSSDRunnable());
        thSSD.setName("Capture HALPP - SSD Writer");
        thSSD.start();
    }

    public void stop()
    {
        running = false;
        try
        {
            // Returns only after the final drain ends, so close() can follow without a write in
            // progress.
            thSSD.join();
        } catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
        thSSD = null;
    }

    public boolean isSSDFull()
    {
        return ssdFull;
    }
}
