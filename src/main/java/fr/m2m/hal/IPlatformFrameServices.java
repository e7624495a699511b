package fr.m2m.hal;

import fr.m2m.hal.access.IFrameAccess;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * Review of recorded data files: open, merge, and keep the reserved frames.
 */
public interface IPlatformFrameServices {

    IFrameAccess openDataFile(File file, IGeneralPlatformProperties platformProperties) throws IOException;

    /**
     * Writes into dstFile the frames of the inputs, with their ids renumbered one source after the other.
     */
    IHAL.IMergeResult mergeDataFiles(File dstFile, Iterable<IHAL.IMergeInput> inputs, IGeneralPlatformProperties platformProperties) throws IOException;

    /**
     * Rewrites dataFile with the reserved frames only.
     */
    boolean generateNewDataFiles(File dataFile, Set<Integer> reservedFramesId, IGeneralPlatformProperties platformProperties) throws IOException;
}
