/*
 * Wraps a full settings object so that each non-phased-array salvo is seen through a
 * MantisFwStandardSalvoOverwritter, while phased-array salvos pass through unchanged. The
 * constructor builds the replacement list once, in source order, and getSalvoes exposes it
 * read-only in place of the wrapped salvo list.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.settings.overwritter;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.settings.data.implementations.overwritter.base.AFullSettingsDataGenericOverwritter;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MantisFwStandardDataGenericOverwritter extends AFullSettingsDataGenericOverwritter {

	private final List<ISalvoBase> salvoes = new ArrayList<>();

	public MantisFwStandardDataGenericOverwritter(final IFullSettingsDataGeneric fullSettingDataGeneric) {
		super(fullSettingDataGeneric);

		// Any salvo that is not an ISalvo aborts construction with an exception, so a partly built
		// list is never exposed.
		for (final ISalvoBase salvo : fullSettingDataGeneric.getSalvoes()) {
			if (salvo instanceof ISalvo) {
				if (!salvo.getTransducerEmission().isPhasedArray()) {
					salvoes.add(new MantisFwStandardSalvoOverwritter((ISalvo) salvo));
				} else {
					salvoes.add(salvo);
				}
			} else {
				throw new HALSettingsGeneratorDataInvalidException("Only ISalvo are supported !");
			}
		}
	}

	@Override
	public List<ISalvoBase> getSalvoes() {
		return Collections.unmodifiableList(salvoes);
	}
	
}
