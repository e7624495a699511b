/*
 * Configures each peak-detection gate per macro-frame by writing buffer-mapper fields whose names
 * embed a one-based gate number, built from the zero-based gateNumber, so gate 0 writes
 * hg_gate1_id. Most values pass straight through; the mode is packed into a bit field and the two
 * thresholds use the signed setter.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGatePeakSetter;

public class ChunkGatePeakSetter implements IChunkGatePeakSetter{
	private final IBufferMapper bufferMapper;
	
	public ChunkGatePeakSetter(IBufferMapper bufferMapper){
		this.bufferMapper = bufferMapper;
	}	
	
	 
	@Override
	public void set_dynamicParam_hg_gate_id(int macroFrame, int gateNumber,	int value) {
		bufferMapper.setUnsignedValue("hg_gate"+(gateNumber+1)+"_id", macroFrame, value);		
	}

	@Override
	public void set_dynamicParam_hg_gate_mode(int macroFrame, int gateNumber, boolean asynchronous, boolean disableSync, TypeSeuil seuil, TypeDetection niveau, boolean actif) {
		// An inactive gate writes 0 whatever the other arguments are, and niveau and seuil are not
		// read in that case.
		int value = 0;
		if (actif){
			// Bit 0 enables the gate, the detection code starts at bit 1, the threshold code at
			// bit 6, disableSync is bit 8 and asynchronous is bit 9. Codes 2 and 1 with only
			// disableSync set give 1+4+64+256 = 325.
			value =	1 				//Gate enable
					+ (niveau.getcodage()<<1)	
					+ (seuil.getcodage()<<6)
					+ ((disableSync?1:0)<<8)
					+ ((asynchronous?1:0)<<9);
		}
		bufferMapper.setUnsignedValue("hg_gate"+(gateNumber+1)+"_mode", macroFrame, value);		
	}
	
	@Override
	public void set_dynamicParam_hg_gate_sync_src(int macroFrame,int gateNumber, int value) {		
		bufferMapper.setUnsignedValue("hg_gate"+(gateNumber+1)+"_synch_src",macroFrame, value);		
	}
	
	@Override
	public void set_dynamicParam_hg_gate_start_depth(int macroFrame,int gateNumber, int value) {
		bufferMapper.setUnsignedValue("hg_gate"+(gateNumber+1)+"_start_depth",macroFrame, value);
	}

	@Override
	public void set_dynamicParam_hg_gate_width(int macroFrame,int gateNumber, int value) {
		bufferMapper.setUnsignedValue("hg_gate"+(gateNumber+1)+"_width", macroFrame, value);		
	}

	@Override
	public void set_dynamicParam_hg_gate_threshold_low(	int macroFrame, int gateNumber, int value) {
		// Signed writes here and for the high threshold let thresholds be negative, while every
		// other gate field is unsigned.
		bufferMapper.setSignedValue("hg_gate"+(gateNumber+1)+"_threshold_low", macroFrame, value);
	}	

	@Override
	public void set_dynamicParam_hg_gate_threshold_high(int macroFrame, int gateNumber, int value) {
		bufferMapper.setSignedValue("hg_gate"+(gateNumber+1)+"_threshold_high", macroFrame, value);
	}

	@Override
	public void set_dynamicParam_hg_gate_dt_filtrage(int macroFrame, int gateNumber, int value) {
		bufferMapper.setUnsignedValue("hg_gate"+(gateNumber+1)+"_dt_filtrage", macroFrame, value);
	}

}
