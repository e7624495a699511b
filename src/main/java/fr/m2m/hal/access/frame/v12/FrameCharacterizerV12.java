/*
 * Builds the full description of a V12 frame. The header is parsed first, because every other
 * offset comes from it. Each data, FMC and software slot with a positive size gets its own parser
 * on a view that starts at the frame start plus the header's slot address; otherwise a shared
 * empty placeholder is used, so the getters never return null for those slots. The footer is
 * always parsed, using both its header-relative address and the frame size. The parsed parts are
 * held for the getters, and one stateless header-address table is shared by every instance.
 */
package fr.m2m.hal.access.frame.v12;

import fr.m2m.hal.access.frame.AFrameCharacterizer;
import fr.m2m.hal.access.frame.IFooterCharacteristics;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.IHeaderAddresses;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IMaxSlotCharacteristics;
import fr.m2m.hal.access.frame.standard.EmptyDataSlotCharacteristics;
import fr.m2m.hal.access.frame.standard.EmptySwSlotCharacteristics;
import fr.m2m.hal.access.frame.swSlot.ISwSlotCharacteristics;
import fr.m2m.hal.access.frame.v12.dataSlotCharacterizerV12.DataSlotCharacterizerV12;
import fr.m2m.hal.access.frame.v12.fmcDataSlotCharacterizerV12.DataSlotFMCCharacterizerV12;
import fr.m2m.hal.access.frame.v12.swSlotCharacterizerV12.SwSlotCharacterizerV12;

import java.nio.ByteBuffer;

public class FrameCharacterizerV12 extends AFrameCharacterizer implements IFrameCharacteristics{

	private IHeaderCharacteristics headerInfo;
	private IDataSlotCharacteristics dataSlotInfo;
	private IDataSlotCharacteristics fmcDataSlotInfo;
	private ISwSlotCharacteristics swSlotInfo;
	private IFooterCharacteristics footerInfo;
	/**
	 * Holds only constant offsets, so a single instance serves every frame.
	 */
	private static final IHeaderAddresses headerAddresses = new HeaderAddressesV12();

	/**
	 * Construction happens only here; any parser's IllegalStateException for a bad magic, version
	 * or end marker propagates and no frame object is returned.
	 */
	public static IFrameCharacteristics characterizeFrame(ByteBuffer frameBuffer){
		FrameCharacterizerV12 res = new FrameCharacterizerV12();
		
		int start = frameBuffer.position();
		int addr = start;

		// header
		res.headerInfo = HeaderCharacterizerV12.characterizeHeader(subBufferView(frameBuffer, addr));		

		// DataSlot
		if(res.headerInfo.getDataSlotSize()>0){
			res.dataSlotInfo = DataSlotCharacterizerV12.characterizeDataSlot(subBufferView(frameBuffer, addr+res.headerInfo.getDataSlotAddress()));
		}
		else{
			res.dataSlotInfo = EmptyDataSlotCharacteristics.get();
		}

		// DataSlotFMC
		if(res.headerInfo.getFmcDataSlotSize()>0){
			res.fmcDataSlotInfo = DataSlotFMCCharacterizerV12.characterizeDataSlot(subBufferView(frameBuffer, addr+res.headerInfo.getFmcDataSlotAddress()));
		}
		else{
			res.fmcDataSlotInfo = EmptyDataSlotCharacteristics.get();
		}

		// SwSlot
		if(res.headerInfo.getSwSlotSize()>0){
			res.swSlotInfo = SwSlotCharacterizerV12.characterizeSwSlot(subBufferView(frameBuffer, addr+res.headerInfo.getSwSlotAddress()));
		}
		else{
			res.swSlotInfo = EmptySwSlotCharacteristics.get();
		}

		// Footer
		int footerOffset = addr + res.headerInfo.getFooterAddress();
		res.footerInfo = FooterCharacterizerV12.characterizeFooter(subBufferView(frameBuffer, footerOffset), 
				res.headerInfo.getFooterAddress(), 
				res.headerInfo.getFrameSize());
		
		return res;
	}
	
	private FrameCharacterizerV12(){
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
		// V12 has no max slot; the header likewise throws for max-slot queries.
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IFrameCharacteristics#getFmcDataSlotCharacteristics()
	 */
	@Override
	public IDataSlotCharacteristics getFmcDataSlotCharacteristics() {
		return fmcDataSlotInfo;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IFrameCharacteristics#getSwSlotCharacteristics()
	 */
	@Override
	public ISwSlotCharacteristics getSwSlotCharacteristics() {
		return swSlotInfo;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.IFrameCharacteristics#getFooterCharacteristics()
	 */
	@Override
	public IFooterCharacteristics getFooterCharacteristics() {
		return footerInfo;
	}
	
	@Override
	public IHeaderAddresses getHeaderAddresses(){
		return headerAddresses;
	}
}
