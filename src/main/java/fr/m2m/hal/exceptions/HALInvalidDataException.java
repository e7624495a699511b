package fr.m2m.hal.exceptions;

import java.io.File;

/**
 * A data file whose content is not valid frame data.
 */
public class HALInvalidDataException extends HALException {

    public HALInvalidDataException(File dataFile) {
        super(message(dataFile));
    }

    public HALInvalidDataException(File dataFile, Throwable cause) {
        super(message(dataFile), cause);
    }

    private static String message(File dataFile) {
        return "Invalid data file \"" + dataFile.getAbsolutePath() + "\" !";
    }
}
