/*
 * Fixed byte offsets of fields in a version-10 frame header: the shot slot and FMC slot addresses,
 * each followed 4 bytes later by its size, and the frame size. Offsets 72 and 88 match where
 * HeaderCharacterizerV10 reads the data slot and FMC slot fields. The software slot and footer
 * getters throw.
 */
package fr.m2m.hal.access.frame.v10;

import fr.m2m.hal.access.frame.IHeaderAddresses;

public class HeaderAddressesV10 implements IHeaderAddresses {

	// Slot shots
	private static final int addrSlotShotAddr = 72;
	private static final int addrSlotShotSize = addrSlotShotAddr + 4;
	
	// Slot FMC
	private static final int addrSlotFmcAddr = 88;
	private static final int addrSlotFmcSize = addrSlotFmcAddr + 4;

	// Frame size
	private static final int addrFrameSize = 4;
	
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
