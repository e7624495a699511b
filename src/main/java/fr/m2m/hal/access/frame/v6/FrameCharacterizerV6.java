/*
 * Characterizes a whole frame. It first parses the header at the buffer's position, then uses the
 * header's relative addresses to give the data slot, the optional max slot and the footer each a
 * sub-view starting at their own address. The header must come first, because every other step
 * reads its addresses and sizes from it. FMC data and SW slots are always reported empty. Every
 * part is parsed once in the factory and kept for the getters.
 */
package fr.m2m.hal.access.frame.v6;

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

/**
 * Frame characterizer version 6
 *
 */
public class FrameCharacterizerV6 extends AFrameCharacterizer implements IFrameCharacteristics {

  // Fields
  private IHeaderCharacteristics headerInfo;
  private IDataSlotCharacteristics dataSlotInfo;
  private IMaxSlotCharacteristics maxSlotInfo;
  private IFooterCharacteristics footerInfo;

  /**
   * One shared instance serves every frame, because it holds no per-frame state.
   */
  private static final IHeaderAddresses headerAddresses = new HeaderAddressesV6();

  /**
   * Static Factory the get a FrameCharacterizerV6
   *
   * @param buffer the buffer to compute
   * @return the FrameCharacterizerV6
   */
  public static IFrameCharacteristics characterizeFrame(final ByteBuffer buffer) {

    final FrameCharacterizerV6 frameCharacterizer = new FrameCharacterizerV6();

    int offset = buffer.position();
    final int baseOffset = offset;

    // Sets the position to the value it already has, so the buffer state does not change.
    buffer.position(offset);

    frameCharacterizer.headerInfo = HeaderCharacterizerV6.characterizeHeader(
        subBufferView(buffer, baseOffset));

    frameCharacterizer.dataSlotInfo =
        DataSlotCharacterizerV6.caracteriseDataSlot(subBufferView(buffer,
            baseOffset + frameCharacterizer.headerInfo.getDataSlotAddress()));

    // A max slot size of zero or less means the frame has no max slot, so a shared empty
    // placeholder is used instead of parsing.
    if (frameCharacterizer.headerInfo.getMaxSlotSize() > 0) {
      frameCharacterizer.maxSlotInfo = MaxSlotCharacterizerV6
          .characterizeMaxSlot(subBufferView(buffer,
              baseOffset + frameCharacterizer.headerInfo.getMaxSlotAddress()));
    } else {
      frameCharacterizer.maxSlotInfo = EmptyMaxSlotCharacteristics.get();
    }

    final int footerAddress = frameCharacterizer.headerInfo.getFooterAddress();
    // The footer is passed its own frame-relative start and the frame size as the end, so its
    // padding is the frame size minus the footer address minus the two marker bytes.
    frameCharacterizer.footerInfo =
        FooterCharacterizerV6.characterizeFooter(subBufferView(buffer, baseOffset + footerAddress),
            footerAddress, frameCharacterizer.headerInfo.getFrameSize());

    return frameCharacterizer;
  }

  private FrameCharacterizerV6() {
    super();
  }

  @Override
  public IHeaderCharacteristics getHeaderCharacteristics() {
    return this.headerInfo;
  }

  @Override
  public IDataSlotCharacteristics getDataSlotCharacteristics() {
    return this.dataSlotInfo;
  }

  @Override
  public IMaxSlotCharacteristics getMaxSlotCharacteristics() {
    return this.maxSlotInfo;
  }

  /**
   * No FMC data slot is parsed, so a shared empty placeholder is returned.
   */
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
    return this.footerInfo;
  }

  @Override
  public IHeaderAddresses getHeaderAddresses() {
    return headerAddresses;
  }
}
