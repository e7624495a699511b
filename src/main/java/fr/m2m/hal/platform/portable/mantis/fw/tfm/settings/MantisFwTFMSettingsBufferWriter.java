/*
 * Adapts the generic TFM buffer writer to 64 channels seen through a 16-slot reception aperture.
 * Channel indices reach the base writer folded modulo 16, while per-salvo masks in pg_mux_ch_lsb
 * and pg_mux_ch_msb record the physical channels. resetMuxConstraint must run first, since the
 * tables it allocates are null before then. Every mux change is checked so that no two 16-bit
 * acquisition groups enable the same slot.
 */
package fr.m2m.hal.platform.portable.mantis.fw.tfm.settings;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidMuxValueException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsBufferWriter;

public class MantisFwTFMSettingsBufferWriter extends GekkoGenericFwTFMSettingsBufferWriter {
	private final int RECEPTION_APERTURE_MAX = 16;
	
	private final int pg_mux_ch_lsb_sizeInBit;
	private final int pg_mux_ch_msb_sizeInBit;
	/**
	 * Per salvo, a 16-bit mask of folded slots marked used; bits are only ever set, so a slot
	 * stays used until the next reset.
	 */
	private int[] sum_active_ch;
	/**
	 * Per salvo and folded slot, the positive reception delay already claimed, or 0 while the slot
	 * is free.
	 */
	private double[][] st_reception_delay_ch;
	
	public MantisFwTFMSettingsBufferWriter(final IBufferMapperSupport bufferMapperSupport, final IGekkoFwTFMProperties fwProperties, final IPlatformProperties platformProperties) {
		super(bufferMapperSupport, fwProperties, Tools.EPAType.PA_64, platformProperties);
		pg_mux_ch_lsb_sizeInBit = bufferMapperSupport.getParamSizeInBit("pg_mux_ch_lsb");
		pg_mux_ch_msb_sizeInBit = bufferMapperSupport.getParamSizeInBit("pg_mux_ch_msb");
		if (pg_mux_ch_lsb_sizeInBit != 32 || pg_mux_ch_msb_sizeInBit != 32) {
			throw new HALInternalException("pg_mux_ch lsb and msb must be stored on 32 bits each !"); 
		}
	}

	public void resetMuxConstraint(final int salvoCount) {
		sum_active_ch = new int[salvoCount];
		st_reception_delay_ch = new double[salvoCount][RECEPTION_APERTURE_MAX];
	}

	private void set_dynamicParam_pg_mux_ch(final int salvoIdx, int channelIdx, final boolean enabled) {
		final boolean isLsb;

		// The two 32-bit words cover channels 0 to 63: channel 40, for example, becomes bit 8 of
		// the msb word, and 64 or above is rejected.
		if (channelIdx < pg_mux_ch_lsb_sizeInBit) {
			isLsb = true;
		} else {
			isLsb      = false;
			channelIdx = channelIdx - pg_mux_ch_lsb_sizeInBit;

			if (channelIdx >= pg_mux_ch_msb_sizeInBit) {
				throw new HALInvalidValueException("pg_mux_ch.channelIdx", channelIdx);
			}
		}
		
		final int lsbValue = getBufferMapperSupport().getSignedParam("pg_mux_ch_lsb", salvoIdx);
		final int msbValue = getBufferMapperSupport().getSignedParam("pg_mux_ch_msb", salvoIdx);
		final int oldValue = isLsb ? lsbValue : msbValue;
		
		final int newValue;
		if (enabled) {
			newValue = oldValue | (1 << channelIdx);
		} else {
			newValue = oldValue & (~(1 << channelIdx));
		}
		
		// The check pairs the updated word with the untouched one and runs before the write, so a
		// rejected change leaves the buffer as it was.
		checkMuxConfiguration(isLsb ? newValue : lsbValue, isLsb ? msbValue : newValue);
		
		getBufferMapperSupport().setSignedValue(isLsb ? "pg_mux_ch_lsb" : "pg_mux_ch_msb", salvoIdx, newValue);
	}
	
	private void checkMuxConfiguration(final int lsb, final int msb) {
		/*
		 * Each 16-bit half of lsb and msb is an acquisition group;
		 * no two acquisition groups may share an active channel.
		 */
		final int lsb_1 = lsb & 0x0000FFFF;
		// The final mask strips the sign bits that the arithmetic shift copies in when bit 31 is
		// set.
		final int lsb_2 = (lsb & 0xFFFF0000) >> 16 & 0x0000FFFF;
		
		final int msb_1 = msb & 0x0000FFFF;
		final int msb_2 = (msb & 0xFFFF0000) >> 16 & 0x0000FFFF;
		
		// Bit k of every group is channel k plus a multiple of 16, so channels 3 and 19, for
		// example, cannot both be enabled in one salvo.
		if ((lsb_1 & lsb_2) == 0
				&& (lsb_1 & msb_1) == 0
				&& (lsb_1 & msb_2) == 0
				&& (lsb_2 & msb_1) == 0
				&& (lsb_2 & msb_2) == 0
				&& (msb_1 & msb_2) == 0) {
			// No mixed acquisition group. 
			return;
		}

		throw new HALInvalidMuxValueException(String.format("Mux configuration invalid! (MSB=0x%08x LSB=0x%08x)", msb, lsb));
	}

	@Override
	public void set_dynamicParam_sum_active_ch(final int salvoIdx, final int channelIdx, final boolean isUsed) {
		final int value = 1 << (channelIdx % RECEPTION_APERTURE_MAX);
		if (isUsed) {
			sum_active_ch[salvoIdx] |= value;
		}
		
		// The base receives the folded slot and whether any channel mapped to it is used. If
		// channel 20 was used earlier, a later call for channel 4 with isUsed false still reports
		// slot 4 as used.
		super.set_dynamicParam_sum_active_ch(salvoIdx, channelIdx % RECEPTION_APERTURE_MAX, (sum_active_ch[salvoIdx] & value) != 0);

		set_dynamicParam_pg_mux_ch(salvoIdx, channelIdx, isUsed);
	}

	@Override
	public void set_dynamicParam_st_reception_delay_ch(final int salvoIdx, final int channelIdx, final double delay, final double delayLawIndex) {
		final int acqGroupChannelIdx = channelIdx % RECEPTION_APERTURE_MAX;

		// Zero or negative delays claim nothing, and the base then gets whatever the slot already
		// holds. For example, 1.2 set by channel 5 is repeated for channel 21 when its delay is 0.
		if (delay > 0) {
			if (st_reception_delay_ch[salvoIdx][acqGroupChannelIdx] > 0) {
				throw new HALSettingsGeneratorDataInvalidException("Reception delay laws does not respect mux constraints.");
			}
			
			st_reception_delay_ch[salvoIdx][acqGroupChannelIdx] = delay;
		}
		
		super.set_dynamicParam_st_reception_delay_ch(salvoIdx, acqGroupChannelIdx, st_reception_delay_ch[salvoIdx][acqGroupChannelIdx], delayLawIndex);
	}
	
	@Override
	public void set_dynamicParam_vm_aperture(final int emulatorIdx, final int aperture) {
		// Caps the aperture at 15, so an aperture of 32 is written as 15.
		super.set_dynamicParam_vm_aperture(emulatorIdx, Math.min(RECEPTION_APERTURE_MAX - 1, aperture));
	}
	
	public void set_staticParam_pg_rx_override(final boolean isEnabled) {
		getBufferMapperSupport().setBoolean("pg_rx_override", 0, isEnabled);
	}

}
