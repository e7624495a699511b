/*
 * Converts a gate duration into a sample count after decimation, rounding up so that a partial
 * decimated sample still counts, on top of the generic platform tools.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.portable.generic.AGenericPlatformTools;

public class GekkoGenericFwTFMPlatformTools extends AGenericPlatformTools
{

  /***************************************************************************/
  /***************************************************************************/
  public GekkoGenericFwTFMPlatformTools(final boolean isEmu, final int countOfPAChannelMax, final int countOfPAChannelReceptionMax, final int countOfPAChannelEmissionMax) {
    super(isEmu, countOfPAChannelMax, countOfPAChannelReceptionMax, countOfPAChannelEmissionMax);
  }

  /***************************************************************************/
  /***************************************************************************/
  @Override
  public int computeGateSampleCount(final double samplingFrequency, final double gateDuration, final int decimationFactor) {
    // A factor below 1 is rejected here, so the division and modulo below never divide by zero.
    if (decimationFactor < 1) {
      throw new HALSettingsGeneratorDataInvalidException("Invalid decimation factor ("+decimationFactor+")");
    }

    // The raw sample count is truncated, not rounded, before decimation; only the decimated count
    // is rounded up.
    final int samplesBeforeDecimationFactor = (int)(gateDuration*samplingFrequency);

    // Arrondi au nombre de samples supérieur après décimation
    int retSamples = samplesBeforeDecimationFactor/decimationFactor;
    // Ceiling division: for example 1000 raw samples with a factor of 3 gives 333 remainder 1, so
    // 334.
    if ((samplesBeforeDecimationFactor % decimationFactor) != 0) {
      retSamples++;
    }

    return retSamples;
  }

  /***************************************************************************/
  /***************************************************************************/
}
