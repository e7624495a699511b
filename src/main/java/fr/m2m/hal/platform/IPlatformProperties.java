package fr.m2m.hal.platform;

import fr.m2m.hal.IGeneralPlatformProperties;

/**
 * The limits of a platform: channels, pulse voltages, PRF, storage and memory.
 */
public interface IPlatformProperties extends IGeneralPlatformProperties {

    EnumPlatform getPlatform();

    /**
     * @return the count of phased array elements.
     */
    int getCountOfPAChannelMax();

    /**
     * @return the count of phased array channels that can emit at once.
     */
    int getCountOfPAChannelEmissionMax();

    /**
     * @return the count of phased array channels that can receive at once.
     */
    int getCountOfPAChannelReceptionMax();

    /**
     * @return the count of entries of the reception multiplexer.
     */
    int getCountOfMUXPAChannelReceptionMax();

    /**
     * @return the count of phased array pulse voltage groups.
     */
    int getPaPulseTensionGroupCount();

    /**
     * @return the pulse voltage min (V) of the group.
     */
    double getPaPulseTensionMinPerGroup(int group);

    /**
     * @return the pulse voltage max (V) of the group.
     */
    double getPaPulseTensionMaxPerGroup(int group);

    /**
     * @return the pulse voltage min (V) of the conventional channels.
     */
    double getConvPulseTensionMin();

    /**
     * @return the pulse voltage max (V) of the conventional channels.
     */
    double getConvPulseTensionMax();

    /**
     * @return true when the conventional analog gain is linearised by a dB to dB table instead of by the firmware.
     */
    boolean enableGainConvCalibrationLegacy();

    /**
     * @return the temperature (degrees C) at which the sensor of this revision cuts the power.
     */
    double convertTemperatureCutSensorRevision(int temperatureCutSensorRevision);

    /**
     * @return the PRF min (Hz).
     */
    double getPrfMin();

    /**
     * @return the storage speed max (MB/s).
     */
    double getStorageSpeedMax();

    /**
     * @return the physical memory (MB) to keep free while acquiring.
     */
    int getPhysicalMemoryReservedFreeSpaceSize();

    /**
     * @return the paging file (MB) to keep free while acquiring.
     */
    int getPagingFileReservedFreeSpaceSize();

    /**
     * @return the size max (MB) of the frames waiting for their processing.
     */
    int getFifoFrameUnprocessedSizeMax();

    /**
     * @return the size max (MB) of the processed frames.
     */
    int getFifoFrameProcessedSizeMax();

    /**
     * @return the size max (MB) of the frames waiting to be written.
     */
    int getFifoFameToWriteSizeMax();
}
