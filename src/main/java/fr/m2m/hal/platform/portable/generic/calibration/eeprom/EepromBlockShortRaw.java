/*
 * Reads one EEPROM block as native-order 16-bit values followed by a CRC32 and keeps the values in
 * data only if the CRC matches. read() finds the end of the content at the first -1 short (or at
 * the block end), takes the 4 bytes just before that end as the stored CRC over all preceding
 * bytes, and on a match fills the remaining slots with the last payload value. Any failure nulls
 * data so hasBeenRead() is false.
 */
package fr.m2m.hal.platform.portable.generic.calibration.eeprom;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.zip.CRC32;

public class EepromBlockShortRaw extends AEepromBlock
{
    private short[] data;

    public EepromBlockShortRaw(IDataProvider dataProvider, int eepromId,
            int blockAddress, int blockSize)
    {
        super(dataProvider, eepromId, blockAddress, blockSize);
    }

    @Override
    public boolean hasBeenRead()
    {
        return data != null && data.length > 0;
    }

    @Override
    public boolean read()
    {
        int i;
        int dataSize;
        ByteBuffer buffer;
        ShortBuffer sbuf;
        int crcBuf, crcCpt;

        buffer = ByteBuffer.allocateDirect(getBlockSize());

        // Native order governs both the short view taken below and the absolute getInt that reads
        // the stored CRC.
        buffer.order(ByteOrder.nativeOrder());

        if(!getDataProvider().readEprom(getEepromId(), buffer, getBlockAddress(), buffer.capacity()))
        {
            return false;
        }
        sbuf = buffer.asShortBuffer();

        data = new short[buffer.capacity() / 2];
        sbuf.get(data);

        //Short or forced end
        for(i=0; i<data.length; i++)
        {
            // The first -1 (all bits set) marks the end of payload plus CRC, so i counts the
            // shorts before it.
            if(data[i] == -1)
            {
                break;
            }
        }
        if(i >= data.length)
        {
            // Example: a 256-byte block with the marker at index 10 gives 10*2 - 4 = 16 payload
            // bytes and a CRC at bytes 16..19; with no marker the CRC sits in the last 4 bytes.
            dataSize = data.length*2 - 4;
        }
        else
        {
            dataSize = i*2 - 4;
        }

        // Two or fewer shorts before the marker leave no payload (i=2 gives 0), so the block is
        // rejected.
        if(dataSize <= 0)
        {
            data = null;
            return false;
        }


        //CRC Check
        buffer.rewind();
        crcBuf = buffer.getInt(dataSize);
        // With position zero after the rewind, the limit confines CRC32.update to bytes
        // 0..dataSize-1; clear() afterwards restores position and limit.
        buffer.limit(dataSize);
        CRC32 crc32 = new CRC32();
        crc32.update(buffer);
        // CRC32 returns the unsigned value in a long; keeping the low 32 bits lets it compare with
        // the signed int read from the block.
        crcCpt = (int) crc32.getValue();
        buffer.clear();


        if(crcBuf != crcCpt)
        {
            LogSettings.printLn(String.format("[EEPROM] Id=%d at adr=0x%08X is corrupted !", getEepromId(), getBlockAddress()));
            LogSettings.printLn(String.format("[EEPROM] dataSize=%d (+crc); Crc read==0x%08X; Crc expected==0x%08X", dataSize, crcBuf, crcCpt));
            data = null;
            return false;
        }

        LogSettings.printLn(String.format("[EEPROM] Id=%d at adr=0x%08X is loaded (CRC=0x%08X)", getEepromId(), getBlockAddress(), crcBuf));

        // Overwrites every slot from the CRC onward with the last payload value, so getData()
        // returns a full-length array; e.g. dataSize 16 copies data[7] into data[8] and beyond.
        short tempValue = data[dataSize/2 - 1];
        for(i=dataSize/2; i<data.length; i++)
        {
            data[i] = tempValue;
        }

        return true;
    }

    @Override
    public short[] getData()
    {
        return data;
    }
}
