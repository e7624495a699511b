/*
 * Writes frame identification into the buffer mapper at index 0: a 32-bit settings id assembled
 * from two 16-bit halves, and the settings version.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameIdSetter;

public class ChunkFrameIdSetter implements IChunkFrameIdSetter{
	private final IBufferMapper bufferMapper;
	
	public ChunkFrameIdSetter(IBufferMapper bufferMapper){
		this.bufferMapper = bufferMapper;
	}	
	
	@Override
	public void set_staticParam_settings_id(short valueLsb, short valueMsb) {
		// Masking the low half stops a negative short from sign-extending over the high half, so
		// lsb 0x0001 and msb 0x0002 give 0x00020001.
		bufferMapper.setUnsignedValue("settings_id", 0, (valueLsb & 0xffff) | (valueMsb << 16));		
	}
	
	@Override
	public void set_staticParam_frame_version(short version) {
		bufferMapper.setUnsignedValue("settings_version", 0, version);		
	}
	
}
