/*
 * Fills a firmware settings buffer by writing named, per-channel parameters through one
 * IBufferMapperSupport that is shared by every writer involved. A few parameters are written
 * directly by name: the saturation enable bit, the summing mux, averaging, the FIR filter fields
 * and sum_em. Every other public setter forwards its arguments unchanged to one of seven chunk
 * setter objects, one per parameter group, all built in the constructor around that same mapping
 * support. The assembled result is read back through getBuff. The class is abstract, so it is used
 * through concrete subclasses of it.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard.settings;

import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkGainSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkGateGeneralSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkGatePeakSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkGateSignalSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkTransducerCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGainSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateGeneralSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGatePeakSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateSignalSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationConvSetter;

import java.nio.ByteBuffer;

/**
 * Each of the six listed setter interfaces is met by delegation. Callers can hold this object as
 * any one of them, and their writes still reach the one shared mapping support.
 */
public abstract class GekkoGenericFwStandardSettingsBufferWriter extends GekkoGenericFwGenericSettingsBufferWriter implements
		IChunkTransducerCalibrationConvSetter,
		IChunkDigitizationConvSetter,
		IChunkGateGeneralSetter,
		IChunkGateSignalSetter,
		IChunkGatePeakSetter,
		IChunkCalibrationConvSetter {

	public static final int NB_COEFFS_LOI_RETARD_EMISSION_CV = 4;
	/**
	 * Number of FIR coefficient fields. set_fir_coeffs and clear_fir_coeffs loop exactly this many
	 * times, over the names fir_set_coeff1 through fir_set_coeff64.
	 */
	public static final int NB_COEFFS_FIR = 64;
	public static final int NB_COEFFS_DAC = 32;

	/**
	 * One delegate per parameter group. Each is final and created once in the constructor, so it
	 * lives as long as this writer and works on the same mapping support.
	 */
	private final IChunkTransducerCalibrationConvSetter chunkTransducerCalibrationConvSetter;
	private final IChunkDigitizationConvSetter chunkDigitizationConvSetter;
	private final IChunkGateGeneralSetter chunkGateGeneralSetter;
	private final IChunkGateSignalSetter chunkGateSignalSetter;
	private final IChunkGatePeakSetter chunkGatePeakSetter;
	private final IChunkGainSetter chunkGainSetter;
	private final IChunkCalibrationConvSetter chunkCalibrationConvSetter;

	/**
	 * The base constructor runs first, so getPlatformProperties() is already usable when the
	 * digitization setter is built. Every delegate receives the same lMappingSupport instance that
	 * the base class was given.
	 */
	public GekkoGenericFwStandardSettingsBufferWriter(IPlatformProperties lPlatform, IBufferMapperSupport lMappingSupport, Tools.EPAType pEPAType) {
		super(lPlatform, lMappingSupport, pEPAType);
		
		chunkTransducerCalibrationConvSetter = new ChunkTransducerCalibrationConvSetter(lMappingSupport);
		chunkDigitizationConvSetter = new ChunkDigitizationConvSetter(getPlatformProperties(), lMappingSupport);
		chunkGateGeneralSetter = new ChunkGateGeneralSetter(lMappingSupport);
		chunkGateSignalSetter =  new ChunkGateSignalSetter(lMappingSupport);
		chunkGatePeakSetter = new ChunkGatePeakSetter(lMappingSupport);
		chunkGainSetter = new ChunkGainSetter(lMappingSupport);
		chunkCalibrationConvSetter = new ChunkCalibrationConvSetter(lMappingSupport);
	}

	/**
	 * Touches only bit 2 (mask 4) of bit_sat_en. The write always goes to index 0, so there is no
	 * channel argument.
	 */
	public void set_staticParam_bit_sat_en(final boolean pEnabled) {
		set_staticParam_bit_sat_en(4, pEnabled);
	}

	// Sets or clears the bits of pMask in bit_sat_en, leaving the other bits untouched
	private void set_staticParam_bit_sat_en(final int pMask, final boolean pEnabled) {
		// Example with a current value of 3 (binary 011) and mask 4. Enabling gives (3 & ~4) | 4 =
		// 7. Disabling from 7 gives 7 & ~4 = 3, so bits 0 and 1 survive both ways.
		int isat_en = getUnsignedValue("bit_sat_en", 0) & (~pMask);
		if (pEnabled) {
			isat_en |= pMask;
		}
		setUnsignedValue("bit_sat_en", 0, isat_en);
	}

	/**
	 * Chooses the path written into sum_mux_pc. PA maps to 0, and each CV maps to its own single
	 * bit.
	 */
	public enum Voie_remontee{PA,CV1,CV2,CV3,CV4};

	/**
	 * CV1 to CV4 are written as 1, 2, 4 and 8, one bit each, while PA writes 0. A null pVR makes
	 * the switch throw NullPointerException before anything is written.
	 */
	public void set_dynamicParam_sum_mux_pc(final int pChannel, final Voie_remontee pVR) {
		switch (pVR) {
		case PA:
			setUnsignedValue("sum_mux_pc", pChannel, 0);
			break;
		case CV1:
			setUnsignedValue("sum_mux_pc", pChannel, 1);
			break;
		case CV2:
			setUnsignedValue("sum_mux_pc", pChannel, 2);
			break;
		case CV3:
			setUnsignedValue("sum_mux_pc", pChannel, 4);
			break;
		case CV4:
			setUnsignedValue("sum_mux_pc", pChannel, 8);
			break;
		}
	}

	public void set_dynamicParam_avm(final int pChannel, final boolean pEnabled) {
		setUnsignedValue("avm", pChannel, pEnabled ? 1 : 0);
	}

	/**
	 * The field holds the iteration count minus one. Asking for 4 iterations writes 3.
	 */
	public void set_dynamicParam_avm_iter_nbr(final int pChannel, final int pIterNumber) {
		setUnsignedValue("avm_iter_nbr", pChannel, pIterNumber - 1);
	}

	public void set_dynamicParam_fir_coeff_set_id(final int pChannel, final int pSetId) {
		setUnsignedValue("fir_coeff_set_id", pChannel, pSetId);
	}

	public void set_dynamicParam_fir_e(final int pChannel, final boolean pEnabled) {
		setUnsignedValue("fir_e", pChannel, pEnabled ? 1 : 0);
	}

	// fir_s is written inverted: 0 when enabled, 1 when disabled
	public void set_dynamicParam_fir_s(final int pChannel, final boolean pEnabled) {
		setUnsignedValue("fir_s", pChannel, pEnabled ? 0 : 1);
	}
	
	public void set_dynamicParam_fir_used_coeffs(final int pChannel, final int pCoeffId) {
		setUnsignedValue("fir_used_coeffs", pChannel, pCoeffId);
	}
	
	public void set_dynamicParam_fir_mult_coeff(final int pChannel, final int pMultCoeff) {
		setUnsignedValue("fir_mult_coeff", pChannel, pMultCoeff);
	}
	
	/**
	 * Copies pCoeffs[0] to pCoeffs[63] into fir_set_coeff1 to fir_set_coeff64 for the channel as
	 * signed values, so the field names are one-based. Entries past index 63 are ignored. An array
	 * shorter than 64 throws ArrayIndexOutOfBoundsException after the earlier coefficients are
	 * already written, which leaves the set partly updated.
	 */
	public void set_fir_coeffs(final int[] pCoeffs, final int pChannel) {
		for (int i = 0; i < NB_COEFFS_FIR; ++i) {
			setSignedValue("fir_set_coeff" + (i+1), pChannel, pCoeffs[i]);
		}
	}

	/**
	 * Writes 0 into the same 64 signed coefficient fields that set_fir_coeffs fills, for one
	 * channel only.
	 */
	public void clear_fir_coeffs(final int pChannel) {
		for (int i = 0; i < NB_COEFFS_FIR; ++i) {
			setSignedValue("fir_set_coeff" + (i+1), pChannel, 0);
		}
	}

	/**
	 * Encodes a flag as 1 for true and 0 for false. Here only set_sum_em calls it.
	 */
	private void set_boolean(final String pParamName, final int pChannel, final boolean pEnabled) {
		setUnsignedValue(pParamName, pChannel, pEnabled ? 1 : 0);
	}
	
	public void set_sum_em(final int pChannel, final boolean pEnabled) {
		set_boolean("sum_em", pChannel, pEnabled);
	}

	/**
	 * Thin wrappers over the inherited bufferMapperSupport. Every direct read and write in this
	 * class goes through these three, which address a field by parameter name and channel index.
	 */
	private int getUnsignedValue(final String pParamName, final int pChannel) {
		return bufferMapperSupport.getUnsignedParam(pParamName, pChannel);
	}

	private void setUnsignedValue(final String pParamName, final int pChannel, final int pValue) {
		bufferMapperSupport.setUnsignedValue(pParamName, pChannel, pValue);
	}
	
	private void setSignedValue(final String pParamName, final int pChannel, final int pValue) {
		bufferMapperSupport.setSignedValue(pParamName, pChannel, pValue);
	}
	
	/**
	 * Returns the buffer of the mapping support that this class and all seven delegates were
	 * constructed with.
	 */
	@Override
	public ByteBuffer getBuff() {
		return bufferMapperSupport.getBuffer();
	}
	
	/**
	 * Transducer calibration conversion gain is passed unchanged to its own setter.
	 */
	@Override
	public void set_staticParam_cg_gain_channel_conv(int pChannel,
			double pGainChannel) {
		chunkTransducerCalibrationConvSetter.set_staticParam_cg_gain_channel_conv(pChannel, pGainChannel);
	}
	
	/**
	 * This method and the next six hand their arguments untouched to the digitization setter. It
	 * is the only delegate also built with the platform properties.
	 */
	@Override
	public void set_staticParam_hv_pulse_voltage_conv(int pChannel,
			int pVoltage) {
		chunkDigitizationConvSetter.set_staticParam_hv_pulse_voltage_conv(pChannel, pVoltage);
	}
	
	@Override
	public void set_staticParam_gl_sampling_cv(int pChannel, double pSamplingFreq) {
		chunkDigitizationConvSetter.set_staticParam_gl_sampling_cv(pChannel, pSamplingFreq);
	}

	@Override
	public void set_dynamicParam_pg_conv_activ_ch(int pChannel,
			int pPulseNumber, boolean pIsActive) {
		chunkDigitizationConvSetter.set_dynamicParam_pg_conv_activ_ch(pChannel, pPulseNumber, pIsActive);
	}

	@Override
	public void set_dynamicParam_pg_pulse_width_conv(int pChannel,
			int pPulseNumber, double pPulseWidth) {
		chunkDigitizationConvSetter.set_dynamicParam_pg_pulse_width_conv(pChannel, pPulseNumber, pPulseWidth);
	}
	
	@Override
	public void set_dynamicParam_loisRetardEmission_cv(int pChannel, int pCv,
			double pCoeffRetardEmission) {
		chunkDigitizationConvSetter.set_dynamicParam_loisRetardEmission_cv(pChannel, pCv, pCoeffRetardEmission);
	}

	@Override
	public void set_dynamicParam_conv_pipe_delay(int pChannel, double pValue, double pF1Value) {
		chunkDigitizationConvSetter.set_dynamicParam_conv_pipe_delay(pChannel, pValue, pF1Value);
	}

	@Override
	public void set_dynamicParam_conv_control_bits(int pChannel, boolean pMsrHV) {
		chunkDigitizationConvSetter.set_dynamicParam_conv_control_bits(pChannel, pMsrHV);
	}

	/**
	 * Gate count and lossless gate selection go to the general gate setter. Signal and peak gate
	 * fields go to two separate delegates below.
	 */
	@Override
	public void set_dynamicParam_gate_number_stream(int pChannel,
			int pGateCount) {
		chunkGateGeneralSetter.set_dynamicParam_gate_number_stream(pChannel, pGateCount);
	}
	
	@Override
	public void set_dynamicParam_fb_lossless_gate_select(int pChannel,
			int pLosslessGate) {
		chunkGateGeneralSetter.set_dynamicParam_fb_lossless_gate_select(pChannel, pLosslessGate);
	}

	/**
	 * This method and the next five w_ parameter methods forward to the gate signal setter,
	 * keeping the channel and lossless gate arguments as given.
	 */
	@Override
	public void set_dynamicParam_w_id(int pChannel, int pLosslessGate, int pId) {
		chunkGateSignalSetter.set_dynamicParam_w_id(pChannel, pLosslessGate, pId);
	}
	
	@Override
	public void set_dynamicParam_w_mode(int pChannel, int pLosslessGate,
			boolean pEnabled, boolean pDisplay) {
		chunkGateSignalSetter.set_dynamicParam_w_mode(pChannel, pLosslessGate, pEnabled, pDisplay);
	}
	
	@Override
	public void set_dynamicParam_w_dec_factor(int pChannel, int pLosslessGate,
			int pFactor) {
		chunkGateSignalSetter.set_dynamicParam_w_dec_factor(pChannel, pLosslessGate, pFactor);
	}
	
	@Override
	public void set_dynamicParam_w_start_depth(int pChannel, int pLosslessGate,
			int pStartDepth) {
		chunkGateSignalSetter.set_dynamicParam_w_start_depth(pChannel, pLosslessGate, pStartDepth);
	}

	@Override
	public void set_dynamicParam_w_width(int pChannel, int pLosslessGate,
			int pWidth) {
		chunkGateSignalSetter.set_dynamicParam_w_width(pChannel, pLosslessGate, pWidth);
	}

	@Override
	public void set_dynamicParam_w_result_width(int pChannel, int pLosslessGate,
			int pWidth) {
		chunkGateSignalSetter.set_dynamicParam_w_result_width(pChannel, pLosslessGate, pWidth);
	}

	/**
	 * This method and the next seven hg_gate methods forward to the peak gate setter.
	 */
	@Override
	public void set_dynamicParam_hg_gate_id(int pChannel,
			int pLosslessGate, int pId) {
		chunkGatePeakSetter.set_dynamicParam_hg_gate_id(pChannel, pLosslessGate, pId);
	}

	/**
	 * Mode flags, threshold type and detection level are passed through together, so the peak gate
	 * setter receives them in one call.
	 */
	@Override
	public void set_dynamicParam_hg_gate_mode(int pChannel,
			int pLosslessGate, boolean asynchronous, boolean disableSync, TypeSeuil seuil,
			TypeDetection niveau, boolean actif) {
		chunkGatePeakSetter.set_dynamicParam_hg_gate_mode(pChannel, pLosslessGate, asynchronous, disableSync, seuil, niveau, actif);
	}

	@Override
	public void set_dynamicParam_hg_gate_start_depth(int pChannel,
			int pLosslessGate, int pStartDepth) {
		chunkGatePeakSetter.set_dynamicParam_hg_gate_start_depth(pChannel, pLosslessGate, pStartDepth);
	}

	@Override
	public void set_dynamicParam_hg_gate_width(int pChannel,
			int pLosslessGate, int pWidth) {
		chunkGatePeakSetter.set_dynamicParam_hg_gate_width(pChannel, pLosslessGate, pWidth);
	}

	@Override
	public void set_dynamicParam_hg_gate_threshold_low(int pChannel,
			int pLosslessGate, int pThresholdLow) {
		chunkGatePeakSetter.set_dynamicParam_hg_gate_threshold_low(pChannel, pLosslessGate, pThresholdLow);
	}

	@Override
	public void set_dynamicParam_hg_gate_threshold_high(int pChannel,
			int pLosslessGate, int pThresholdHigh) {
		chunkGatePeakSetter.set_dynamicParam_hg_gate_threshold_high(pChannel, pLosslessGate, pThresholdHigh);
	}

	@Override
	public void set_dynamicParam_hg_gate_dt_filtrage(int pChannel,
			int pLosslessGate, int pDtFiltrage) {
		chunkGatePeakSetter.set_dynamicParam_hg_gate_dt_filtrage(pChannel, pLosslessGate, pDtFiltrage);
	}

	@Override
	public void set_dynamicParam_hg_gate_sync_src(int pChannel,
			int pLosslessGate, int pLosslessGateSyncSrc) {
		chunkGatePeakSetter.set_dynamicParam_hg_gate_sync_src(pChannel, pLosslessGate, pLosslessGateSyncSrc);
	}
	
	/**
	 * The three gain methods are final, so subclasses cannot replace this forwarding to the gain
	 * setter.
	 */
	@Override
	public final void set_dynamicParam_daca_offset(int pChannel, double pValue) {
		chunkGainSetter.set_dynamicParam_daca_offset(pChannel, pValue);
	}

	@Override
	public final void set_dynamicParam_dg_gain_value(int pChannel, double pValue) {
		chunkGainSetter.set_dynamicParam_dg_gain_value(pChannel, pValue);
	}

	@Override
	public final void set_dynamicParam_dg_gain_ajust_value(int pChannel, double pValue) {
		chunkGainSetter.set_dynamicParam_dg_gain_ajust_value(pChannel, pValue);
	}

	/**
	 * The count comes from the same calibration setter that set_staticParam_conv_gain_value writes
	 * through.
	 */
	@Override
	public int count_staticParam_conv_gain_values(int pChannel) {
		return chunkCalibrationConvSetter.count_staticParam_conv_gain_values(pChannel);
	}
	
	@Override
	public void set_staticParam_conv_gain_value(int pChannel, int pIdx, int pValue) {
		chunkCalibrationConvSetter.set_staticParam_conv_gain_value(pChannel, pIdx, pValue);
	}

}
