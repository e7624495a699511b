/*
 * Adapts the Gekko ATFM buffer writer to a 128-element PA. Each summed-active-channel write folds
 * the channel into a 64-wide reception aperture. It also sets that channel's bit in one of four
 * 32-bit mux registers for the group. resetMuxConstraint must be called before any channel write,
 * because it allocates the per-group masks that those writes update.
 */
package fr.m2m.hal.platform.portable.salamander.fw.atfm.settings;

import fr.m2m.hal.exceptions.HALInvalidMuxValueException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;

public class SalamanderFwATFMSettingsBufferWriter extends GekkoGenericFwATFMSettingsBufferWriter {
	
	private final int RECEPTION_APERTURE_MAX = 64;
	/**
	 * Holds one 64-bit mask per group, which is only ever ORed into. It is null until
	 * resetMuxConstraint runs, and a group index beyond its length throws.
	 */
	private long sum_active_ch[];
	
	public SalamanderFwATFMSettingsBufferWriter(IPlatformProperties platformProperties, IBufferMapperSupport mapperSupport) {
		super(platformProperties, mapperSupport, Tools.EPAType.PA_128);
	}

	public void resetMuxConstraint(int groupCount) {
		sum_active_ch = new long[groupCount];
	}

	private static int setBit(int reg, int bit, boolean active) {
		if (active) {
			return reg | (1 << bit);
		} else {
			// This is the clear path. For example, reg 0b1011 with bit 1 gives 0b1001.
			return reg & (~(1 << bit));
		}
	}

	private void set_dynamicParam_pg_mux_ch(int groupIdx, int channelIdx, boolean active) {
		int pg_mux_ch_lsb = getBufferMapper().getSignedParam("pg_mux_ch_lsb", groupIdx);
		int pg_mux_ch_msb = getBufferMapper().getSignedParam("pg_mux_ch_msb", groupIdx);
		int pg_mux_ch_lsb1 = getBufferMapper().getSignedParam("pg_mux_ch_lsb1", groupIdx);
		int pg_mux_ch_msb1 = getBufferMapper().getSignedParam("pg_mux_ch_msb1", groupIdx);
		String reg;
		int regValue;
		// Channels 0–31, 32–63, 64–95 and 96–127 map to four registers. For example, channel 70
		// sets bit 6 of pg_mux_ch_lsb1, and channel 128 or higher throws.
		if (channelIdx < 32) {
			reg = "pg_mux_ch_lsb";
			pg_mux_ch_lsb = setBit(pg_mux_ch_lsb, channelIdx, active);
			regValue = pg_mux_ch_lsb;
		} else if (channelIdx < 64) {
			reg = "pg_mux_ch_msb";
			pg_mux_ch_msb = setBit(pg_mux_ch_msb, channelIdx - 32, active);
			regValue = pg_mux_ch_msb;
		} else if (channelIdx < 96) {
			reg = "pg_mux_ch_lsb1";
			pg_mux_ch_lsb1 = setBit(pg_mux_ch_lsb1, channelIdx - 64, active);
			regValue = pg_mux_ch_lsb1;
		} else if (channelIdx < 128) {
			reg = "pg_mux_ch_msb1";
			pg_mux_ch_msb1 = setBit(pg_mux_ch_msb1, channelIdx - 96, active);
			regValue = pg_mux_ch_msb1;
		} else {
			throw new HALInvalidValueException("pg_mux_ch.channelIdx", channelIdx);
		}
		// The check runs on the updated values before the write, so a rejected configuration is
		// never stored in the buffer.
		checkMuxConfiguration(pg_mux_ch_lsb, pg_mux_ch_msb, pg_mux_ch_lsb1, pg_mux_ch_msb1);
		getBufferMapper().setSignedValue(reg, groupIdx, regValue);
	}

	private void checkMuxConfiguration(int ag_lsb, int ag_msb, int ag_lsb1, int ag_msb1) {
		// Channel n and channel n+64 cannot both be active, since lsb pairs with lsb1 and msb with
		// msb1. For example, channels 5 and 69 both map to bit 5 and make this throw.
		if ((ag_lsb & ag_lsb1) != 0 || (ag_msb & ag_msb1) != 0) {
			throw new HALInvalidMuxValueException(String.format("Mux configuration invalid! (1to64 MSB=0x%08x LSB=0x%08x ; 65to128 MSB=0x%08x LSB=0x%08x)",
					ag_lsb, ag_msb, ag_lsb1, ag_msb1));
		}
	}

	@Override
	public void set_dynamicParam_sum_active_ch(int groupIdx, int channelIdx, boolean active) {
		// The aperture bit is channelIdx modulo 64. For example, channel 70 maps to bit 6, the
		// same bit as channel 6.
		long bit = 1L << (channelIdx % RECEPTION_APERTURE_MAX);
		if (active) {
			sum_active_ch[groupIdx] |= bit;
		}
		// The parent receives the mask bit, not active. So deactivating a channel never clears an
		// aperture bit that any channel sharing it has set in this group since the last reset.
		super.set_dynamicParam_sum_active_ch(groupIdx, channelIdx % RECEPTION_APERTURE_MAX, (sum_active_ch[groupIdx] & bit) != 0);
		// The mux update receives the original unfolded index and the caller's active flag, so
		// deactivation does clear mux bits.
		set_dynamicParam_pg_mux_ch(groupIdx, channelIdx, active);
	}

}
