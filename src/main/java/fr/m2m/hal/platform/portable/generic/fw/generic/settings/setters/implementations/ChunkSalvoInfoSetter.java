/*
 * Writes salvo-level static fields at index 0: the active burst count and, for each burst, a
 * time-slot value keyed by the burst id.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkSalvoInfoSetter;

public class ChunkSalvoInfoSetter implements IChunkSalvoInfoSetter{
	private final IBufferMapper bufferMapper;
	
	public ChunkSalvoInfoSetter(IBufferMapper bufferMapper){
		this.bufferMapper = bufferMapper;
	}	
	
	@Override	
	public void set_staticParam_indice_time_slot_max_rafale(int burstId, int sequence) {
		// The burst id goes into the field name as given, while the sequence is stored plus one,
		// so sequence 0 on burst 2 writes 1 to indice_time_slot_max_rafale_2.
		bufferMapper.setUnsignedValue("indice_time_slot_max_rafale_"+burstId, 0, sequence+1);		
	}

	@Override
	public void set_staticParam_rafales_actives_qty(int qty) {
		bufferMapper.setUnsignedValue("rafales_actives_qty", 0, qty);
	}

}
