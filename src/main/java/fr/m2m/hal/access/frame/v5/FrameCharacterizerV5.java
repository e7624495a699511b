/*
 * Assembles the characteristics of a whole V5 frame from the parsers of its parts.
 * characterizeFrame parses the header first, because the data slot, max slot and footer are found
 * by adding the header's frame-relative addresses to the buffer's starting position. Each part
 * gets its own sub-buffer view. The max slot is parsed only when the header reports a positive
 * size; otherwise it is the shared empty instance. The FMC and software slots are always empty,
 * and every instance shares one static HeaderAddressesV5.
 */
package fr.m2m.hal.access.frame.v5;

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

public class FrameCharacterizerV5 extends AFrameCharacterizer implements IFrameCharacteristics {
    public static IFrameCharacteristics characterizeFrame(final ByteBuffer buffer) {
        final FrameCharacterizerV5 characterizer = new FrameCharacterizerV5();
        final int startOffset = buffer.position();

        characterizer.headerCharacteristics = HeaderCharacterizerV5.characterizeHeader(subBufferView(buffer, startOffset));

        characterizer.dataSlotCharacteristics = DataSlotCharacterizerV5.characterizeDataSlot(subBufferView(buffer, startOffset + characterizer.headerCharacteristics.getDataSlotAddress()));

        // A size of zero or less means the frame has no max slot, so nothing is parsed at its
        // address.
        if (characterizer.headerCharacteristics.getMaxSlotSize() > 0) {
            characterizer.maxSlotCharacteristics = MaxSlotCharacterizerV5.characterizeMaxSlot(subBufferView(buffer, startOffset + characterizer.headerCharacteristics.getMaxSlotAddress()));
        } else {
            characterizer.maxSlotCharacteristics = EmptyMaxSlotCharacteristics.get();
        }

        final int footerAddress = startOffset + characterizer.headerCharacteristics.getFooterAddress();
        // Only the view is placed with the absolute footerAddress. The footer parser itself
        // receives the header-relative footer address and frame size for its padding computation.
        characterizer.footerCharacteristics = FooterCharacterizerV5.characterizeFooter(subBufferView(buffer, footerAddress), characterizer.headerCharacteristics.getFooterAddress(), characterizer.headerCharacteristics.getFrameSize());

        return characterizer;
    }

    private FrameCharacterizerV5() {
        // nothing to do
    }

    @Override
    public IHeaderCharacteristics getHeaderCharacteristics() {
        return headerCharacteristics;
    }

    @Override
    public IDataSlotCharacteristics getDataSlotCharacteristics() {
        return dataSlotCharacteristics;
    }

    @Override
    public IMaxSlotCharacteristics getMaxSlotCharacteristics() {
        return maxSlotCharacteristics;
    }

    @Override
    public IDataSlotCharacteristics getFmcDataSlotCharacteristics() {
        return EmptyDataSlotCharacteristics.get();
    }

    @Override
    public ISwSlotCharacteristics getSwSlotCharacteristics() {
        return EmptySwSlotCharacteristics.get();
    }

    @Override
    public IFooterCharacteristics getFooterCharacteristics() {
        return footerCharacteristics;
    }

    @Override
    public IHeaderAddresses getHeaderAddresses() {
        return headerAddresses;
    }

    private IHeaderCharacteristics headerCharacteristics;
    private IDataSlotCharacteristics dataSlotCharacteristics;
    private IMaxSlotCharacteristics maxSlotCharacteristics;
    private IFooterCharacteristics footerCharacteristics;
    /**
     * Holds only fixed values, so one instance serves every frame.
     */
    private static final IHeaderAddresses headerAddresses = new HeaderAddressesV5();
}
