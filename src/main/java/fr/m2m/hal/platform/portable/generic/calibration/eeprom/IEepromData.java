package fr.m2m.hal.platform.portable.generic.calibration.eeprom;

public interface IEepromData
{
    /**
     * Read the EEPROM data.
     */
    boolean read();

    /**
     * Return true if IEepromData is loaded properly, false otherwise.
     * @return boolean
     */
    boolean hasBeenRead();

    /**
     * In the implementations here, this is null until a read succeeds.
     */
    short[] getData();
}
