package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.overwritter.FullSettingsDataTFMMuxOverwritter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.tools.SettingsGeneratorDataTools;

/**
 * TFM generator with mux
 */
public abstract class GenericFwTFMWithMuxSettingsGenerator <SettingsBufferWriter extends IGenericFwTFMWithMuxSettingsBufferWriter> extends GekkoGenericFwTFMSettingsGenerator<SettingsBufferWriter> {
	/**
	 * Constructeur
	 * @param platformProperties Properties
	 * @param fwProperties Properties
	 * @param settingsAjuster Data ajuster
	 * @param tools Tools
	 * @param fwTools Tools
	 * @param lowLevel Interface with the real library
	 * @param acquisitionInformationGenerator Acquisition informations generator
	 * @param setter Interface with the buffer who contains settings
	 */
	public GenericFwTFMWithMuxSettingsGenerator(final IPlatformProperties platformProperties, final IGekkoFwTFMProperties fwProperties, final ISettingsAjuster settingsAjuster, final IPlatformTools tools, final IFwTFMTools fwTools, final IDataProvider lowLevel, final IAcquisitionInformationGenerator acquisitionInformationGenerator, final SettingsBufferWriter setter) {
		super(platformProperties, fwProperties, settingsAjuster, tools, fwTools, lowLevel, acquisitionInformationGenerator, setter);
	}

	/**
	 * Configuration
	 * @param data Yato user settings
	 */
	@Override
	public void configureInternal(final IFullSettingsDataGeneric data) {
		// R√©organise la configuration en fonction des contraintes du MUX
		final FullSettingsDataTFMMuxOverwritter muxSettings = new FullSettingsDataTFMMuxOverwritter(data, this.getPlatormProperties().getCountOfMUXPAChannelReceptionMax(), this.getPlatormProperties().getCountOfMUXPAChannelReceptionMax());
		// Configure le hardware pour autoriser tous les transis
		this.getSetter().resetMuxConstraint(SettingsGeneratorDataTools.totalTimeslotCount(muxSettings));
		// Laisse la super classe configurer le salvoes
		super.configureInternal(muxSettings);
		// Ajuste le transducteur de reception pour le MUX
		int timeslotIndex = 0;
		// timeslotIndex keeps counting across salvoes, so records are numbered over the whole
		// split configuration, the same total given to resetMuxConstraint.
		for(final ISalvoBase salvoBase: muxSettings.getSalvoes()) {
			// Every salvo here is TFM, because the overwritter throws on any other kind; this
			// check only guards the cast.
			if (salvoBase instanceof ISalvoTFM) {
				// il s'agit d'un salvo TFM
				final ISalvoTFM salvo = (ISalvoTFM)salvoBase;
				
				for (int timeslot=0; timeslot< salvo.getTimeslotCount(); timeslot++) {
					final ITimeslotTFM transi = salvo.getTimeslot(timeslot);
					// Rejects a timeslot where two active channels fall on the same mux entry,
					// before any record is written for it.
					if (!this.checkMux(salvo, transi)) {
						throw new HALSettingsGeneratorDataInvalidException("Bad MUX sum active channel configuration (Try to enable two real channels connected on the same mux entry)!");
					}
					// The aperture is the active channel count of this split timeslot, not of the
					// source timeslot.
					final int sum_aperture = transi.getReceptionActiveChannels().size();
					for(final Integer ftp_rx_actives_ch: salvo.getTimeslot(timeslot).getReceptionActiveChannels()) {
						// Records are indexed by the board channel from the reception mapping, not
						// by the logical channel number.
						this.getSetter().set_dynamicParam_ftp_rx_activ_ch(timeslotIndex, salvo.getTransducerReception().getChannelMapping(ftp_rx_actives_ch), true);
					}
					this.getSetter().set_dynamicParam_sum_aperture(timeslotIndex, sum_aperture);
					timeslotIndex++;
				}
			}
			
		}
		
		
	}
	
	/**
	 * Check compatibility of transi with mux constraint
	 * @param salvo Salvo
	 * @param transi Transi
	 * @return True if ok, false if acutal transi location is illegal
	 */
	private boolean checkMux(final ISalvoTFM salvo, final ITimeslotTFM transi) {
		long mask = 0;
		for(final Integer ftp_rx_actives_ch: transi.getReceptionActiveChannels()) {
			// % binds tighter than <<, so the bit is the mux entry: with 4 entries, mapped
			// channels 1 and 5 both set bit 1 and collide.
			long chain = 1L << salvo.getTransducerReception().getChannelMapping(ftp_rx_actives_ch) % this.getPlatormProperties().getCountOfMUXPAChannelReceptionMax();
			// An entry seen twice fails at once; an empty channel set passes.
			if ((mask & chain) != 0) {
				return false;
			} else {
				mask |=chain;
			}
		}
		return true;
	}
}
