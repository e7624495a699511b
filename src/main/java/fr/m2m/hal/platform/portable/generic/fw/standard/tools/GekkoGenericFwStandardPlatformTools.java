package fr.m2m.hal.platform.portable.generic.fw.standard.tools;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.portable.generic.AGenericPlatformTools;

public class GekkoGenericFwStandardPlatformTools extends
		AGenericPlatformTools {
	public GekkoGenericFwStandardPlatformTools(
			final boolean isEmu, final int countOfPAChannelMax,
			final int countOfPAChannelReceptionMax, final int countOfPAChannelEmissionMax) {
		super(isEmu, countOfPAChannelMax, countOfPAChannelReceptionMax,
				countOfPAChannelEmissionMax);
	}

	/**
	 * Retrieves the count of data between the gate start and end times.
	 *
	 * @param samplingFrequency
	 *            Sampling frequency.
	 * @param period
	 *            Acquisition period.
	 * @param phaserHardwareCrossingDecimationFactor
	 *            Decimation factor (must be at least 1).
	 * @return The count of data.
	 */
	@Override
	public int computeGateSampleCount(final double samplingFrequency,
			final double period,
			final int phaserHardwareCrossingDecimationFactor) {
		// A factor below 1 is rejected before any division, so zero never reaches it. Both the
		// cast and the division truncate: 10 µs at 100 MHz gives (1000 + 1) / 4 = 250.
		if (phaserHardwareCrossingDecimationFactor < 1) {
			throw new HALSettingsGeneratorDataInvalidException(
					"Invalid decimation factor ("
							+ phaserHardwareCrossingDecimationFactor + ")");
		}
		// Sample count in the gate, reduced by the decimation factor
		final int sampleQuantity = ((int) (period * samplingFrequency) + 1)
				/ phaserHardwareCrossingDecimationFactor;
		return sampleQuantity;
	}
}
