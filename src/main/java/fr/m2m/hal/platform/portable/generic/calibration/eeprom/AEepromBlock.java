/*
 * Holds the fixed location of one EEPROM region: the data provider used to reach it, the EEPROM
 * id, the start address and the byte size. Subclasses build read(), hasBeenRead() and getData() of
 * IEepromData on these getters.
 */
package fr.m2m.hal.platform.portable.generic.calibration.eeprom;

import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

public abstract class AEepromBlock implements IEepromData
{
    public static final int DEFAULT_BLOCK_SIZE = 256;

    private final IDataProvider dataProvider;
    private final int eepromId;
    private final int blockAddress;
    /**
     * Number of bytes fetched by each read; both block readers allocate a direct buffer of exactly
     * this capacity and ask the provider for that many bytes.
     */
    private final int blockSize;

    public AEepromBlock(IDataProvider dataProvider, int eepromId, int blockAddress, int blockSize)
    {
        this.dataProvider = dataProvider;
        this.eepromId = eepromId;
        this.blockAddress = blockAddress;
        this.blockSize = blockSize;
    }

    public IDataProvider getDataProvider()
    {
        return dataProvider;
    }

    public int getEepromId()
    {
        return eepromId;
    }

    public int getBlockAddress()
    {
        return blockAddress;
    }

    public int getBlockSize()
    {
        return blockSize;
    }
}
