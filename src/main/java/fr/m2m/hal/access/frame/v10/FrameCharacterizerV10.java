/*
 * Characterizes a whole version-10 frame by parsing the header first, then using its sizes and
 * offsets to find each section. The data slot, max slot and FMC data slot are parsed only when the
 * header reports a positive size; otherwise shared empty characteristics objects are used. The
 * footer is always parsed. Every section address is a header offset added to the buffer's position
 * on entry. The software slot is always empty in this format.
 */
package fr.m2m.hal.access.frame.v10;

import fr.m2m.hal.access.frame.AFrameCharacterizer;
import fr.m2m.hal.access.frame.IFooterCharacteristics;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.IHeaderAddresses;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IMaxSlotCharacteristics;
import fr.m2m.hal.access.frame.standard.EmptyDataSlotCharacteristics;
import fr.m2m.hal.access.frame.standard.EmptyMaxSlotCharacteristics;
import fr.m2m.hal.access.frame.standard.EmptySwSlotCharacteristics;
import fr.m2m.hal.access.frame.swSlot.ISwSlotCharacteristics;

import java.nio.ByteBuffer;

public class FrameCharacterizerV10 extends AFrameCharacterizer implements IFrameCharacteristics {
	
	private IHeaderCharacteristics headerInfo;
	private IDataSlotCharacteristics dataSlotInfo;
	private IMaxSlotCharacteristics maxSlotInfo;
	private IDataSlotCharacteristics fmcDataSlotInfo;
	private IFooterCharacteristics footerInfo;
	/**
	 * One HeaderAddressesV10 instance is shared by every frame.
	 */
	private static final IHeaderAddresses headerAddresses = new HeaderAddressesV10();

	public static IFrameCharacteristics characterizeFrame(ByteBuffer buffer) {
		FrameCharacterizerV10 result = new FrameCharacterizerV10();
		int address = buffer.position();
		// The header must be parsed first because every later section's address and presence comes
		// from it.
		result.headerInfo = HeaderCharacterizerV10.characterizeHeader(subBufferView(buffer, address));
		if (result.headerInfo.getDataSlotSize() > 0) {
			// Slot addresses in the header are relative to the frame start, hence the addition of
			// the entry position.
			result.dataSlotInfo = DataSlotCharacterizerV10.characterizeDataSlot(subBufferView(buffer, address + result.headerInfo.getDataSlotAddress()));
		}
		else {
			result.dataSlotInfo = EmptyDataSlotCharacteristics.get();
		}
		if (result.headerInfo.getMaxSlotSize() > 0) {
			result.maxSlotInfo = MaxSlotCharacterizerV10.characterizeMaxSlot(subBufferView(buffer, address + result.headerInfo.getMaxSlotAddress()));
		}
		else {
			result.maxSlotInfo = EmptyMaxSlotCharacteristics.get();
		}
		if (result.headerInfo.getFmcDataSlotSize() > 0) {
			result.fmcDataSlotInfo = DataSlotFMCCharacterizerV10.characterizeDataSlot(subBufferView(buffer, address + result.headerInfo.getFmcDataSlotAddress()));
		}
		else {
			result.fmcDataSlotInfo = EmptyDataSlotCharacteristics.get();
		}
		int footerAddress = address + result.headerInfo.getFooterAddress();
		// The footer receives its frame-relative address, not the absolute footerAddress, together
		// with the frame size, so that it can compute the trailing padding.
		result.footerInfo = FooterCharacterizerV10.characterizeFooter(subBufferView(buffer, footerAddress), result.headerInfo.getFooterAddress(), result.headerInfo.getFrameSize());
		return result;
	}

	private FrameCharacterizerV10() {
	}
	
	@Override
	public IHeaderCharacteristics getHeaderCharacteristics() {
		return headerInfo;
	}

	@Override
	public IDataSlotCharacteristics getDataSlotCharacteristics() {
		return dataSlotInfo;
	}

	@Override
	public IMaxSlotCharacteristics getMaxSlotCharacteristics() {
		return maxSlotInfo;
	}

	@Override
	public IDataSlotCharacteristics getFmcDataSlotCharacteristics() {
		return fmcDataSlotInfo;
	}
	
	@Override
	public ISwSlotCharacteristics getSwSlotCharacteristics() {
		// Version-10 frames carry no software slot.
		return EmptySwSlotCharacteristics.get();
	}

	@Override
	public IFooterCharacteristics getFooterCharacteristics() {
		return footerInfo;
	}

	@Override
	public IHeaderAddresses getHeaderAddresses() {
		return headerAddresses;
	}

}
