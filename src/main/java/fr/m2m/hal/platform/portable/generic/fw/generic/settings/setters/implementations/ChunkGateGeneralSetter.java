/*
 * Writes two per-macro-frame gate settings, the number of streamed gates and the lossless gate
 * selection, as unsigned fields keyed by the macro-frame index, with values passed through
 * unchanged.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateGeneralSetter;

public class ChunkGateGeneralSetter implements IChunkGateGeneralSetter {
	private final IBufferMapper bufferMapper;
	
	public ChunkGateGeneralSetter(IBufferMapper bufferMapper){
		this.bufferMapper = bufferMapper;
	}	
	
	@Override	
	public void set_dynamicParam_gate_number_stream(int macroframe, int value) {
		// Field names are fixed here, unlike the gate setters that build names from a gate number.
		bufferMapper.setUnsignedValue("gate_number_stream", macroframe, value);
	}

	@Override
	public void set_dynamicParam_fb_lossless_gate_select(int macroframe, int value) {
		bufferMapper.setUnsignedValue("fb_lossless_gate_select", macroframe, value);
	}

}
