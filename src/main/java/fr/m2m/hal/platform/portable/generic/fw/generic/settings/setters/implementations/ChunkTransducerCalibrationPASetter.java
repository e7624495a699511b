/*
 * Writes per-channel phased-array calibration gains into the buffer mapper at index 0, converting
 * dB to a linear coefficient where 1024 means unity.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationPASetter;

public class ChunkTransducerCalibrationPASetter implements IChunkTransducerCalibrationPASetter {
	private final IBufferMapper bufferMapper;
	
	public ChunkTransducerCalibrationPASetter(IBufferMapper bufferMapper){
		this.bufferMapper = bufferMapper;
	}	

	@Override
	public void set_staticParam_cg_gain_channel_ch(int channel, double dbEgain) {
		// floor truncates, so 1 dB gives 1148.95, stored as 1148, and channel 0 writes
		// cg_gain_channel_ch1.
		int eiGain = (int) Math.floor(1024*Math.pow(10, dbEgain/20));
		bufferMapper.setUnsignedValue("cg_gain_channel_ch"+(channel+1),0, eiGain);
	}
}
