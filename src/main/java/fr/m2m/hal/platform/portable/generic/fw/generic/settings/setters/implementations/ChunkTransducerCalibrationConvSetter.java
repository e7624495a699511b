/*
 * Rejects any calibration gain on a conventional channel; the setter only checks its input and
 * never writes to the buffer mapper.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationConvSetter;

public class ChunkTransducerCalibrationConvSetter implements IChunkTransducerCalibrationConvSetter {
	private final IBufferMapper bufferMapper;
	
	public ChunkTransducerCalibrationConvSetter(IBufferMapper bufferMapper){
		this.bufferMapper = bufferMapper;
	}	

	@Override
	public void set_staticParam_cg_gain_channel_conv(int channel, double value) {
		// Zero is accepted silently as no calibration, any other value, including a negative one,
		// throws, and the channel is ignored.
		if (value!=0) //No calibration on conventionnal channel
			throw new HALUnsupportedOperationException("Conventionnal channel can not calibrated!");				
	}
}
