package fr.m2m.hal.fw.properties;

import java.io.File;

/**
 * The properties of a firmware, read from its folder.
 */
public interface IHALFirmwareProperties {

    /**
     * Loads the properties file and the version file of the firmware.
     */
    void load(File propertiesFile, File versionFile);

    int getFwVersion();

    int getFwTimestamp();

    /**
     * @return the version of the frames the firmware writes.
     */
    int getFrameVersion();

    /**
     * @return the size max (bytes) of a frame.
     */
    int getFrameSizeMax();
}
