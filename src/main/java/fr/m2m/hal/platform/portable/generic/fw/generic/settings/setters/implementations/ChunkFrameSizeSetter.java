/*
 * Writes the lossless frame layout into the buffer mapper as unsigned fields at index 0: the frame
 * size, plus the address and size of the shot and footer areas. Each call writes one field, with
 * the value passed through unchanged.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameSizeSetter;

public class ChunkFrameSizeSetter implements IChunkFrameSizeSetter {
	private final IBufferMapper bufferMapper;
	
	public ChunkFrameSizeSetter(IBufferMapper bufferMapper){
		this.bufferMapper = bufferMapper;
	}	
		
	@Override
	public void set_staticParam_size_frame_lossless(int value) {
		// All five setters write to index 0; unlike the dynamic setters in the gain and gate
		// classes, these fields take no macro-frame argument.
		bufferMapper.setUnsignedValue("size_frame_lossless", 0, value);		
	}
	
	@Override
	public void set_staticParam_addr_shot_lossless(int value) {
		bufferMapper.setUnsignedValue("addr_shot_lossless", 0, value);		
	}
	
	@Override
	public void set_staticParam_size_shot_lossless(int value) {
		bufferMapper.setUnsignedValue("size_shot_lossless", 0, value);		
	}
	
	@Override
	public void set_staticParam_addr_footer_lossless(int value) {
		bufferMapper.setUnsignedValue("addr_footer_lossless", 0, value);		
	}
	
	@Override
	public void set_staticParam_size_footer_lossless(int value) {
		bufferMapper.setUnsignedValue("size_footer_lossless", 0, value);		
	}

}
