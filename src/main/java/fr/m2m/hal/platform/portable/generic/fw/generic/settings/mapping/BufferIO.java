package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInvalidValueException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads and writes ints, floats and bit fields at byte offsets in a ByteBuffer.
 */
public class BufferIO
{
    private final ByteBuffer buffer;
    
    
    
    /**
     * Sets the given buffer itself to native byte order, so anyone else holding the same buffer
     * sees the change too.
     */
    public BufferIO(ByteBuffer buffer)
    {
        super();
        this.buffer = buffer;
        this.buffer.order(ByteOrder.nativeOrder());
    }
    public int getInt(int valueOffset)
    {
        return this.buffer.getInt(valueOffset);
    }
    public void putInt(int valueOffset,int intValue)
    {
        this.buffer.putInt(valueOffset, intValue);
    }
    public ByteBuffer getBuffer()
    {
        return buffer;
    }
    
    /**
     * Reads an int value stored in a custom position in the 'mInt' field
     * This method automatically manages the sign bit
     * @param valueOffset - the address of the int element to be read in bytes
     * @param lowestBitPosition - the lowest bit of the element
     * @param size - the amount of bit used to store the value
     * @return the value as an int (properly managing the sign bit)
     */
    
    
    public  int getSignedCustom(int valueOffset, int lowestBitPosition, int size)
    {
    	int mInt=this.buffer.getInt(valueOffset);
    	
    	// A 32-bit field is the whole word and needs no sign handling.
    	if(size==32)
    		return mInt;
    	//sign bit mgmt
    	boolean isNegative = (Integer.MIN_VALUE >>> (32-size) << lowestBitPosition & mInt)>>> (lowestBitPosition+size-1) == 1;
    	int mask = ((1<<size)-1)<<lowestBitPosition;
    	// Negative fields are sign-extended. Example: size 4 with field bits 1010 gives 10 | ~0xF
    	// = -6.
    	if(isNegative)
    	{
    		int bbb = (mask & mInt) >>> lowestBitPosition;
    		int mask2 = (1<<size)-1;
    		return (bbb&mask2)|(~mask2);
    	}
    	else
    	{
    		return (mask & mInt) >>> lowestBitPosition;
    	}
    }
    
    /**
     * Writes an int value in a custom position in the buffer.
     * This method manages the sign bit
     * @param valueOffset the address of the int element to be written in bytes
     * @param lowestBitPosition the lowest bit of the element
     * @param size the amount of bit used to store the value
     * @param value the value to be written
     */
    
    public  void putSignedCustom(int valueOffset,int lowestBitPosition,int size, int value)
    {
        
        if(size==32)
        {
            this.buffer.putInt(valueOffset, value);
            return;
        }
        // A signed field of size bits holds -2^(size-1) to 2^(size-1)-1, e.g. -8..7 for size 4.
        int maxValue=(1<<(size-1));
        if(value>=maxValue || value<(-maxValue))
                throw new HALInvalidValueException(size+" bits are not enough to store the value "+value+"("+Integer.toBinaryString(value)+")");
        
        // Read-modify-write: only the field bits change, and the mask drops the sign bits that a
        // negative value shifts above the field.
        int mask=((1<<size)-1)<<lowestBitPosition;
            int mBuff=this.buffer.getInt(valueOffset);
            this.buffer.putInt(valueOffset,(mask&(value<<lowestBitPosition))|(mBuff & (~mask)));
    }
    
    
    /**
     * Static form for a plain ByteBuffer; it uses that buffer's current byte order.
     */
    public static void putSignedCustom(final ByteBuffer buffer,int valueOffset,int lowestBitPosition,int size, int value)
    {
    	if(size==32)
    	{
    		buffer.putInt(valueOffset, value);
    		
    	}
    	else
    	{
    		int maxValue=(1<<(size-1));
            if(value>maxValue && value<(-(maxValue+1)))
                    throw new HALInvalidValueException(size+" bits are not enough to store the value "+value+"("+Integer.toBinaryString(value)+")");
    		
            
            int mask=((1<<size)-1)<<lowestBitPosition;
            int mBuff=buffer.getInt(valueOffset);
            buffer.putInt(valueOffset,(mask&(value<<lowestBitPosition))|(mBuff & (~mask)));
    	}
    }
    
    
    
    
    /**
     * @param valueOffset - the address of the int element to be read in bytes (offset)
     * @param lowestBitPosition - the lowest bit of the element
     * @param size - the amount of bit used to store the value
     * @return the value as an int
     */
    
    public  int getUnsignedCustom(int valueOffset,int lowestBitPosition,int size)
    {
        int mInt=this.buffer.getInt(valueOffset);
        // No sign extension: the field is returned as a non-negative value.
        int mask=((1<<size)-1)<<lowestBitPosition;
        return (mask & mInt) >>> lowestBitPosition;
    }
   

    public  long getUnsignedCustom63(int valueOffset,int lowestBitPosition,int size)
    {
        // Works in long, so a 32-bit field comes back non-negative, e.g. 0xFFFFFFFF gives
        // 4294967295.
        long mInt=this.buffer.getInt(valueOffset);
        long mask=((1L<<size)-1)<<lowestBitPosition;
        return (mask & mInt) >>> lowestBitPosition;
    }
    
    /**
     * @param valueOffset - the address of the int element to be written in bytes
     * @param lowestBitPosition - the lowest bit of the element
     * @param size - the amount of bit used to store the value
     * @param value - the value to be written
     */
    public  void putUnsignedCustom(int valueOffset,int lowestBitPosition,int size, int value)
    {
        // An unsigned field of size bits holds 0 to 2^size-1, e.g. 0..15 for size 4; the other
        // bits of the word are kept.
        if(value<0 || value >= (1<<size)) throw new HALInvalidValueException(size+" bits are not enough to store the value "+value+"("+Integer.toBinaryString(value)+")");
        int mask=((1<<size)-1)<<lowestBitPosition;
            int mBuff=this.buffer.getInt(valueOffset);
            this.buffer.putInt(valueOffset,(mask&(value<<lowestBitPosition))|(mBuff & (~mask)));
    }
    public void putFloat(int valueOffset, float value)
    {
        this.buffer.putFloat(valueOffset, value);
    }
    
    public float getFloat(int valueOffset)
    {
        return this.buffer.getFloat(valueOffset);
    }
    
    
    
}
