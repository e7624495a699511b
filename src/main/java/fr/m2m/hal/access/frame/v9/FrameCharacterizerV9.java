/*
 * Builds the characteristics of a whole version-9 frame by parsing the header first, then using
 * the header's addresses and sizes to parse each other part from a buffer view starting at that
 * part. The header has to be read first because every other part's location comes from it. The
 * data and max slots are parsed only when their declared size is positive, and otherwise the
 * objects from the Empty*Characteristics get() methods take their place; the footer is always
 * parsed. The FMC data slot and software slot are reported empty for every frame of this version.
 */
package fr.m2m.hal.access.frame.v9;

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

public class FrameCharacterizerV9 extends AFrameCharacterizer implements IFrameCharacteristics {
		
	private IHeaderCharacteristics headerInfo;
	private IDataSlotCharacteristics dataSlotInfo;
	private IMaxSlotCharacteristics maxSlotInfo;
	private IFooterCharacteristics footerInfo;
	
	/**
	 * A single HeaderAddressesV9 instance is shared by every frame characterizer of this version.
	 */
	static private final IHeaderAddresses headerAddresses = new HeaderAddressesV9();
	
	static public IFrameCharacteristics characterizeFrame(ByteBuffer buffer) {
		FrameCharacterizerV9 characterizer = new FrameCharacterizerV9();
		
		// Header addresses are offsets from this position; each part's view starts at current plus
		// its offset.
		int current = buffer.position();

		characterizer.headerInfo = HeaderCharacterizerV9.characterizeHeader(subBufferView(buffer, current));
		
		// A size of zero or less skips parsing, so the slot's address is never followed.
		if (characterizer.headerInfo.getDataSlotSize() > 0) {
			characterizer.dataSlotInfo = DataSlotCharacterizerV9.characterizeDataSlot(
					subBufferView(buffer, current + characterizer.headerInfo.getDataSlotAddress()));
		} else {
			characterizer.dataSlotInfo = EmptyDataSlotCharacteristics.get();
		}
		
		if (characterizer.headerInfo.getMaxSlotSize() > 0) {
			characterizer.maxSlotInfo = MaxSlotCharacterizerV9.characterizeMaxSlot(
					subBufferView(buffer, current + characterizer.headerInfo.getMaxSlotAddress()));
		} else {
			characterizer.maxSlotInfo = EmptyMaxSlotCharacteristics.get();
		}
		
		// The footer receives the raw footer address and frame size so it can derive its padding
		// length.
		int footerOffset = current + characterizer.headerInfo.getFooterAddress();
		characterizer.footerInfo = FooterCharacterizerV9.characterizeFooter(
				subBufferView(buffer, footerOffset), characterizer.headerInfo.getFooterAddress(), characterizer.headerInfo.getFrameSize());
        
		return characterizer;
	}

	/**
	 * Private, so instances come only from characterizeFrame.
	 */
	private FrameCharacterizerV9() {
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IFrameCharacteristics#getHeaderCharacteristics()
	 */
	@Override
	public IHeaderCharacteristics getHeaderCharacteristics() {
		return headerInfo;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IFrameCharacteristics#getDataSlotCharacteristics()
	 */
	@Override
	public IDataSlotCharacteristics getDataSlotCharacteristics() {
		return dataSlotInfo;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IFrameCharacteristics#getMaxSlotCharacteristics()
	 */
	@Override
	public IMaxSlotCharacteristics getMaxSlotCharacteristics() {
		return maxSlotInfo;
	}
	
	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IFrameCharacteristics#getFmcDataSlotCharacteristics()
	 */
	@Override
	public IDataSlotCharacteristics getFmcDataSlotCharacteristics() {
		// Frames of this version carry no FMC data slot, so an empty one is returned.
		return EmptyDataSlotCharacteristics.get();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IFrameCharacteristics#getSwSlotCharacteristics()
	 */
	@Override
	public ISwSlotCharacteristics getSwSlotCharacteristics() {
		return EmptySwSlotCharacteristics.get();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IFrameCharacteristics#getFooterCharacteristics()
	 */
	@Override
	public IFooterCharacteristics getFooterCharacteristics() {
		return footerInfo;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IFrameCharacteristics#getHeaderAddresses()
	 */
	@Override
	public IHeaderAddresses getHeaderAddresses() {
		return headerAddresses;
	}

}
