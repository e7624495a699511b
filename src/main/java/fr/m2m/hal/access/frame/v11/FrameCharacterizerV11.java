/*
 * Builds a V11 frame description by parsing the header first, then each slot and the footer at
 * offsets the header reports, each from its own sub-buffer view. The result stores these
 * sub-characterizations and returns them through getters. The software slot is the shared empty
 * instance, and header addresses come from one static object.
 */
package fr.m2m.hal.access.frame.v11;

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

public class FrameCharacterizerV11 extends AFrameCharacterizer implements IFrameCharacteristics {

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

	private IHeaderCharacteristics headerInfo;
	private IDataSlotCharacteristics dataSlotInfo;
	private IMaxSlotCharacteristics maxSlotInfo;
	private IDataSlotCharacteristics fmcDataSlotInfo;
	private IFooterCharacteristics footerInfo;

	// -------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Ctor is private to avoid instantiation outside of class. Use static
	 * characterizeFrame to obtain header info from type.
	 */
	private FrameCharacterizerV11() {
	}

	// -------------------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Characterizes frame
	 *
	 * @param buf
	 * @return
	 */
	public static IFrameCharacteristics characterizeFrame(ByteBuffer buf) {
		FrameCharacterizerV11 out = new FrameCharacterizerV11();
		// Slot addresses from the header are relative to this start, so each view below opens at
		// address plus an offset.
		int address = buf.position();

		// The header must be parsed first, since every later step reads its slot sizes, addresses,
		// footer address and frame size.
		out.headerInfo = HeaderCharacterizerV11.characterizeHeader(subBufferView(buf, address));

		// A size of zero or less means the slot is absent, and the shared empty characteristics
		// are stored so the field is still set.
		if (out.headerInfo.getDataSlotSize() > 0)
			out.dataSlotInfo = DataSlotCharacterizerV11
					.characterizeDataSlot(subBufferView(buf, address + out.headerInfo.getDataSlotAddress()));
		else
			out.dataSlotInfo = EmptyDataSlotCharacteristics.get();

		if (out.headerInfo.getMaxSlotSize() > 0)
			out.maxSlotInfo = MaxSlotCharacterizerV11
					.characterizeMaxSlot(subBufferView(buf, address + out.headerInfo.getMaxSlotAddress()));
		else
			out.maxSlotInfo = EmptyMaxSlotCharacteristics.get();

		// The FMC slot uses the same data-slot interface but is parsed by
		// DataSlotFMCCharacterizerV11 instead of the regular data-slot parser.
		if (out.headerInfo.getFmcDataSlotSize() > 0)
			out.fmcDataSlotInfo = DataSlotFMCCharacterizerV11
					.characterizeDataSlot(subBufferView(buf, address + out.headerInfo.getFmcDataSlotAddress()));
		else
			out.fmcDataSlotInfo = EmptyDataSlotCharacteristics.get();

		address = address + out.headerInfo.getFooterAddress();
		// The footer gets its header-relative address and the frame size so it can work out how
		// many padding bytes follow it.
		out.footerInfo = FooterCharacterizerV11.characterizeFooter(subBufferView(buf, address), out.headerInfo.getFooterAddress(), out.headerInfo.getFrameSize());

		return out;
	} // characterizeFrame

	/*
	 * Static header addresses object
	 */
	private static final IHeaderAddresses headerAddresses = new HeaderAddressesV11();

} // class FrameCharacterizerV11
