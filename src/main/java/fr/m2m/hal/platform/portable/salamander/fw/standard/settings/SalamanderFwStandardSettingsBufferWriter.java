/*
 * Writes Salamander's standard-firmware settings into the mapped buffer on a 128-channel PA layout
 * that has only 64 reception slots. Channel n and channel n+64 share a summation bit and a
 * reception-delay slot, so the writer keeps per-group state across calls. resetMuxConstraint must
 * run before any setter, or the arrays are null. The writer also refuses mux words that enable
 * both channels of a pair.
 */
package fr.m2m.hal.platform.portable.salamander.fw.standard.settings;

import fr.m2m.hal.exceptions.HALInvalidMuxValueException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsBufferWriter;

public class SalamanderFwStandardSettingsBufferWriter extends GekkoGenericFwStandardSettingsBufferWriter {
	
	private final int RECEPTION_APERTURE_MAX = 64;
	/**
	 * Per group, the summation bits that have ever been set since the last reset; bits are only
	 * added here, never cleared.
	 */
	private long[] sum_active_ch;
	/**
	 * Per group and slot, the positive reception delay already claimed by one channel of a shared
	 * pair.
	 */
	private double[][] st_reception_delay_ch;

	public SalamanderFwStandardSettingsBufferWriter(IPlatformProperties platformProperties, IBufferMapperSupport bufferMapperSupport) {
		super(platformProperties, bufferMapperSupport, Tools.EPAType.PA_128);
	}
	
	public void resetMuxConstraint(int groupCount) {
		sum_active_ch = new long[groupCount];
		st_reception_delay_ch = new double[groupCount][RECEPTION_APERTURE_MAX];
	}
	
	static private int setBit(int x, int idx, boolean val) {
		if (val)
			return x | (1 << idx);
		else
			return x & ~(1 << idx);
	}
	
	/**
	 * Reads all four 32-bit mux words and changes the bit in just one of them. It validates the
	 * combination before writing, so an invalid mux state is never stored in the buffer.
	 */
	private void set_dynamicParam_pg_mux_ch(int groupIdx, int channelIdx, boolean val) {
		int val1_32 = getBufferMapperSupport().getSignedParam("pg_mux_ch_lsb", groupIdx);
		int val33_64 = getBufferMapperSupport().getSignedParam("pg_mux_ch_msb", groupIdx);
		int val65_96 = getBufferMapperSupport().getSignedParam("pg_mux_ch_lsb1", groupIdx);
		int val97_128 = getBufferMapperSupport().getSignedParam("pg_mux_ch_msb1", groupIdx);
		String param;
		int value;
		
		// For example, channel 70 falls in the third range and sets bit 6 of pg_mux_ch_lsb1.
		if (channelIdx < 32) {
			param = "pg_mux_ch_lsb";
			value = val1_32 = setBit(val1_32, channelIdx, val);
		} else if (channelIdx < 64) {
			param = "pg_mux_ch_msb";
			value = val33_64 = setBit(val33_64, channelIdx - 32, val);
		} else if (channelIdx < 96) {
			param = "pg_mux_ch_lsb1";
			value = val65_96 = setBit(val65_96, channelIdx - 64, val);
		} else if (channelIdx < 128) {
			param = "pg_mux_ch_msb1";
			value = val97_128 = setBit(val97_128, channelIdx - 96, val);
		} else {
			throw new HALInvalidValueException("pg_mux_ch.channelIdx", channelIdx);
		}
		
		checkMuxConfiguration(val1_32, val33_64, val65_96, val97_128);
		getBufferMapperSupport().setSignedValue(param, groupIdx, value);
	}
	
	private void checkMuxConfiguration(int val1_32, int val33_64, int val65_96, int val97_128) {
		// Words 1 and 3 (and 2 and 4) cover channels n and n+64. For example, channels 5 and 69
		// both set bit 5 of their word, so the AND is nonzero and the configuration is rejected.
		if ((val1_32 & val65_96) != 0 || (val33_64 & val97_128) != 0) {
			throw new HALInvalidMuxValueException(String.format("Mux configuration invalid! (1to64 MSB=0x%08x LSB=0x%08x ; 65to128 MSB=0x%08x LSB=0x%08x)", val1_32, val33_64, val65_96, val97_128));
		}
	}
	
	@Override
	public void set_dynamicParam_sum_active_ch(int groupIdx, int channelIdx, boolean val) {
		// Channels 65-128 share the summation bits of channels 1-64
		final int channelIdx64 = channelIdx % RECEPTION_APERTURE_MAX;
		// For example, channel 70 maps to bit 6, the same bit as channel 6.
		final long current_bit = (1L << channelIdx64);
		
		if (val) {
			sum_active_ch[groupIdx] = sum_active_ch[groupIdx] | current_bit;
		}
		// The base receives the accumulated bit rather than val. If channel 6 was activated and
		// channel 70 is then written as inactive, bit 6 stays set, and only the mux bit of channel
		// 70 is cleared.
		super.set_dynamicParam_sum_active_ch(groupIdx, channelIdx64, (sum_active_ch[groupIdx] & current_bit) != 0);
		set_dynamicParam_pg_mux_ch(groupIdx, channelIdx, val);
	}
	
	@Override
	public void set_dynamicParam_st_reception_delay_ch(int groupIdx, int channelIdx, double val, double resolution) {
		channelIdx %= RECEPTION_APERTURE_MAX;
		
		// A zero or negative delay leaves the slot unchanged. A positive one claims it, and a
		// second positive delay for the partner channel throws.
		if (val > 0) {
			if (st_reception_delay_ch[groupIdx][channelIdx] > 0) {
				throw new HALSettingsGeneratorDataInvalidException("Reception delay laws does not respect mux constraints.");
			}
			st_reception_delay_ch[groupIdx][channelIdx] = val;
		}
		// The stored value is written, so a later zero for the partner does not overwrite it. For
		// example, channel 3 at 2.5 followed by channel 67 at 0 still writes 2.5.
		super.set_dynamicParam_st_reception_delay_ch(groupIdx, channelIdx, st_reception_delay_ch[groupIdx][channelIdx], resolution);
	}

	public void set_dynamicParam_pg_rx_override(int groupIdx, boolean isAlwaysRX) {
		getBufferMapperSupport().setBoolean("pg_rx_override", groupIdx, isAlwaysRX);
	}
}
