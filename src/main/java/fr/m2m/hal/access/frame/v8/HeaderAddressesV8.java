/*
 * Supplies fixed byte offsets into the version 8 frame header. The slot-shot address, slot-shot
 * size and frame size match where HeaderCharacterizerV8 reads the data slot address, data slot
 * size and frame size for a header starting at index 0. Every other slot or footer offset throws
 * UnsupportedOperationException.
 */
package fr.m2m.hal.access.frame.v8;

import fr.m2m.hal.access.frame.IHeaderAddresses;

public class HeaderAddressesV8 implements IHeaderAddresses {

	private static final int addrSlotShotAddr  = 66;
	private static final int addrSlotShotSize  = 70;
    private static final int addrFrameSize     =  4;
		
	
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
