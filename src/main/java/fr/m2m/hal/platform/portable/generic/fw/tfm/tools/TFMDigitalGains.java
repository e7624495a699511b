/*
 * Holds the pair of gains returned by computeTFMDigitalGains.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

import fr.m2m.hal.fw.tools.tfm.ITFMDigitalGains;

public class TFMDigitalGains implements ITFMDigitalGains {

  /**
   * Gets the part of the total gain beyond the maximum applicable scale gain, for example 30 dB
   * against a 24 dB maximum leaves 6. It also gets all of a non-positive gain, or only the boost
   * when PCI is enabled.
   */
  private final double postProcessingGain;
  private final double scaleAdjustGain;

  /***************************************************************************/
  /***************************************************************************/
  public TFMDigitalGains(final double peGain, final double saGain) {
    // The first constructor argument becomes the post-processing gain and the second the
    // scale-adjust gain, the order in which computeTFMDigitalGains passes them.
    this.postProcessingGain = peGain;
    this.scaleAdjustGain = saGain;
  }

  /***************************************************************************/
  /***************************************************************************/
  @Override
  public double getPostProcessingGain() {
    return this.postProcessingGain;
  }

  /***************************************************************************/
  /***************************************************************************/
  @Override
  public double getScaleAdjustGain() {
    return this.scaleAdjustGain;
  }
}
