/*
 * Wraps user settings so that the salvo list is replaced by MUX-split copies, and only getSalvoes
 * is overridden here. Construction throws if any salvo is not TFM, so a mixed list is rejected as
 * a whole.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings.overwritter;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.settings.data.implementations.overwritter.base.AFullSettingsDataGenericOverwritter;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.ArrayList;
import java.util.List;

/**
 * Overwritter with mux
 */
public class FullSettingsDataTFMMuxOverwritter extends AFullSettingsDataGenericOverwritter {
	/**
	 * Built once in the constructor and returned directly by getSalvoes, so every caller shares
	 * this list.
	 */
	private final List<ISalvoBase> salvoes = new ArrayList<>();
	
	/**
	 * Constructeur
	 * @param settings Yato settings
	 * @param numerisationDataCount_countOfMUXPAChannelReceptionMax Numerisation count
	 * @param muxChannelCount MUX channel count
	 */
	public FullSettingsDataTFMMuxOverwritter(final IFullSettingsDataGeneric settings, final int numerisationDataCount_countOfMUXPAChannelReceptionMax, final int muxChannelCount) {
		super(settings);
		// Input order is kept, and each salvo's wrapper splits its timeslots by MUX entry.
		for(final ISalvoBase salvo: settings.getSalvoes()) {
			if (salvo instanceof ISalvoTFM)
				this.salvoes.add(new SalvoTFMMuxOverwritter((ISalvoTFM)salvo, numerisationDataCount_countOfMUXPAChannelReceptionMax, muxChannelCount));
			else
				throw new HALSettingsGeneratorDataInvalidException("Only TFM salvo supported !");
		}
	}
	
	/**
	 * @return the salvoes
	 */
	@Override
	public List<ISalvoBase> getSalvoes() {
		return this.salvoes;
	}
}
