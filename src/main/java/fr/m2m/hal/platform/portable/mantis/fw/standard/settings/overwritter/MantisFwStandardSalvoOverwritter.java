/*
 * Presents a salvo unchanged except for its reception transducer, which is replaced at
 * construction by a MantisFwStandardTransducerReceptionOverwriter built over the salvo's own
 * reception transducer.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.settings.overwritter;

import fr.m2m.hal.settings.data.implementations.overwritter.base.ASalvoOverwritter;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;

public class MantisFwStandardSalvoOverwritter extends ASalvoOverwritter {

	private final ITransducerReception transducerReceptionOverwriter;
	
	public MantisFwStandardSalvoOverwritter(final ISalvo salvo) {
		super(salvo);
		transducerReceptionOverwriter = new MantisFwStandardTransducerReceptionOverwriter(salvo.getTransducerReception());
	}

	/**
	 * Returns the same replacement instance on every call.
	 */
	public ITransducerReception getTransducerReception() {
		return transducerReceptionOverwriter;
	}
	
}
