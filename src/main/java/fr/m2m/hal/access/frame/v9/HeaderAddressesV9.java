/*
 * Gives fixed byte offsets of fields in a version 9 frame header: the frame-size int and the
 * data-slot address and size ints. Every other slot or footer lookup throws
 * UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v9;

import fr.m2m.hal.access.frame.IHeaderAddresses;

/**
 * Implementation of {@link IHeaderAddresses} for V9 frames.
 * 
 */
public class HeaderAddressesV9 implements IHeaderAddresses
{
    /**
     * 0x48 is byte 72, where HeaderCharacterizerV9 reads the data slot address after 40 bytes of
     * fixed fields and coders and 32 skipped bytes. 0x4C is the int after it, and 0x4 is the int
     * right after the magic number.
     */
    private static final int addrSlotShotAddr = 0x48;
    private static final int addrSlotShotSize = 0x4C;
    private static final int addrFrameSize = 0x4;

    @Override
    public int getAddrSlotShotAddr()
    {
        return addrSlotShotAddr;
    }

    @Override
    public int getAddrSlotShotSize()
    {
        return addrSlotShotSize;
    }

    @Override
    public int getAddrSlotSwAddr()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAddrSlotSwSize()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAddrSlotFmcAddr()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAddrSlotFmcSize()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAddrFooterAddr()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAddrFooterSize()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAddrFrameSize()
    {
        return addrFrameSize;
    }

}
