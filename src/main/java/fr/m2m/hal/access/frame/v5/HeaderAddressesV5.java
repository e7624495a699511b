/*
 * Supplies the fixed header addresses of the V5 frame layout. Three constant values are set in the
 * constructor, and every software-slot, FMC-slot and footer address query throws
 * UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v5;

import fr.m2m.hal.access.frame.IHeaderAddresses;

public class HeaderAddressesV5 implements IHeaderAddresses {
    /**
     * The values never change after construction, which lets FrameCharacterizerV5 share one
     * instance across all frames.
     */
    public HeaderAddressesV5() {
        addrSlotShotAddr = 0x42;
        addrSlotShotSize = 0x46;
        addrFrameSize = 0x4;
    }
    public int getAddrSlotShotAddr() {
        return addrSlotShotAddr;
    }
    public int getAddrSlotShotSize() {
        return addrSlotShotSize;
    }
    public int getAddrSlotSwAddr() {
        throw new UnsupportedOperationException();
    }
    public int getAddrSlotSwSize() {
        throw new UnsupportedOperationException();
    }
    public int getAddrSlotFmcAddr() {
        throw new UnsupportedOperationException();
    }
    public int getAddrSlotFmcSize() {
        throw new UnsupportedOperationException();
    }
    public int getAddrFooterAddr() {
        throw new UnsupportedOperationException();
    }
    public int getAddrFooterSize() {
        throw new UnsupportedOperationException();
    }
    public int getAddrFrameSize() {
        return addrFrameSize;
    }

    private final int addrSlotShotAddr;
    private final int addrSlotShotSize;
    private final int addrFrameSize;
}
