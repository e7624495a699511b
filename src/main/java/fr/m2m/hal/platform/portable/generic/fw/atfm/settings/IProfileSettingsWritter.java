package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

public interface IProfileSettingsWritter {

	void set_profile(final int profile_index,
		final int preset,
		final double uniformDeep,
		final double deepDynamic,
		final double xtranslation,
		final double[] ytranslation,
		final double[] angleTx,
		final double[] angleRx);
}
