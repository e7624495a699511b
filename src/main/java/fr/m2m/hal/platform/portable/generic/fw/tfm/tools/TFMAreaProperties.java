/*
 * Holds a TFM area's TOF grid size and image size in pixels, together with the TOF budget that
 * isValid checks against.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

import fr.m2m.hal.fw.tools.tfm.ITFMAreaProperties;

public class TFMAreaProperties implements ITFMAreaProperties
{

  private final int tofX;
  private final int tofZ;

  private final int pixelX;
  private final int pixelZ;

  public final int countOfTofMax;

  public TFMAreaProperties(final int rawTofX, final int rawTofZ, final int pixelX, final int pixelZ, final int countOfTofMax) {
    this.tofX = rawTofX;
    this.tofZ = rawTofZ;

    this.pixelX = pixelX;
    this.pixelZ = pixelZ;

    this.countOfTofMax = countOfTofMax;
  }

  @Override
  public int getTofX() {
    return this.tofX;
  }

  public int getTofZ() {
    return this.tofZ;
  }

  @Override
  public int getPixelX() {
    return this.pixelX;
  }

  @Override
  public int getPixelZ() {
    return this.pixelZ;
  }

  public boolean isValid() {
    // Valid only when both TOF dimensions are at least 2 and their product fits the budget; for
    // example a 32 by 40 grid gives 1280, which fails a budget of 1024.
    final int rawTOFA = getTofX()*getTofZ();

    return ((tofX >= 2)
         && (tofZ >= 2)
         && (rawTOFA <= countOfTofMax));
  }
}
