/*
 * Configures each signal window per macro-frame by writing buffer-mapper fields named w<n>_...,
 * where n is the zero-based gateNumber plus one, so gate 2 writes w3_width. Values pass through
 * unchanged except the mode, which packs two flags.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateSignalSetter;

public class ChunkGateSignalSetter implements IChunkGateSignalSetter {
	private final IBufferMapper bufferMapper;
	
	public ChunkGateSignalSetter(IBufferMapper bufferMapper){
		this.bufferMapper = bufferMapper;
	}	
	
	@Override
	public void set_dynamicParam_w_id(int macroFrame, int gateNumber, int value) {
		bufferMapper.setUnsignedValue("w"+(gateNumber+1)+"_id", macroFrame, value);
	}

	@Override
	public void set_dynamicParam_w_mode(int macroFrame, int gateNumber, boolean decimation, boolean highSpeedMode) {
		// Bit 0 is decimation and bit 1 is high-speed mode: both set gives 3, high-speed alone
		// gives 2, and neither gives 0.
		bufferMapper.setUnsignedValue("w"+(gateNumber+1)+"_mode", macroFrame, (highSpeedMode?2:0) | (decimation?1:0));
	}

	@Override
	public void set_dynamicParam_w_dec_factor(int macroFrame, int gateNumber, int value) {
		// The decimation factor is stored regardless of the decimation flag in the mode field,
		// since the two are written by separate calls.
		bufferMapper.setUnsignedValue("w"+(gateNumber+1)+"_dec_factor", macroFrame, value);
	}

	@Override
	public void set_dynamicParam_w_start_depth(int macroFrame, int gateNumber, int value) {
		bufferMapper.setUnsignedValue("w"+(gateNumber+1)+"_start_depth", macroFrame, value);
	}

	@Override
	public void set_dynamicParam_w_width(int macroFrame, int gateNumber, int value) {
		bufferMapper.setUnsignedValue("w"+(gateNumber+1)+"_width", macroFrame, value);
	}

	@Override
	public void set_dynamicParam_w_result_width(int macroFrame, int gateNumber, int value) {
		bufferMapper.setUnsignedValue("w"+(gateNumber+1)+"_result_width", macroFrame, value);
	}

}
