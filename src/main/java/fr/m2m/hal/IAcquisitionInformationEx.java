package fr.m2m.hal;

/**
 * Adds the separate firmware and software frame sizes, both in bytes.
 */
public interface IAcquisitionInformationEx extends IAcquisitionInformation {

    /**
     * Gets the frame firmware (FW) size in bytes.
     */
    int getFrameFwSize();

    /**
     * Gets the frame software (SW) size in bytes.
     */
    int getFrameSwSize();

}
