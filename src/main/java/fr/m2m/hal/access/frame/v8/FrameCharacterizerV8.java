/*
 * Characterizes a whole frame starting at the buffer position by handing sub-views to the
 * per-subframe characterizers in a fixed order. The header comes first because it supplies the
 * data slot, max slot and footer addresses and the frame size used by the later steps. The max
 * slot is parsed only when the header gives it a positive size, and otherwise a shared empty
 * instance is used. FMC data slot and software slot queries always return empty instances.
 */
package fr.m2m.hal.access.frame.v8;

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

public class FrameCharacterizerV8 extends AFrameCharacterizer implements IFrameCharacteristics
{
	
	private IHeaderCharacteristics headerInfo;
	private IDataSlotCharacteristics dataSlotInfo;
	private IMaxSlotCharacteristics maxSlotInfo;
	private IFooterCharacteristics footerInfo;
	/**
	 * A single header address table shared by all instances of this class.
	 */
	private static final IHeaderAddresses headerAddresses = new HeaderAddressesV8();
	
	/**
	 * Characterize a raw frame.
	 * @param buffer - characterized buffer
	 * @return characteristics of the frame contained into the specified buffer
	 */
	public static IFrameCharacteristics characterizeFrame( ByteBuffer buffer )
	{
		FrameCharacterizerV8 characterizer = new FrameCharacterizerV8();

		int address_offset = buffer.position();
		
		// Header characterization
		characterizer.headerInfo= HeaderCharacterizerV8.characterizeHeader( subBufferView(buffer,address_offset) );
		
		// DataSlot characterization
		characterizer.dataSlotInfo = DataSlotCharacterizerV8.characterizeDataSlot( subBufferView( buffer, address_offset + characterizer.headerInfo.getDataSlotAddress() ) );
		
		// MaxSlot characterization
		if( characterizer.headerInfo.getMaxSlotSize()>0 )
			characterizer.maxSlotInfo = MaxSlotCharacterizerV8.characterizeMaxSlot( subBufferView( buffer, address_offset + characterizer.headerInfo.getMaxSlotAddress() ) );
		else
			characterizer.maxSlotInfo = EmptyMaxSlotCharacteristics.get();
		
		// Absolute buffer index of the footer, used to position its view, while the footer
		// characterizer still receives the header's relative address for its padding calculation.
		int footerAddress = address_offset + characterizer.headerInfo.getFooterAddress();

		// Footer charaterization
		characterizer.footerInfo = FooterCharacterizerV8.characterizeFooter( subBufferView( buffer, footerAddress ), characterizer.headerInfo.getFooterAddress(), characterizer.headerInfo.getFrameSize() );
		
		return characterizer;
	}
	
	private FrameCharacterizerV8()
	{
	}

	@Override
	public IHeaderCharacteristics getHeaderCharacteristics()
	{
		return headerInfo;
	}

	@Override
	public IDataSlotCharacteristics getDataSlotCharacteristics()
	{
		return dataSlotInfo;
	}

	@Override
	public IMaxSlotCharacteristics getMaxSlotCharacteristics()
	{
		return maxSlotInfo;
	}

	@Override
	public IDataSlotCharacteristics getFmcDataSlotCharacteristics()
	{
		// The FMC data slot and software slot are always reported as empty here, whatever the
		// buffer holds.
		return EmptyDataSlotCharacteristics.get();
	}

	@Override
	public ISwSlotCharacteristics getSwSlotCharacteristics()
	{
		return EmptySwSlotCharacteristics.get();
	}

	@Override
	public IFooterCharacteristics getFooterCharacteristics()
	{
		return footerInfo;
	}

	@Override
	public IHeaderAddresses getHeaderAddresses() {
		return headerAddresses;
	}
	
	
}
