package fr.m2m.hal.exceptions;

/**
 * The settings give a frame bigger than the firmware can hold.
 */
public class HALTooManyData extends HALException {

    public HALTooManyData(int frameSize, int frameSizeMax) {
        super("Too many data : frame size " + frameSize + " bytes, maximum " + frameSizeMax + " bytes");
    }
}
