/*
 * Converts gains given in dB into fixed-point linear coefficients and writes them into
 * per-macro-frame fields of the buffer mapper, together with rounded dB copies. The DAC offset is
 * written twice, with rounding steps of 0.1 and 0.01.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGainSetter;

public class ChunkGainSetter implements IChunkGainSetter {
	private final IBufferMapper bufferMapper;
	/**
	 * Upper bound for a coefficient, 2^24 = 16777216; with the 1024 scale this caps linear gain at
	 * 16384, about 84.3 dB.
	 */
	private final int COEFF_MAX = (int)Math.pow(2,24);
	private final int COEFF_GN = (int)Math.pow(2,10);
	
	public ChunkGainSetter(IBufferMapper bufferMapper){
		this.bufferMapper = bufferMapper;
	}	
		
	@Override
	public void set_dynamicParam_daca_offset(int macroFrame,double value) {		
		bufferMapper.setUnsignedValue("daca_offset", macroFrame,bufferMapper.round(value,0.1));
		bufferMapper.setUnsignedValue("daca_offset_db", macroFrame, bufferMapper.round(value,0.01));
	}
	
	@Override
	public void set_dynamicParam_dg_gain_value(int macroFrame, double value) {		
		bufferMapper.setUnsignedValue("dg_gain_value", macroFrame,getGainNumCoeff(value));
		bufferMapper.setUnsignedValue("dg_gain_value_db", macroFrame, bufferMapper.round(value,0.01));
	}

	@Override
	public void set_dynamicParam_dg_gain_ajust_value(int macroFrame, double value) {
		bufferMapper.setUnsignedValue("dg_gain_ajust_value", macroFrame,getGainNumCoeff(value));
		bufferMapper.setUnsignedValue("dg_gain_ajust_value_db", macroFrame, bufferMapper.round(value,0.01));
	}
	
	private int getGainNumCoeff(double gainDb){
		// dB becomes linear as 10^(dB/20), scaled so 1024 means unity and rounded by adding 0.5.
		// For example, 6 dB gives 1.995*1024 = 2043.2, stored as 2043, and very low gains fall to
		// 0.
		int ret = (int) (COEFF_GN * Math.pow(10, gainDb / 20) + 0.5);
		if (ret>COEFF_MAX){
			return COEFF_MAX;
		} else {
			return ret;
		}	
	}
}
