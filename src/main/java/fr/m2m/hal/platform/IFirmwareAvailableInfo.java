package fr.m2m.hal.platform;

/**
 * The firmwares available in the flash slots of the device.
 */
public interface IFirmwareAvailableInfo {

    /**
     * @return the slot holding the firmware of this category, version and timestamp.
     */
    int getSlot(int category, int version, int timestamp);

    /**
     * The number of flash slots; getVersion, getCategory and getTimestamp each read the content of
     * one slot.
     */
    int getSlotCount();

    int getVersion(int slot);

    int getCategory(int slot);

    int getTimestamp(int slot);

    /**
     * @return the timestamp as "DD/MM/20YY-hh:mm:ss".
     */
    String getTimestampFormatted(int slot);

    boolean isValidSlot(int slot);
}
