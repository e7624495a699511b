/*
 * Maps header field names to fixed byte offsets for frame version 11. Each offset is written as a
 * figure minus 12, so the frame size offset is 16 - 12 = 4, which is where HeaderCharacterizerV11
 * reads the frame size.
 */
package fr.m2m.hal.access.frame.v11;

import fr.m2m.hal.access.frame.IHeaderAddresses;

public class HeaderAddressesV11 implements IHeaderAddresses {

    private static final int addrSlotShotAddr = 56 - 12;
    private static final int addrSlotShotSize = 60 - 12;
    private static final int addrSlotFmcAddr = 72 - 12;
    private static final int addrSlotFmcSize = 76 - 12;
    private static final int addrFrameSize = 16 - 12;

    @Override
    public int getAddrSlotShotAddr() {
        return addrSlotShotAddr;
    }

    @Override
    public int getAddrSlotShotSize() {
        return addrSlotShotSize;
    }

    /**
     * The sw slot and footer fields have no fixed offset here, so these four getters throw
     * UnsupportedOperationException instead of returning a value.
     */
    @Override
    public int getAddrSlotSwAddr() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAddrSlotSwSize() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAddrSlotFmcAddr() {
        return addrSlotFmcAddr;
    }

    @Override
    public int getAddrSlotFmcSize() {
        return addrSlotFmcSize;
    }

    @Override
    public int getAddrFooterAddr() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAddrFooterSize() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getAddrFrameSize() {
        return addrFrameSize;
    }

}
