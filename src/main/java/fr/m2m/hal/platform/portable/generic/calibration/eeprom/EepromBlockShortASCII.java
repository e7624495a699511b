/*
 * Reads one EEPROM block as text, one signed 16-bit decimal per newline-separated line, and keeps
 * the parsed values in data. read() fetches the whole block through the data provider, parseArray
 * converts the bytes, and hasBeenRead() and getData() report on the stored result.
 */
package fr.m2m.hal.platform.portable.generic.calibration.eeprom;

import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class EepromBlockShortASCII extends AEepromBlock
{
    private short[] data;

    public EepromBlockShortASCII(IDataProvider dataProvider, int eepromId, int blockAddress, int blockSize)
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
        ByteBuffer buf = ByteBuffer.allocateDirect(getBlockSize());

        // When the provider fails, false is returned and any data from an earlier successful read
        // is left in place.
        if(!getDataProvider().readEprom(getEepromId(), buf, getBlockAddress(), buf.capacity()))
        {
            buf.clear();
            return false;
        }

        data = parseArray(buf);

        buf.clear();


        // An empty parse, e.g. a first line that is not a number, counts as failure and clears
        // data so hasBeenRead() reports false.
        if(data.length == 0)
        {
            data = null;
            return false;
        }

        return true;
    }

    /**
     * Stops at the first line that is not a valid short and keeps only the values before it; e.g.
     * bytes "12\n-5\nx\n7" give {12, -5}.
     */
    private static short[] parseArray(ByteBuffer buf)
    {
        // Rewinding makes the copy start at byte zero whatever position the provider left.
        buf.rewind();
        byte[] barray = new byte[buf.capacity()];
        buf.get(barray);

        String[] sarray = new String(barray).split("\n");
        short[] sparray = new short[sarray.length];
        int i=0;
        try
        {
            for(; i<sparray.length; i++)
            {
                sparray[i] = Short.parseShort(sarray[i]);
            }
        } catch(NumberFormatException ex) {}

        // i equals the array length only when every line parsed; otherwise the array is cut to the
        // values parsed before the failure.
        if(i!=sparray.length)
            sparray = Arrays.copyOf(sparray, i);

        return sparray;
    }

    @Override
    public short[] getData()
    {
        return data;
    }
}
