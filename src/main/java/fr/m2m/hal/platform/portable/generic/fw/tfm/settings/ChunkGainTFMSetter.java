/*
 * Writes TFM gain settings into the firmware parameter buffer through the buffer mapper, one slot
 * per parameter index. Each dB value goes through the mapper's round with a fixed step and is then
 * stored as an unsigned value. The firmware properties supply the TFM analog gain offset and the 0
 * dB data scale factor.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGainTFMSetter;

public class ChunkGainTFMSetter implements IChunkGainTFMSetter {

	private final IBufferMapper bufferMapper;
	private final IGekkoFwTFMProperties properties;

	public ChunkGainTFMSetter(final IBufferMapper bufferMapper,
			final IGekkoFwTFMProperties properties) {
		this.bufferMapper = bufferMapper;
		this.properties = properties;
	}

	/**************************************************************/
	/**************************************************************/
	/** IChunkGainTFMSetter implementation ****************************/
	@Override
	public void set_dynamicParam_daca_offset(final int paramIdx,
			final double dacaOffsetDb) {
		// Only the raw daca_offset field includes the firmware's analog offset; daca_offset_db
		// keeps the caller's value. For example, 6 dB with an offset of 2 writes 8 before
		// rounding.
		final double dacaOffset = dacaOffsetDb + properties
				.getTFMGainAnaOffset();

		// The offset field uses a rounding step of 1/10 and the dB field a step of 1/100, and both
		// are written at the same paramIdx.
		bufferMapper.setUnsignedValue("daca_offset",
				paramIdx, bufferMapper.round(dacaOffset, 1 / 10.0));
		bufferMapper.setUnsignedValue(
				"daca_offset_db", paramIdx,
				bufferMapper.round(dacaOffsetDb, 1/ 100.0));
	}

	@Override
	public void set_dynamicParam_dg_gain_value(final int paramIdx,
			final double dgGainValueDb) {
		bufferMapper
				.setUnsignedValue("dg_gain_value_db", paramIdx, bufferMapper
						.round(dgGainValueDb, 1/ 100.0));
	}

	@Override
	public void set_dynamicParam_dg_gain_ajust_value(final int paramIdx,
			final double dgGainAdjustValueDb) {
		bufferMapper.setUnsignedValue("dg_gain_ajust_value_db",
				paramIdx,
				bufferMapper.round(dgGainAdjustValueDb, 1/ 100.0));
	}

	@Override
	public void set_dynamicParam_tfm_data_scale_factor(final int paramIdx, final double tfmAmplitudeDb) {
		// Scale the 0 dB factor by the amplitude (dB to linear), rounded
		final int tfmDataScaleFactor = (int) (properties.getTFMDataScaleFactor0dBValue() * Math.pow(10, tfmAmplitudeDb / 20.0) + 0.5);
		// As an example, a 0 dB factor of 1000 at +6 dB gives 1000 × 10^0.3 ≈ 1995.26. Adding 0.5
		// and truncating gives 1995, which rounds half up for non-negative products.
		bufferMapper.setUnsignedValue("tfm_data_scale_factor", paramIdx, tfmDataScaleFactor);
	}
}
