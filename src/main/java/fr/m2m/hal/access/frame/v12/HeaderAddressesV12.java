/*
 * Lists the fixed byte offsets within a V12 header at which the slot address and size words and
 * the frame size are stored. They match the order HeaderCharacterizerV12 reads: magic at 0, frame
 * size at 4, then the data, FMC, software and footer pairs from 44 to 72, ending at the 76-byte
 * header size.
 */
package fr.m2m.hal.access.frame.v12;

import fr.m2m.hal.access.frame.IHeaderAddresses;

/**
 * Adresse des informations dans l'entête de trame Firecon V12
 *
 */
public class HeaderAddressesV12 implements IHeaderAddresses {

	/**
	 * Each address word is followed four bytes later by its size word.
	 */
	private static final int addrSlotShotAddr = 44;
	private static final int addrSlotShotSize = 48;
	
	/**
	 * Software slot words come after the FMC words in the header (60 after 52), even though they
	 * are declared first here.
	 */
	private static final int addrSlotSwAddr = 60;
	private static final int addrSlotSwSize = 64;

	private static final int addrSlotFmcAddr = 52;
	private static final int addrSlotFmcSize = 56;
	
	private static final int addrFooterAddr = 68;
	private static final int addrFooterSize = 72;

	/**
	 * Follows the 4-byte magic number at offset 0.
	 */
	private static final int addrFrameSize = 4;
	
	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderAddresses#getAddrSlotShotAddr()
	 */
	@Override
	public int getAddrSlotShotAddr() {
		return addrSlotShotAddr;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderAddresses#getAddrSlotShotSize()
	 */
	@Override
	public int getAddrSlotShotSize() {
		return addrSlotShotSize;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderAddresses#getAddrSlotSwAddr()
	 */
	@Override
	public int getAddrSlotSwAddr() {
		return addrSlotSwAddr;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderAddresses#getAddrSlotSwSize()
	 */
	@Override
	public int getAddrSlotSwSize() {
		return addrSlotSwSize;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderAddresses#getAddrSlotFmcAddr()
	 */
	@Override
	public int getAddrSlotFmcAddr() {
		return addrSlotFmcAddr;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderAddresses#getAddrSlotFmcSize()
	 */
	@Override
	public int getAddrSlotFmcSize() {
		return addrSlotFmcSize;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderAddresses#getAddrFooterAddr()
	 */
	@Override
	public int getAddrFooterAddr() {
		return addrFooterAddr;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderAddresses#getAddrFooterSize()
	 */
	@Override
	public int getAddrFooterSize() {
		return addrFooterSize;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IHeaderAddresses#getAddrFrameSize()
	 */
	@Override
	public int getAddrFrameSize() {
		return addrFrameSize;
	}
}
