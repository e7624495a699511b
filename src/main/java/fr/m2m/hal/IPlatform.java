package fr.m2m.hal;

import fr.cea.impact.util.VersionTools;
import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;

/**
 * A portable platform: its session on the device with a firmware category, the settings of that firmware and the
 * acquisition.
 */
public interface IPlatform {

    /**
     * How the frames of the loaded firmware hold their signals.
     */
    enum FrameBuilderSignalType {
        Standard,
        Compatibility
    }

    EnumPlatform getPlatform();

    IPlatformProperties getProperties();

    /**
     * @return true when this software version can drive the hardware.
     */
    boolean isSwVersionIdCompatible(VersionTools.VersionId swVersionId);

    /**
     * Loads the firmware of the category and opens the session on the device with it, its hardware calibration read
     * and checked.
     */
    void openSession(EnumFirmwareCategory category);

    void closeSession();

    /**
     * @return the category of the firmware loaded, null when none is.
     */
    EnumFirmwareCategory getFirmwareCategory();

    /**
     * @return the settings generator of the firmware loaded.
     */
    ISettingsGenerator getSettingsGenerator();

    /**
     * Sends the settings configured to the device, under this settings id and revision.
     */
    void updateSettings(short settingsId, short settingsRevision);

    /**
     * @return what the settings give with the firmware of the category.
     */
    IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory category, IFullSettingsData settings);

    /**
     * Starts the acquisition of the settings sent: recorded into the file, or shown live when the file is null.
     */
    void startAcquisition(File recordingFile);

    /**
     * Stops the acquisition; the frames acquired are all processed and recorded first.
     */
    void stopAcquisition();

    /**
     * @return the latest frame of the live view, null when no new frame came since the last call.
     */
    IFrame getLastFrame();

    FrameBuilderSignalType getFrameBuilderSignalType();

    void setPowerSaveMode(EnumPowerSaveMode powerSaveMode);

    /**
     * @return the free space (bytes) where the acquisition is recorded.
     */
    long getStorageFreeSpace();
}
