/*
 * Mantis properties on top of PlatformGekkoGenericProperties: the platform is MANTIS or MANTIS_EMU
 * depending on the emulation flag, there is never conversion cross talk, and temperature cut
 * revisions 0 and 1 map to 75 and 80 while any other revision throws.
 */
package fr.m2m.hal.platform.portable.mantis;

import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGenericProperties;

public class PlatformMantisProperties extends PlatformGekkoGenericProperties {

	// #region Constructor(s)

	public PlatformMantisProperties(final boolean isEmulationMode, final EnumMuxUS muxUS) {
		super(isEmulationMode, muxUS);
	}

	// #endregion

	// #region Overrides

	@Override
	public EnumPlatform getPlatform() {
		return (useEmulation() ? EnumPlatform.MANTIS_EMU : EnumPlatform.MANTIS);
	}

	public boolean hasConvCrossTalk(final int dpc, final int conv) {
		return false;
	}

	@Override
	public double convertTemperatureCutSensorRevision(final int currentRevision) {
		switch (currentRevision) {
			case 0:
				return 75;
			case 1:
				return 80;
			default:
				throw new HALUnsupportedOperationException();
		}

	}

	@Override
	public double getPaPulseTensionMaxPerGroup(final int group) {
		// The group argument is ignored, so every group gets the platform-wide maximum; the
		// minimum below works the same way.
		return getPaPulseTensionMax();
	}

	@Override
	public double getPaPulseTensionMinPerGroup(final int group) {
		return getPaPulseTensionMin();
	}

	// #endregion

}
