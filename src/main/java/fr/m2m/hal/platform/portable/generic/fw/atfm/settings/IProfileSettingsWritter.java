/*
 * Declares a single profile call taking five scalar values and three double arrays.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

public interface IProfileSettingsWritter {

	void set_profile(final int waterImageWidth,
		final int polynomRange,
		final double idxi,
		final double amplitudeThresholdPercent,
		final double bypassDepth,
		final double[] vxi,
		final double[] vzi,
		final double[] vpe);
}
