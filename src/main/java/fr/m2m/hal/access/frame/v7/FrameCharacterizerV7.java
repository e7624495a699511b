/*
 * Builds a V7 frame description by chaining the section characterizers. The header is parsed first
 * at the frame's start position, and its relative addresses then locate the data slot, the
 * optional max slot and the footer, each of which is parsed from a view positioned at frame start
 * plus that offset. The header must come first because every later step depends on its addresses.
 * The FMC data slot and the software slot are always returned as empty placeholders, and the
 * header address table is one static instance shared by all frames.
 */
package fr.m2m.hal.access.frame.v7;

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

public class FrameCharacterizerV7 extends AFrameCharacterizer implements IFrameCharacteristics
{
    private IHeaderCharacteristics headerInfo;
    private IDataSlotCharacteristics dataSlotInfo;
    private IMaxSlotCharacteristics maxSlotInfo;
    private IFooterCharacteristics footerInfo;
    private static final IHeaderAddresses headerAddresses = new HeaderAddressesV7();

    /**
     * Deduce the frame characteristics from a binary ByteBuffer, starting at
     * its current position.
     */
    public static IFrameCharacteristics characterizeFrame(ByteBuffer bbuffer)
    {
        FrameCharacterizerV7 info = new FrameCharacterizerV7();

        // Section addresses from the header are relative, so each is added to this start position
        // to locate its section in the buffer.
        int frameAddress = bbuffer.position();

        {

            info.headerInfo = HeaderCharacterizerV7.characterizeHeader(subBufferView(bbuffer, frameAddress));

        }

        {
            final int absoluteAddress = frameAddress + info.headerInfo.getDataSlotAddress();

            info.dataSlotInfo = DataSlotCharacterizerV7.characterizeDataSlot(subBufferView(
                    bbuffer, absoluteAddress));

        }

        // parse max data
        if (info.headerInfo.getMaxSlotSize() > 0)
        {
            final int absoluteAddress = frameAddress + info.headerInfo.getMaxSlotAddress();

            info.maxSlotInfo = MaxSlotCharacterizerV7.characterizeMaxSlot(subBufferView(
                    bbuffer, absoluteAddress));

        }
        else
        {
            info.maxSlotInfo = EmptyMaxSlotCharacteristics.get();
        }

        {
            final int absoluteAddress = frameAddress + info.headerInfo.getFooterAddress();

            // The footer receives the header's relative footer address, not the absolute one, so
            // that its padding calculation stays relative to the frame's start.
            info.footerInfo = FooterCharacterizerV7.characterizeFooter(subBufferView(bbuffer,
                    absoluteAddress), info.headerInfo.getFooterAddress(), info.headerInfo.getFrameSize());

        }

        return info;
    }

    private FrameCharacterizerV7()
    {
    }

    @Override
    public IHeaderCharacteristics getHeaderCharacteristics()
    {
        return this.headerInfo;
    }

    @Override
    public IDataSlotCharacteristics getDataSlotCharacteristics()
    {
        return this.dataSlotInfo;
    }

    @Override
    public IMaxSlotCharacteristics getMaxSlotCharacteristics()
    {
        return this.maxSlotInfo;
    }

    @Override
    public IDataSlotCharacteristics getFmcDataSlotCharacteristics()
    {
        return EmptyDataSlotCharacteristics.get();
    }

    @Override
    public ISwSlotCharacteristics getSwSlotCharacteristics() {
        return EmptySwSlotCharacteristics.get();
    }

    @Override
    public IFooterCharacteristics getFooterCharacteristics()
    {
        return this.footerInfo;
    }

    @Override
    public IHeaderAddresses getHeaderAddresses()
    {
        return headerAddresses;
    }

}
