/*
 * Supplies fixed byte offsets of fields in a version 7 frame header; the accessors for sections
 * this header lacks throw UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v7;

import fr.m2m.hal.access.frame.IHeaderAddresses;

public class HeaderAddressesV7 implements IHeaderAddresses {
	
	/**
	 * Magic, frame size, frame id, version and settings id (14 bytes), five coder ints and sixteen
	 * analog shorts sum to 66, where the data slot address int lies; its size follows at 70.
	 */
	private static final int addrSlotShotAddr = 4 + 4 + 2 + 2 + 2 + 5 * Integer.BYTES + 16 * Short.BYTES;
    private static final int addrSlotShotSize = 4 + 4 + 2 + 2 + 2 + 5 * Integer.BYTES + 16 * Short.BYTES + Integer.BYTES;
    /**
     * The frame size int follows the leading magic int.
     */
    private static final int addrFrameSize = Integer.BYTES;

	
	@Override
	public int getAddrSlotShotAddr() {
		return addrSlotShotAddr;
	}

	@Override
	public int getAddrSlotShotSize() {
		return addrSlotShotSize;
	}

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
		throw new UnsupportedOperationException();
	}

	@Override
	public int getAddrSlotFmcSize() {
		throw new UnsupportedOperationException();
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
