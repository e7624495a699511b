/*
 * Fills the per-parameter TFM fields of the firmware parameter buffer through the buffer mapper.
 * Most setters write their argument directly into one named unsigned field at paramIdx. A few
 * convert their input first: channel activation becomes a bit in a bitfield, the digit delay is
 * scaled to samples and rounded, and the ftp_opt and ftp_mode flags are read, modified and written
 * back so that the neighbouring bit is kept. The static image quantity is written to index 0.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;

public class ChunkTFMSetter implements IChunkTFMSetter {

	private final IBufferMapper bufferMapper;
	/**
	 * Used only to lay out the emission channel bitfield.
	 */
	private final Tools.EPAType paType;
	/**
	 * Used only to supply the modulus for reception channel indices.
	 */
	private final IPlatformProperties platformProperties;

	public ChunkTFMSetter(final IBufferMapper bufferMapper,
			final Tools.EPAType paType,
			final IPlatformProperties platformProperties) {
		this.bufferMapper = bufferMapper;
		this.paType = paType;
		this.platformProperties = platformProperties;

	}

	/**************************************************************/
	/**************************************************************/
	/** IChunkTFMSetter implementation ********************************/
	@Override
	public void set_dynamicParam_ftp_rx_activ_ch(
			final int paramIdx, final int channelIdx,
			final boolean chActive) {
		// Reception channels always use the PA_64 layout instead of paType. The index wraps modulo
		// the MUX reception maximum, so with a maximum of 64, channel 70 sets bit 6. A maximum of
		// zero would throw an ArithmeticException here.
		Tools.set_dynamicParam_bitField(
				bufferMapper, Tools.EPAType.PA_64, "ftp_rx_activ_ch", paramIdx,
				channelIdx % platformProperties.getCountOfMUXPAChannelReceptionMax(),
				chActive);
	}

	@Override
	public void set_dynamicParam_ftp_tx_activ_ch(final int paramIdx,
			final int channelIdx, final boolean chActive) {
		// Emission channels use the configured PA type, and the index is passed without wrapping.
		Tools.set_dynamicParam_bitField(bufferMapper, paType, "ftp_tx_activ_ch",
				paramIdx, channelIdx, chActive);
	}

	@Override
	public void set_dynamicParam_FTP_Digit_delay(final int paramIdx,
			final double digitDelay,
			final double samplingFrequency) {
		// Convert digit (in ideal-PA/TOBEACQUIRED sampling) to gekko
		// acquisition sampling
		final double digitDelayInGekkoSampling = digitDelay
				* samplingFrequency;
		// For example, a delay of 2.5e-6 at a frequency of 100e6 gives 250.0, which stays 250
		// after adding 0.5 and truncating, while 250.6 would become 251.
		bufferMapper.setUnsignedValue("ftp_digit_delay", paramIdx,
				(int) (digitDelayInGekkoSampling + 0.5));
	}

	@Override
	public void set_dynamicParam_ftp_nbr_seq(final int paramIdx,
			final int salvoCount) {
		// The salvo count is stored in nbr_seq_ftp without any check against a maximum.
		bufferMapper.setUnsignedValue("nbr_seq_ftp", paramIdx,
				salvoCount);
	}

	/**
	 * The pixel quantity setters that follow all write their argument unchanged into the field
	 * named for the same zone and axis.
	 */
	@Override
	public void set_dynamicParam_ftp_pixel_qty_x_a1(final int paramIdx,
			final int pixelQuantityX_A1) {
		bufferMapper.setUnsignedValue("pixel_qty_x_a1", paramIdx,
				pixelQuantityX_A1);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_z_a1(final int paramIdx,
			final int pixelQuantityZ_A1) {
		bufferMapper.setUnsignedValue("pixel_qty_z_a1", paramIdx,
				pixelQuantityZ_A1);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_x_a2(final int paramIdx,
			final int pixelQuantityX_A2) {
		bufferMapper.setUnsignedValue("pixel_qty_x_a2", paramIdx,
				pixelQuantityX_A2);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_z_a2(final int paramIdx,
			final int pixelQuantityZ_A2) {
		bufferMapper.setUnsignedValue("pixel_qty_z_a2", paramIdx,
				pixelQuantityZ_A2);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_x_b1(final int paramIdx,
			final int pixelQuantityX_B1) {
		bufferMapper.setUnsignedValue("pixel_qty_x_b1", paramIdx,
				pixelQuantityX_B1);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_z_b1(final int paramIdx,
			final int pixelQuantityZ_B1) {
		bufferMapper.setUnsignedValue("pixel_qty_z_b1", paramIdx,
				pixelQuantityZ_B1);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_x_b2(final int paramIdx,
			final int pixelQuantityX_B2) {
		bufferMapper.setUnsignedValue("pixel_qty_x_b2", paramIdx,
				pixelQuantityX_B2);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_z_b2(final int paramIdx,
			final int pixelQuantityZ_B2) {
		bufferMapper.setUnsignedValue("pixel_qty_z_b2", paramIdx,
				pixelQuantityZ_B2);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_a1(final int paramIdx,
			final int pixelQuantity_A1) {
		bufferMapper.setUnsignedValue("pixel_qty_a1", paramIdx,
				pixelQuantity_A1);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_b1(final int paramIdx,
			final int pixelQuantity_B1) {
		bufferMapper.setUnsignedValue("pixel_qty_b1", paramIdx,
				pixelQuantity_B1);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_a2(final int paramIdx,
			final int pixelQuantity_A2) {
		bufferMapper.setUnsignedValue("pixel_qty_a2", paramIdx,
				pixelQuantity_A2);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_b2(final int paramIdx,
			final int pixelQuantity_B2) {
		bufferMapper.setUnsignedValue("pixel_qty_b2", paramIdx,
				pixelQuantity_B2);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_x_ab2(final int paramIdx,
			final int pixelQuantityX_AB2) {
		bufferMapper.setUnsignedValue("pixel_qty_x_ab2",
				paramIdx, pixelQuantityX_AB2);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_z_ab2(final int paramIdx,
			final int pixelQuantityZ_AB2) {
		bufferMapper.setUnsignedValue("pixel_qty_z_ab2", paramIdx,
				pixelQuantityZ_AB2);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_ab1(final int paramIdx,
			final int pixelQuantity_AB1) {
		bufferMapper.setUnsignedValue("pixel_qty_ab1", paramIdx,
				pixelQuantity_AB1);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_ab2(final int paramIdx,
			final int pixelQuantity_AB2) {
		bufferMapper.setUnsignedValue("pixel_qty_ab2", paramIdx,
				pixelQuantity_AB2);
	}

	@Override
	public void set_dynamicParam_ftp_offset_tofe_tab(final int paramIdx,
			final int tfmTofFwOffset) {
		// The TOF table offsets are stored as given, so the caller must supply values that already
		// fit the unsigned field.
		bufferMapper.setUnsignedValue("offset_ftp_tofe_tab", paramIdx,
				tfmTofFwOffset);
	}

	@Override
	public void set_dynamicParam_ftp_offset_tofr_tab(final int paramIdx,
			final int tfmTofEchoOffset) {
		bufferMapper.setUnsignedValue("offset_ftp_tofr_tab", paramIdx,
				tfmTofEchoOffset);
	}

	@Override
	public void set_dynamicParam_fb_lossless_tfm_select(final int paramIdx,
			final int tfmDataWidthParamIdx) {
		bufferMapper.setUnsignedValue("fb_lossless_tfm_select", paramIdx,
				tfmDataWidthParamIdx);
	}

	@Override
	public void set_staticParam_tfm_img_qty(final int imageQuantity) {
		// This is a static parameter, so it always goes to index 0 whatever the parameter slot.
		bufferMapper.setUnsignedValue("tfm_img_qty", 0, imageQuantity);
	}

	@Override
	public void set_dynamicParam_ftp_opt_multiSalvoes(final int paramIdx,
			final boolean onOffBit) {
		// ftp_opt: bit 1 is multi-salvoes, bit 0 is echo dyn
		final int buf = bufferMapper.getUnsignedParam("ftp_opt",
				paramIdx);
		// The value is read first so that setting bit 1 keeps bit 0. Clearing with buf & 1 keeps
		// only bit 0, so any higher bits are zeroed too; for example, 7 becomes 1.
		if (onOffBit) {
			bufferMapper.setUnsignedValue("ftp_opt", paramIdx,
					buf | 2);
		} else {
			bufferMapper.setUnsignedValue("ftp_opt", paramIdx,
					buf & 1);
		}

	}

	@Override
	public void set_dynamicParam_ftp_opt_echoDyn(final int paramIdx,
			final boolean onOffBit) {
		final int buf = bufferMapper.getUnsignedParam("ftp_opt",
				paramIdx);
		// Clearing with buf & 2 keeps only bit 1, so 3 becomes 2 and any bits above bit 1 are
		// dropped.
		if (onOffBit) {
			bufferMapper.setUnsignedValue("ftp_opt", paramIdx,
					buf | 1);
		} else {
			bufferMapper.setUnsignedValue("ftp_opt", paramIdx,
					buf & 2);
		}

	}

	@Override
	public void set_dynamicParam_ftp_mode(final int paramIdx,
			final boolean sequential) {
		// ftp_mode: bit 0 is the sequential mode flag
		final int buf = bufferMapper.getUnsignedParam("ftp_mode",
				paramIdx);
		if (sequential) {
			bufferMapper.setUnsignedValue("ftp_mode", paramIdx, buf
					| 1);
		} else {
			// As with ftp_opt, clearing with buf & 2 keeps only bit 1 of the current ftp_mode
			// value.
			bufferMapper.setUnsignedValue("ftp_mode", paramIdx, buf
					& 2);
		}
	}

	@Override
	public void set_dynamicParam_sq_tfm_seq_tsn(final int paramIdx,
			final int salvoIdx) {
		// The salvo index is written unchanged into sq_tfm_seq_tsn for this parameter slot.
		bufferMapper.setUnsignedValue("sq_tfm_seq_tsn", paramIdx,
				salvoIdx);
	}

	@Override
	public void set_dynamicParam_ftp_pci_mode(final int paramIdx,
			final boolean snrPlusPci) {
		// pci_e is written as 1 when snrPlusPci is true and as 0 otherwise, replacing the whole
		// field.
		if (snrPlusPci) {
			bufferMapper.setUnsignedValue("pci_e", paramIdx, 1);
		} else {
			bufferMapper.setUnsignedValue("pci_e", paramIdx, 0);
		}
	}

}
