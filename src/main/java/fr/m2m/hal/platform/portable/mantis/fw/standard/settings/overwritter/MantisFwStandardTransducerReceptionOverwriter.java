/*
 * Wraps a reception transducer so that every channel index maps to channel 0.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.settings.overwritter;

import fr.m2m.hal.settings.data.implementations.overwritter.base.ATransducerReceptionOverwritter;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;

public class MantisFwStandardTransducerReceptionOverwriter extends ATransducerReceptionOverwritter {

	public MantisFwStandardTransducerReceptionOverwriter(final ITransducerReception transducerReception) {
		super(transducerReception);
	}

	/**
	 * No range check is made, so channel 7 and channel 63 both give 0.
	 */
	@Override
	public int getChannelMapping(final int channelIdx) {
		return 0;
	}

}
