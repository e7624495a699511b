/*
 * Static helpers that treat the 32-bit parameters prefix_lsb and prefix_msb, plus prefix_lsb1 and
 * prefix_msb1 for PA_128, as one channel bit field per timeslot. set_dynamicParam_bitField maps a
 * channel index to one word and bit, then sets or clears that bit. checkMuxConfiguration reports
 * whether the words, or their halves, share any set bit.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;

public abstract class Tools {

	private Tools(){}

	public enum EPAType { PA_64, PA_128 }

	public static void set_dynamicParam_bitField(IBufferMapper buffer, EPAType type, String prefix, int timeSlot, int channelIdx, boolean state){
		String paramName;
		switch(type){
		case PA_64:
			// The width of prefix_lsb sets the size of every word; with 32 bits, channel 40 lands
			// in msb at bit 8.
			int sizeInBit = buffer.getParamSizeInBit(prefix + "_lsb");
			if(channelIdx < sizeInBit){
				paramName = "lsb";
			} else if(channelIdx < 2*sizeInBit){
				paramName = "msb";
				channelIdx -= sizeInBit;
			} else{
				throw new HALInvalidValueException(prefix + ".channelIdx", channelIdx);
			}
			break;
		case PA_128:
			sizeInBit = buffer.getParamSizeInBit(prefix + "_lsb");
			if(channelIdx < sizeInBit){
				paramName = "lsb";
			} else if(channelIdx < 2*sizeInBit){
				paramName = "msb";
				channelIdx -= sizeInBit;
			} else  if(channelIdx < 3*sizeInBit){
				paramName = "lsb1";
				channelIdx -= 2*sizeInBit;
			} else if(channelIdx < 4*sizeInBit){
				paramName = "msb1";
				channelIdx -= 3*sizeInBit;
			} else{
				throw new HALInvalidValueException(prefix + ".channelIdx", channelIdx);
			}
			break;
		default:
			throw new HALInternalException("Unknown PA Type <" + type + ">"); 
		}
		prefix += "_" + paramName;
		// Widening to long and casting back keeps the low 32 bits intact, including bit 31 when
		// channelIdx is 31.
		long value = buffer.getSignedParam(prefix, timeSlot);

		if (state)
			value |= 0x01 << channelIdx;
		else
			value &= 0xFFFFFFFFL & ~(0x01 << channelIdx);

		buffer.setSignedValue(prefix, timeSlot, (int) value);
	}

	/**
	 * Sets the low nbBits bits, so 16 gives 0xFFFF.
	 */
	private static int createMask(int nbBits){
		int mask = 0;
		for(int i = 0 ; i < nbBits ; i++){
			mask |= 0x1 << i;
		}
		return mask;
	}

	public static boolean checkMuxConfiguration(IBufferMapperSupport buffer, EPAType type, int mod_width, String prefix, int timeSlot) {
		int lsb = buffer.getSignedParam(prefix + "_lsb", timeSlot);
		int msb = buffer.getSignedParam(prefix + "_msb", timeSlot);

		switch(type){
		case PA_64:
			switch(mod_width){
			case 16:
			{
				// Split each 32-bit word into two 16-bit halves and check they do not overlap
				int mask = createMask(mod_width);
				// The right shift is arithmetic, so the mask is applied again to keep only the
				// upper 16 bits.
				int lsb1 = lsb & mask;			lsb >>= mod_width;	lsb &= mask;
				int msb1 = msb & mask;			msb >>= mod_width;	msb &= mask;
				return	( (lsb1 & lsb) == 0) &&
						( (lsb1 & msb1) == 0) &&
						( (lsb1 & msb) == 0) &&
						( (lsb & msb1) == 0) &&
						( (lsb & msb) == 0) &&
						( (msb & msb1) == 0);
			}
			case 32:
				// Both 32-bit words must have no set bit in common.
				return ((lsb & msb) == 0);
			case 64:
				return true;
			default:
				throw new HALUnsupportedOperationException();
			}
		case PA_128:
			switch(mod_width){
			case 32:
			{
				int lsb1 = buffer.getSignedParam(prefix + "_lsb1", timeSlot);
				int msb1 = buffer.getSignedParam(prefix + "_msb1", timeSlot);
				return	( (lsb1 & lsb) == 0) &&
						( (lsb1 & msb1) == 0) &&
						( (lsb1 & msb) == 0) &&
						( (lsb & msb1) == 0) &&
						( (lsb & msb) == 0) &&
						( (msb & msb1) == 0);
			}
			case 64:
			{
				int lsb1 = buffer.getSignedParam(prefix + "_lsb1", timeSlot);
				int msb1 = buffer.getSignedParam(prefix + "_msb1", timeSlot);
				// Only matching words are compared: lsb with lsb1 and msb with msb1.
				return ((lsb & lsb1) == 0) &&  ((msb & msb1) == 0);
			}
			default:
				throw new HALUnsupportedOperationException();
			}
		default:
			throw new HALUnsupportedOperationException();
		}
	}
}
