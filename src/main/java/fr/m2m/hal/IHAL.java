package fr.m2m.hal;

import java.io.File;
import java.util.Set;

/**
 * The types the HAL hands to and from the host.
 */
public interface IHAL {

    /**
     * A data file to merge, with the ids of the frames to take from it.
     */
    interface IMergeInput {

        File getFile();

        Set<Integer> getFrameList();
    }

    /**
     * The result of a merge: the frame ids each source file got in the merged file.
     */
    interface IMergeResult {

        int getFirstFrameId(File sourceFile);

        int getLastFrameId(File sourceFile);

        boolean isMergeOk();
    }
}
