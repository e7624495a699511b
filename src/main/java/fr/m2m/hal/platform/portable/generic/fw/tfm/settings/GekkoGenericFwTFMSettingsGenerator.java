/*
 * Turns generic acquisition settings into the firmware settings buffer for the TFM firmware, plus
 * a direct buffer of converted time-of-flight tables with one block per salvo. configure wraps
 * boost-enabled salvoes in an emission decimator and hands the result to configureInternal.
 * configureInternal writes static parameters once, then per-salvo and per-timeslot parameters
 * through the setter, filling tfmTOF as it goes. updateSettings then pushes both buffers to the
 * data provider, so it and exportSettings depend on a prior configure having filled tfmTOF.
 * Partial updates are dispatched by interface type and rewrite only the timeslot range of one
 * salvo.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.cea.impact.core.utils.io.ByteBufferTools;
import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.exceptions.HALExportSettingsException;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tfm.settings.decimation.FullSettingsDataGenericSalvoAgregator;
import fr.m2m.hal.fw.tfm.settings.decimation.SalvoTFMEmissionDecimator;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.fw.tools.tfm.ITFMDigitalGains;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.AGekkoGenericFwTFMTools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.ITFMAreaPropertiesInternal;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.implementations.base.FIROff;
import fr.m2m.hal.settings.data.implementations.base.SalvoTFM;
import fr.m2m.hal.settings.data.implementations.base.TimeslotTFM;
import fr.m2m.hal.settings.data.implementations.base.TransducerEmission;
import fr.m2m.hal.settings.data.implementations.base.TransducerReception;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.base.EAverageMode;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGates;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsTransducerEmission;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;
import fr.m2m.tools.SettingsGeneratorDataTools;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class GekkoGenericFwTFMSettingsGenerator<SettingsBufferWriter extends IGenericFwTFMSettingsBufferWriter>
		extends
		GekkoGenericFwGenericSettingsGenerator<SettingsBufferWriter, IGekkoFwTFMProperties>{

	/**
	 * Supplies the linearization settings and the pulse-voltage adjustment used by
	 * initializePulseVoltage, both at full and partial configuration.
	 */
	private final ISettingsAjuster settingsAjuster;
	/**
	 * Receives the finished settings buffer and TOF buffer in updateSettings.
	 */
	private final IDataProvider dataProvider;
	public final IPlatformTools tools;
	/**
	 * Converts and exports TOF tables and computes the TFM digital gain scale; reached through
	 * getFwTFMTools.
	 */
	private final IFwTFMTools fwTools;
	
	/**
	 * Firmware TOF tables for all salvoes, packed in salvo order at a stride of
	 * getTFMTofFwCountMax()*2*getCountOfPAChannelMax()*2 bytes. It stays null until the first
	 * configureInternal and is replaced on each later one.
	 */
	private ByteBuffer tfmTOF = null;
	
	public GekkoGenericFwTFMSettingsGenerator(
			IPlatformProperties platformProperties,
			IGekkoFwTFMProperties fwProperties,
			ISettingsAjuster settingsAjuster,
			IPlatformTools platformTools,
			IFwTFMTools fwTFMTools,
			IDataProvider dataProvider,
			IAcquisitionInformationGenerator acquizitionInformationGenerator,
			SettingsBufferWriter setter) {
		super(acquizitionInformationGenerator, setter, fwProperties, platformProperties);
		this.settingsAjuster = settingsAjuster;
		this.dataProvider = dataProvider;
		this.tools = platformTools;
		this.fwTools = fwTFMTools;
	}
	
	public IFwTFMTools getFwTFMTools(){
		return fwTools;
	}
	
	@Override
	public void updateSettings(short settingsId, short settingsRevision) {
		// The settings id and revision go into the setter buffer before it is handed over, so the
		// device receives them with the same transfer.
		getSetter().set_staticParam_settings_id(settingsId, settingsRevision);		
		// Sends the full capacity of both buffers starting at offset 0. If configure has not run
		// yet, tfmTOF is null and a length of 0 is passed for it.
		this.dataProvider.updateSettings(getSetter().getBuff(),
				0,
				getSetter().getBuff().capacity(),
				tfmTOF,
				0,
				tfmTOF!=null ? tfmTOF.capacity() : 0);
	}
	
	@Override
	public IAcquisitionInformationEx getAcquisitionInformation(IFullSettingsData settings) {
		// Applies the same decimator wrapping as configure, so the reported information matches
		// what would be programmed; input that is not IFullSettingsDataGeneric fails the cast.
		return getAcquisitionInformationGenerator().getAcquisitionInformation(createSettingsWithEmissionDecimator((IFullSettingsDataGeneric) settings));
	}
	
	@Override
	public IAcquisitionInformationEx getAcquisitionInformation()
	{
		return getAcquisitionInformationGenerator().getAcquisitionInformation(getCurrentSettings());
	}
	
	/**
	 * Keeps salvo order and replaces each boost-enabled salvo with a SalvoTFMEmissionDecimator
	 * built with factor 4. Every salvo must be an ISalvoTFM or the cast throws. An empty input
	 * yields an aggregator with no salvoes.
	 */
	public static IFullSettingsDataGeneric createSettingsWithEmissionDecimator(IFullSettingsDataGeneric in)
	{
		List<ISalvoBase> salvoes = new ArrayList<ISalvoBase>();
		for (ISalvoBase salvo : in.getSalvoes())
		{
			ISalvoTFM tfmSalvo = (ISalvoTFM) salvo;
			if (tfmSalvo.isBoostEnabled())
				salvoes.add(new SalvoTFMEmissionDecimator(tfmSalvo, 4));
			else
				salvoes.add(tfmSalvo);
		}

		return new FullSettingsDataGenericSalvoAgregator(in, salvoes);
	}
	
	@Override
	public final void configure(IFullSettingsData settings)
	{
		// Declared final, so every full configuration passes through the decimator wrapping before
		// configureInternal.
		configureInternal(createSettingsWithEmissionDecimator((IFullSettingsDataGeneric) settings));
	}
	
	/**
	 * Starting offset of the first salvo's TOF block in the firmware offset fields; each later
	 * salvo adds one block size to it in configureInternal. Subclasses may override it.
	 */
	public int getBlockTOFOffset(){
		return 0;
	}
	
	public void configureInternal(IFullSettingsDataGeneric settings)
	{
		// The parent configuration runs before anything below writes to the setter.
		super.configure(settings);
		// With no salvoes, configuration restarts on a synthetic one-salvo, two-timeslot copy. The
		// recursion ends because that copy is never empty.
		if(settings.getSalvoes().isEmpty()){
			configure(createSettingsHeaderOnly(settings));
			return;
		}
		// Sum of the timeslot counts of all salvoes; it sizes the setter and bounds the global
		// timeslot indices used below.
		int timeslotCount = SettingsGeneratorDataTools.totalTimeslotCount(settings);
		
		// Defaults must be in place before any parameter is written, or they would overwrite the
		// values set below.
		getSetter().initializeWithDefaultValues(timeslotCount);
		
		getSetter().set_staticParam_frame_version((short)getProperties().getFrameVersion());
		initializeBlockInfo(settings);

		getSetter().set_staticParam_sq_time_slot_number(timeslotCount);	

		GekkoGenericFwStandardSettingsGenerator.initializeTrigger(getSetter(), settings.getTrigger());
		GekkoGenericFwStandardSettingsGenerator.initializeCoder(getSetter(), settings.getCoder());
		if (settings.getCoderSimu()!=null)
			GekkoGenericFwStandardSettingsGenerator.initializeCoderSimu(getSetter(), settings.getCoderSimu());
		settingsAjuster.configureLinearizationPASettings(getSetter());
		initializePulseVoltage(getSetter(), settings, settingsAjuster);
		// Balancing gains are written per logical channel; see initializeTransducerCalibration for
		// the null and conventional-transducer cases.
		initializeTransducerCalibration(getSetter(), settings.getTransducerCalibrations());
		
		/*set IIR enabled*/
		{			
			/*check unique*/
			boolean IIREnabled = true;
			// The first salvo's flag is the reference, and any salvo that differs makes the whole
			// configuration fail, because the firmware has a single IIR flag.
			if(settings.getSalvoes().size()>0){
				IIREnabled = settings.getSalvoes().get(0).isIirFilterEnabled();
			}
			for(int idxSalvo=0; idxSalvo<settings.getSalvoes().size(); idxSalvo++){
				if(IIREnabled != settings.getSalvoes().get(idxSalvo).isIirFilterEnabled()){
					throw new HALInvalidValueException("IIR Enabled must be uniq for all salvoes !");
				}
			}

			getSetter().set_staticParam_iir_e(IIREnabled);
		}

		// Global index of the current salvo's first timeslot. For salvoes of 3 and 2 timeslots it
		// is 0, then 3.
		int curTimeslot = 0;
		getSetter().set_staticParam_rafales_actives_qty(settings.getSalvoes().size());

		/*set TFM image size*/
		getSetter().set_staticParam_tfm_img_qty(settings.getSalvoes().size());
		
		// Firmware offset of the current salvo's TOF block, advanced by tfmTOFSize at the end of
		// each iteration.
		int blockTFmTOFOffset=getBlockTOFOffset();
		
		// Zero-based index of the current salvo.
		int index =0;
		// Running timeslot total including the current salvo; it is raised before the TFM loop, so
		// salvoes of 3 and 2 timeslots write 3, then 5.
		int totalTimeslot = 0;
		
		// Per-salvo block size in bytes. Each block holds two tables of channel count by TOF count
		// shorts, so 64 channels with 64 TOFs gives 64*2*64*2 = 16384 bytes.
		int tfmTOFSize = getProperties().getTFMTofFwCountMax()*2 * getPlatormProperties().getCountOfPAChannelMax() * (Short.SIZE/Byte.SIZE);
		// A fresh direct buffer sized for every salvo; puts below fill it sequentially, leaving
		// block i at byte i*tfmTOFSize, which the export methods rely on.
		tfmTOF = ByteBuffer.allocateDirect(tfmTOFSize*settings.getSalvoes().size());
		
		for(ISalvoBase salvoBase : settings.getSalvoes()){

			ISalvoTFM salvo = (ISalvoTFM) salvoBase;	
			double pulseWidth = salvo.getTransducerEmission().getPulseWidth();
			double receptionSamplingFrequency = salvo.getTransducerReception().getSamplingFrequency();
			// Only phased-array reception is accepted; a conventional transducer aborts the
			// configuration after the earlier salvoes were already written.
			if (!salvo.getTransducerReception().isPhasedArray())
				throw new HALSettingsGeneratorDataInvalidException("Conventional transducer not supported !");

			/*param gl*/

			getSetter().set_staticParam_gl_sampling_pa(receptionSamplingFrequency);
			
			// Gains cover the inclusive range from the salvo's first to last global timeslot; with
			// salvoes of 3 and 2 timeslots that is 0..2, then 3..4.
			initializeGain(salvo, curTimeslot, curTimeslot + salvo.getTimeslotCount() - 1);
			
			/*timeslots*/
			for (int curTimeslotInCurSalvo = 0; curTimeslotInCurSalvo < salvo.getTimeslotCount(); curTimeslotInCurSalvo++) {
				ITimeslotTFM timeslot = (ITimeslotTFM) salvo.getTimeslot(curTimeslotInCurSalvo);
				int curTimeslotInGlobal = curTimeslot + curTimeslotInCurSalvo;
				double samplingDepth = salvo.getSamplingDepth();
				// Depends only on salvo values, so every timeslot of a salvo gets the same
				// digitization depth.
				int sampleNumber =  this.tools.computeDigitSampleCount(
				     receptionSamplingFrequency,
				     samplingDepth);
				getSetter().set_dynamicParam_sq_digit_depth(curTimeslotInGlobal, sampleNumber);								
				getSetter().set_dynamicParam_sq_prf_value(curTimeslotInGlobal, salvo.getPRF()); 

				/*TE and retards*/
				if (!salvo.getTransducerEmission().isPhasedArray())
					throw new HALSettingsGeneratorDataInvalidException("Conventional transducer not supported !");


				// Pipe delay from the firmware constants, pulse width and timeslot, converted with
				// the reception sampling frequency (see getPAPipeDelay).
				getSetter().set_dynamicParam_pa_pipe_delay(
						curTimeslotInGlobal, 
						getPAPipeDelay(pulseWidth, getProperties(), timeslot), 
						receptionSamplingFrequency);
				getSetter().set_dynamicParam_pg_pulse_width_pa(curTimeslotInGlobal, pulseWidth);

				// All emission channels are cleared first so that only this timeslot's mapped
				// active channels remain enabled.
				for (int channel : MathUtil.count(getPlatormProperties().getCountOfPAChannelEmissionMax()))
					getSetter().set_dynamicParam_pg_activ_ch(curTimeslotInGlobal, channel, false);
				for (Integer channel : timeslot.getEmissionActiveChannels())
				{
					int channelGekko = salvo.getTransducerEmission().getChannelMapping(channel);
					getSetter().set_dynamicParam_pg_activ_ch(curTimeslotInGlobal, channelGekko, true);
				}
				
				// Same clear-then-set pattern for the summation channels, with reception mapping
				// applied to logical channel numbers.
				for (int channel : MathUtil.count(getPlatormProperties().getCountOfPAChannelReceptionMax()))
					getSetter().set_dynamicParam_sum_active_ch(curTimeslotInGlobal, channel, false);
				for (Integer channel : timeslot.getReceptionActiveChannels())
				{
					int channelGekko = salvo.getTransducerReception().getChannelMapping(channel);
					getSetter().set_dynamicParam_sum_active_ch(curTimeslotInGlobal, channelGekko, true);
				}

				/*TE delays*/
				for (Integer channel : timeslot.getEmissionActiveChannels())
				{
					int channelGekko = salvo.getTransducerEmission().getChannelMapping(channel);
					// Delays are looked up by logical channel but written at the mapped hardware
					// channel.
					getSetter().set_dynamicParam_loisRetardEmission_pa(curTimeslotInGlobal, channelGekko, timeslot.getEmissionDelay(channel));
				}
				// Aperture equals the number of active reception channels in the timeslot.
				int aperture = timeslot.getReceptionActiveChannels().size();
				getSetter().set_dynamicParam_sum_aperture(curTimeslotInGlobal, aperture);
			}
			
			
			
			/*FMC Settings*/
			if(salvoBase instanceof ISalvo){
				// A salvo that also implements ISalvo is rejected even though it passed the TFM
				// cast above.
				throw new HALSettingsGeneratorDataInvalidException("Unsupported type of salvo \"" + salvo.getClass() + "\"");
			}else if(salvoBase instanceof ISalvoTFM){
				ISalvoTFM salvoTFM = (ISalvoTFM)salvoBase;
				// Sets FMC windows for this salvo's range. The single static FMC flag is rewritten
				// for each salvo, so the last salvo's value is the one kept.
				enableFMC(salvoTFM, salvoTFM.isFMCEnabled(), curTimeslot, curTimeslot + salvo.getTimeslotCount() - 1);
				setTFMDimensions(salvoTFM, curTimeslot, curTimeslot + salvo.getTimeslotCount() - 1);			
				totalTimeslot += salvoTFM.getTimeslotCount();
			}else{
				throw new HALSettingsGeneratorDataInvalidException("Unknown type of salvo \"" + salvo.getClass() + "\"");
			}

			/*TFM Settings*/
			ISalvoTFM salvoTFM = (ISalvoTFM) salvo;
			int offsetTOFRindex = 0;
			boolean enableECHODynamique = mustEnableTFMEchoDyn(salvoTFM);
			boolean multiSalvoQty = (settings.getSalvoes().size()>1);	
			boolean multiSpeedOfSound = salvoTFM.isPCIEnabled();				
			// With identical emission and reception TOF, both offsets point at the block start.
			// Otherwise the reception table starts half a block later, right after the emission
			// table.
			if(salvoTFM.isTofERIdentical()){
				offsetTOFRindex=blockTFmTOFOffset;				
			}else{			
				int tofSize = getPlatormProperties().getCountOfPAChannelMax() * getProperties().getTFMTofFwCountMax() * (Short.SIZE/Byte.SIZE);
				offsetTOFRindex=blockTFmTOFOffset+tofSize; 				
			}			
			
			// Converts the salvo's TOF into firmware layout for the maximum channel and TOF
			// counts.
			ByteBuffer tof=getFwTFMTools().convertCivaTofToFWTof(salvoTFM.getTof(), getPlatormProperties().getCountOfPAChannelMax(), getProperties().getTFMTofFwCountMax(), salvoTFM );
			
			// Appends at the current position; put throws BufferOverflowException if the converted
			// data exceeds the space left, so each conversion must fit in one block.
			tfmTOF.put(tof);
			getSetter().set_staticParam_indice_time_slot_max_rafale(index+1, index);			
			for(int curTimeslotInCurSalvo=0; curTimeslotInCurSalvo<salvoTFM.getTimeslotCount(); curTimeslotInCurSalvo++){
				ITimeslotTFM timeslot = (ITimeslotTFM) salvoTFM.getTimeslot(curTimeslotInCurSalvo);	
				int curTimeslotInGlobal = curTimeslot + curTimeslotInCurSalvo;
				getSetter().set_dynamicParam_ftp_opt_echoDyn(curTimeslotInGlobal, enableECHODynamique);				
				getSetter().set_dynamicParam_ftp_opt_multiSalvoes(curTimeslotInGlobal, multiSalvoQty);
				// Stores the timeslot count minus one, so a 2-timeslot salvo writes 1.
				getSetter().set_dynamicParam_ftp_nbr_seq(curTimeslotInGlobal, (salvoTFM.getTimeslotCount()-1));
				getSetter().set_dynamicParam_ftp_pci_mode(curTimeslotInGlobal, multiSpeedOfSound);				
				getSetter().set_dynamicParam_sq_tfm_seq_tsn(curTimeslotInGlobal, totalTimeslot);
				getSetter().set_dynamicParam_ftp_offset_tofe_tab(curTimeslotInGlobal, blockTFmTOFOffset);
				getSetter().set_dynamicParam_ftp_offset_tofr_tab(curTimeslotInGlobal, offsetTOFRindex);				
				getSetter().set_dynamicParam_fb_lossless_tfm_select(curTimeslotInGlobal, 1);
				
				/*digitization delays*/
				getSetter().set_dynamicParam_sq_digit_delay(curTimeslotInGlobal, salvoTFM.getSamplingDelay() + salvoTFM.getSamplingDelayOffset(), receptionSamplingFrequency);
				getSetter().set_dynamicParam_FTP_Digit_delay(curTimeslotInGlobal, salvoTFM.getSamplingDelay() + salvoTFM.getSamplingDelayOffset(), receptionSamplingFrequency);
				// With identical TOF, the logical emission channels are flagged directly, without
				// the channel mapping used for reception below. Otherwise one flag is set, at the
				// timeslot's emission TOF grid index.
				if(salvoTFM.isTofERIdentical()){
					for(int curEmissionChannel : timeslot.getEmissionActiveChannels()){
						getSetter().set_dynamicParam_ftp_tx_activ_ch(curTimeslotInGlobal, curEmissionChannel, true);
					}
				}else{
					getSetter().set_dynamicParam_ftp_tx_activ_ch(curTimeslotInGlobal, timeslot.getEmissionTofGridIndex(), true);
				}
				for(int curReceptionChannel : timeslot.getReceptionActiveChannels()){
					getSetter().set_dynamicParam_ftp_rx_activ_ch(curTimeslotInGlobal, salvoTFM.getTransducerReception().getChannelMapping(curReceptionChannel), true);
				}
			}

			// Moves to the next salvo's global timeslot start, salvo index and TOF block offset.
			curTimeslot += salvo.getTimeslotCount();
			index++;
			blockTFmTOFOffset+=tfmTOFSize ;
		}
		
	}
	
	/**
	 * Splits the image into regions a1, a2, b1 and b2 and combined ab regions using the area
	 * computed from the salvo's TOF grid and the firmware maximum. It writes identical sizes and
	 * pixel products to every timeslot in the inclusive range. For example, pixelX 8 and pixelZa 5
	 * give a2 sizes of 8 by 4, so a2 holds 32 pixels.
	 */
	public void setTFMDimensions(ISalvoTFM salvo, int timeslotFirst, int timeslotLast){		
		ITFMAreaPropertiesInternal tfmAreaDimensions=null;
		tfmAreaDimensions=AGekkoGenericFwTFMTools.computeTFMAreaPropertiesInternal(salvo.getTofXCount(), salvo.getTofYCount(), getProperties().getTFMTofCountMax());
		
		int a1X = tfmAreaDimensions.getTofX();
		int a1Z = tfmAreaDimensions.getTofZa();
		int a2X = tfmAreaDimensions.getPixelX();
		int a2Z = tfmAreaDimensions.getPixelZa()-1;
		
		int b1X=tfmAreaDimensions.getTofX();
		int b1Z=tfmAreaDimensions.getTofZb();
		int b2X=tfmAreaDimensions.getPixelX();
		int b2Z=tfmAreaDimensions.getPixelZb();
		
		int ab1X=tfmAreaDimensions.getTofX();
		int ab1Z=tfmAreaDimensions.getPixelZa()+tfmAreaDimensions.getTofZb();
		int ab2X=tfmAreaDimensions.getPixelX();
		
		int ab2Z=tfmAreaDimensions.getPixelZ();
		
		// The computed total depth must equal the salvo's pixel Y count; otherwise the area split
		// did not cover the image and the configuration fails.
		if(ab2Z!=salvo.getPixelYCount()){
			throw new HALInternalException("Invalid TFM settings !");
		}
		
		for(int curTimeslot=timeslotFirst; curTimeslot<=timeslotLast; curTimeslot++){
			getSetter().set_dynamicParam_ftp_pixel_qty_x_a1(curTimeslot, a1X);
			getSetter().set_dynamicParam_ftp_pixel_qty_z_a1(curTimeslot, a1Z);
			getSetter().set_dynamicParam_ftp_pixel_qty_x_a2(curTimeslot, a2X);
			getSetter().set_dynamicParam_ftp_pixel_qty_z_a2(curTimeslot, a2Z);			
			getSetter().set_dynamicParam_ftp_pixel_qty_x_b1(curTimeslot, b1X);
			getSetter().set_dynamicParam_ftp_pixel_qty_z_b1(curTimeslot, b1Z);
			getSetter().set_dynamicParam_ftp_pixel_qty_x_b2(curTimeslot, b2X);
			getSetter().set_dynamicParam_ftp_pixel_qty_z_b2(curTimeslot, b2Z);			
			getSetter().set_dynamicParam_ftp_pixel_qty_x_ab2(curTimeslot, ab2X);			
			getSetter().set_dynamicParam_ftp_pixel_qty_z_ab2(curTimeslot, ab2Z);
			
			getSetter().set_dynamicParam_ftp_pixel_qty_a1(curTimeslot, a1X*a1Z);
			getSetter().set_dynamicParam_ftp_pixel_qty_b1(curTimeslot, b1X*b1Z);
			getSetter().set_dynamicParam_ftp_pixel_qty_a2(curTimeslot, a2X*a2Z);
			getSetter().set_dynamicParam_ftp_pixel_qty_b2(curTimeslot, b2X*b2Z);
			getSetter().set_dynamicParam_ftp_pixel_qty_ab1(curTimeslot, ab1X*ab1Z);
			getSetter().set_dynamicParam_ftp_pixel_qty_ab2(curTimeslot, ab2X*ab2Z);
		}	
	}
	/**
	 * Builds the synthetic settings used when no salvo is given: a copy of the input plus one TFM
	 * salvo with two timeslots on channels 0 and 1. Its pixel Y count of 9 must pass the check in
	 * setTFMDimensions for the computed 2 by 2 grid.
	 */
	private FullSettingsDataGeneric createSettingsHeaderOnly(IFullSettingsDataGeneric settings){
		
		FullSettingsDataGeneric headerOnlySettings=new FullSettingsDataGeneric(settings);
		
		/*create a salvo with pa values*/		
		SalvoTFM salvo = new SalvoTFM(2);
		salvo.fir=new FIROff();
		salvo.prf=2000.e-6;
		salvo.samplingDelay=.0e-6;
		salvo.samplingDepth=5.;
		
		salvo.tofXCount=2;
		salvo.tofYCount=2;
		
		salvo.pixelXCount=8;
		salvo.pixelYCount=9;
		
		// Zero-filled heap buffer sized for 2*2*2 doubles, that is 64 bytes.
		salvo.tof=ByteBuffer.allocate(2*2*2*Double.BYTES);
		salvo.isPixelDataEnabled=true;
		salvo.isTOFERIdentical=true;
		headerOnlySettings.salvoes.add(salvo);
		
		/*Emission argument*/
		TransducerEmission emission = new TransducerEmission();
		emission.activeChannels.add(0);
		emission.activeChannels.add(1);
		emission.channelsMapping.put(0, 0);
		emission.channelsMapping.put(1, 1);
		emission.isPhasedArray=true;
		emission.pulseTension=20.;
		emission.pulseWidth=0.e-6;
		emission.centralFrequency=0.e+6;
		salvo.transducerEmission=emission;
		
		TransducerReception reception = new TransducerReception();
		reception.averageMode=EAverageMode.DISABLED;
		reception.activeChannels.add(0);
		reception.activeChannels.add(1);
		reception.channelsMapping.put(0, 0);
		reception.channelsMapping.put(1, 1);
		reception.isPhasedArray=true;
		reception.samplingFrequency=100.;
		reception.tofd=false;
		salvo.transducerReception=reception;
		
		/*create a timeslot */
		TimeslotTFM currentTimeslot = new TimeslotTFM();
		// Each timeslot emits on one channel, 0 here and 1 in the next, and receives on both.
		currentTimeslot.emissionActiveChannels.add(0);
		currentTimeslot.receptionActiveChannels.add(0);
		currentTimeslot.receptionActiveChannels.add(1);
		salvo.timeslots[0] = currentTimeslot;
		
		/*create a timeslot */
		currentTimeslot = new TimeslotTFM();
		currentTimeslot.emissionActiveChannels.add(1);
		currentTimeslot.receptionActiveChannels.add(0);
		currentTimeslot.receptionActiveChannels.add(1);
		salvo.timeslots[1] = currentTimeslot;
		
		return headerOnlySettings;
	}
	
	private boolean mustEnableTFMEchoDyn(ISalvoTFM salvo){
		// Dynamic echo is enabled when either the X or the Z flag is set.
		return salvo.isEchoDynXEnabled()||salvo.isEchoDynZEnabled();
	}

	/**
	 * A null list leaves the writer untouched. A conventional transducer throws, but only after
	 * gains from the calibrations before it were already written. Gains are indexed by logical
	 * channel.
	 */
	public static void initializeTransducerCalibration(IChunkTransducerCalibrationPASetter writer, List<ITransducerCalibration> calibrations)
	{
		if (calibrations == null)
			return;
		
		for (ITransducerCalibration transducerCalibration : calibrations)
		{
			if (!transducerCalibration.isPhasedArray())
				throw new HALSettingsGeneratorDataInvalidException("Conventional transducer not supported !");
			for (Integer channel : transducerCalibration.getActiveChannels())
				writer.set_staticParam_cg_gain_channel_ch(channel, transducerCalibration.getBalancingGain(channel));
		}
	}
	
	/**
	 * Rebuilds the salvo's global timeslot range by summing the counts of the salvoes before it.
	 * Counts of 3, 2 and 4 with salvo index 2 give the range 5..8.
	 */
	private void configurePartial(IPartialSettingsGain settings/*SalvoIdx not modified*/)
	{
		ISalvoBase salvo = getCurrentSettings().getSalvoes().get(settings.getSalvoIdx());
		
		int salvoTimeslotBegin = 0;
		for (int i = 0; i < settings.getSalvoIdx(); ++i)
			salvoTimeslotBegin += getCurrentSettings().getSalvoes().get(i).getTimeslotCount();
		
		int salvoTimeslotEnd = salvoTimeslotBegin + salvo.getTimeslotCount() - 1;
		
		initializeGain(salvo, settings.getAnalogicGainOnElementaryChannel(),
			settings.getFirstNumericGainOnSum(),
			settings.getSecondNumericGainOnSum(),
			salvoTimeslotBegin, salvoTimeslotEnd);
	}
	
	/**
	 * Writes the same gains to each timeslot in the inclusive range. When multi speed of sound is
	 * enabled, both numeric gains are written as 0 and only the scale factor is kept. That factor
	 * is always computed from both gains, the boost flag and the multi-speed flag.
	 */
	private void initializeGain(ISalvoBase salvo, double analogicGainOnElementaryChannel, double firstNumericGainOnSum, double secondNumericGainOnSum,
			int salvoTimeslotBegin, int salvoTimeslotEnd)
	{
		
		if (!salvo.getTransducerReception().isPhasedArray())
			throw new HALUnsupportedOperationException("Conventional transducer not supported by TFM Fw");

		boolean multiSpeedOfSound = ((ISalvoTFM) salvo).isPCIEnabled();
		ITFMDigitalGains tfmDigitalGains = getFwTFMTools().computeTFMDigitalGains(
				firstNumericGainOnSum,
				secondNumericGainOnSum,
				((ISalvoTFM) salvo).isBoostEnabled(),				
				multiSpeedOfSound);
				
		for (int curTimeslotInGlobal = salvoTimeslotBegin; curTimeslotInGlobal <= salvoTimeslotEnd; curTimeslotInGlobal++) {
			getSetter().set_dynamicParam_daca_offset(curTimeslotInGlobal, analogicGainOnElementaryChannel);			
			getSetter().set_dynamicParam_dg_gain_value(curTimeslotInGlobal, multiSpeedOfSound?.0:firstNumericGainOnSum);
			getSetter().set_dynamicParam_dg_gain_ajust_value(curTimeslotInGlobal, multiSpeedOfSound?.0:secondNumericGainOnSum);			
			getSetter().set_dynamicParam_tfm_data_scale_factor(curTimeslotInGlobal, tfmDigitalGains	.getScaleAdjustGain());
		}
	}

	/**
	 * Uses the gains stored on the salvo itself; used by full configuration.
	 */
	private void initializeGain(ISalvoBase salvo,
			int salvoTimeslotBegin, int salvoTimeslotEnd) {
		
		initializeGain(salvo, salvo.getAnalogicGainOnElementaryChannel(), salvo.getFirstNumericGainOnSum(), salvo.getSecondNumericGainOnSum(), 
				salvoTimeslotBegin, salvoTimeslotEnd);
	}

	@Override
	public void configurePartial(List<IPartialSettingsGeneratorData> settings)
	{
		// The parent handles the list first, then entries are applied in order, so a later entry
		// overrides an earlier one on the same fields.
		super.configurePartial(settings);
		for (IPartialSettingsGeneratorData setting : settings)
			configurePartialInternal(setting);
	}
	
	@Override
	public void configurePartial(IPartialSettingsGeneratorData partialSettings)
	{
		super.configurePartial(partialSettings);
		configurePartialInternal(partialSettings);
	}
	private void configurePartialInternal(IPartialSettingsGeneratorData partialSettings)
	{
		// The order of checks matters, because an object implementing several partial interfaces
		// is handled only by the first match; UT is tested before gain, PRF and transducer
		// emission.
		if (partialSettings instanceof IPartialSettingsAcquisitionTrigger)
			configurePartial((IPartialSettingsAcquisitionTrigger) partialSettings);
		else if (partialSettings instanceof IPartialSettingsUT)
			configurePartial((IPartialSettingsUT) partialSettings);
		else if (partialSettings instanceof IPartialSettingsGain)
			configurePartial((IPartialSettingsGain) partialSettings);
		else if (partialSettings instanceof IPartialSettingsGates)
			configurePartial((IPartialSettingsGates) partialSettings);
		else if (partialSettings instanceof IPartialSettingsPRF)
			configurePartial((IPartialSettingsPRF) partialSettings);
		else if (partialSettings instanceof IPartialSettingsDataStreamEnabled) {
			configurePartial((IPartialSettingsDataStreamEnabled) partialSettings);
			// Block info is rebuilt from the current settings after the FMC windows change.
			initializeBlockInfo(getCurrentSettings());
		}			
		else if (partialSettings instanceof IPartialSettingsTransducerEmission)
			configurePartial((IPartialSettingsTransducerEmission) partialSettings, settingsAjuster);
		else
			throw new HALSettingsGeneratorDataInvalidException("Unknown partial settings type");
	}

	private void configurePartial(IPartialSettingsUT partialSettings)
	{
		// Requires the UT object to also implement the transducer-emission and PRF interfaces, or
		// these casts throw.
		configurePartial((IPartialSettingsTransducerEmission) partialSettings, settingsAjuster);
		configurePartial((IPartialSettingsPRF) partialSettings);
	}

	private void configurePartial(IPartialSettingsPRF settings)
	{
		// Same range computation as the gain update, then one PRF value for every timeslot of the
		// salvo.
		ISalvoBase salvo = getCurrentSettings().getSalvoes().get(settings.getSalvoIdx());
		
		int salvoTimeslotBegin = 0;
		for (int i = 0; i < settings.getSalvoIdx(); ++i)
			salvoTimeslotBegin += getCurrentSettings().getSalvoes().get(i).getTimeslotCount();
		
		int salvoTimeslotEnd = salvoTimeslotBegin + salvo.getTimeslotCount() - 1;
		for (int curTimeslotInGlobal = salvoTimeslotBegin; curTimeslotInGlobal <= salvoTimeslotEnd; curTimeslotInGlobal++)
			getSetter().set_dynamicParam_sq_prf_value(curTimeslotInGlobal, settings.getPRF());
	}
	
	private void configurePartial(IPartialSettingsDataStreamEnabled settings)
	{
		// The salvo index is checked explicitly before any lookup.
		if (settings.getSalvoIdx() < 0 || settings.getSalvoIdx() >= getCurrentSettings().getSalvoes().size())
			throw new HALSettingsGeneratorDataInvalidException("Invalid salvo index !");

		ISalvoTFM salvo = (ISalvoTFM) getCurrentSettings().getSalvoes().get(settings.getSalvoIdx());
		int salvoTimeslotBegin = 0;
		for (int i = 0; i < settings.getSalvoIdx(); ++i)
			salvoTimeslotBegin += getCurrentSettings().getSalvoes().get(i).getTimeslotCount();

		int salvoTimeslotEnd = salvoTimeslotBegin + salvo.getTimeslotCount() - 1;
		// The FMC flag is read from the current settings, not from the partial object.
		enableFMC(salvo,
				salvo.isFMCEnabled(),
				salvoTimeslotBegin, salvoTimeslotEnd);
	}
	
	
	private void configurePartial(IPartialSettingsAcquisitionTrigger settings)
	{
		GekkoGenericFwStandardSettingsGenerator.initializeTrigger(this.getSetter(), settings.getTrigger());
		GekkoGenericFwStandardSettingsGenerator.initializeCoder(this.getSetter(), settings.getCoder());
		// The coder simulation comes from the current settings rather than from the partial
		// trigger.
		if (getCurrentSettings().getCoderSimu()!=null)
			GekkoGenericFwStandardSettingsGenerator.initializeCoderSimu(getSetter(), getCurrentSettings().getCoderSimu());
	}
	
	private void configurePartial(IPartialSettingsTransducerEmission partialSettings, ISettingsAjuster ajuster)
	{
		// Voltage is applied before width, and both are recomputed for all salvoes from the
		// current settings.
		initializePulseVoltage(getSetter(), getCurrentSettings(), ajuster);
		initializePulseWidth(getSetter(), getCurrentSettings());
	}

	abstract public <T extends IChunkDigitizationPASetter> void initializePulseVoltage(T setter,
			IFullSettingsDataGeneric settings, ISettingsAjuster settingsAjuster);
	
	abstract public <T extends IChunkDigitizationPASetter> void initializePulseWidth(T setter, IFullSettingsDataGeneric settings);

	private void configurePartial(IPartialSettingsGates settings/*SalvoIdx not modified*/)
	{
		// Gate updates are always rejected.
		throw new HALSettingsGeneratorDataInvalidException("IPartialSettingsGates not supported !");
	}
	
	/**
	 * Base pipe delay plus A divided by the central frequency derived from the pulse width, plus B
	 * times the largest emission delay. Only timeslots implementing ITimeslot contribute a delay;
	 * any other timeslot uses 0. For example, base 1e-6, A 0.5 and a frequency of 5e6 give 1.1e-6
	 * when the delay term is 0.
	 */
	private static double getPAPipeDelay(double timeWidth, IGekkoFwTFMProperties properties, ITimeslotBase timeslot)
	{
		double paPipeLine = properties.getPAPipeDelay();
		double delayEmissionMax = 0.e-6; 
		if (timeslot instanceof ITimeslot)
			delayEmissionMax = SettingsGeneratorDataTools.getDelayEmissionMax((ITimeslot) timeslot);
		double centralFrequency = SettingsGeneratorDataTools.computeCentralFrequency(timeWidth);
		return paPipeLine +
				(properties.getPAOffsetEmission_A() / centralFrequency +
				properties.getPAOffsetEmission_B() * delayEmissionMax);
	}
	

	@Override
	public void exportSettings(File outputDirectory)
	{
		// For each salvo, with a 1-based file suffix, existing files are deleted and recreated
		// before writing. Any failure is wrapped in HALExportSettingsException and stops the
		// remaining salvoes.
		super.exportSettings(outputDirectory);
		
		for (int salvoIdx = 0; salvoIdx < getCurrentSettings().getSalvoes().size(); ++salvoIdx)
		{
			try
			{		
				File tofToExportCivaCsv = new File(outputDirectory, "HAL_TfmTofCiva_#" + (salvoIdx + 1) + ".csv");				
				File tofToExportFwCsv = new File(outputDirectory, "HAL_TfmTofFw_#" + (salvoIdx + 1) + ".csv");
				File tofToExportBin = new File(outputDirectory, "HAL_TfmTof_#" + (salvoIdx + 1) + ".bin");
				tofToExportCivaCsv.delete();
				tofToExportCivaCsv.createNewFile();
				tofToExportFwCsv.delete();
				tofToExportFwCsv.createNewFile();
				exportTFMTofToCSV(tofToExportCivaCsv, tofToExportFwCsv, salvoIdx);
				tofToExportBin.delete();
				tofToExportBin.createNewFile();
				exportTFMTofToBin(tofToExportBin, salvoIdx);

			}
			catch (Throwable t)
			{
				throw new HALExportSettingsException("Error during Tof export", t);
			}
		}
	}
	/**
	 * Writes the source TOF and this salvo's firmware block as CSV. Moving tfmTOF's position has
	 * the side effect of changing the shared buffer's position.
	 */
	private void exportTFMTofToCSV(File civaTofFile, File fwTofFile, int salvoIdx){
	
		ISalvoTFM salvo=(ISalvoTFM)getCurrentSettings().getSalvoes().get(salvoIdx);		
		getFwTFMTools().exportCivaTofToCSV(civaTofFile, salvo.getTof(), salvo); 
		
		int tofSize = getProperties().getTFMTofFwCountMax()*2 * getPlatormProperties().getCountOfPAChannelMax() * (Short.SIZE/Byte.SIZE);
		
		tfmTOF.position(salvoIdx*tofSize);
		ByteBuffer tfmTOFFW= tfmTOF.slice();
		// A slice starts in big-endian order, so native order is set explicitly before reading the
		// shorts.
		tfmTOFFW.order(ByteOrder.nativeOrder());
		tfmTOFFW.limit(tofSize);
		
		getFwTFMTools().exportFwTofToCSV(fwTofFile, tfmTOFFW, getPlatormProperties().getCountOfPAChannelMax(), getProperties().getTFMTofFwCountMax(), salvo);
	}
	/**
	 * Writes the salvo's raw firmware TOF block, found at salvoIdx times the block size, to a
	 * binary file.
	 */
	private void exportTFMTofToBin(File tofFile, int salvoIdx){
		int tofSize = getProperties().getTFMTofFwCountMax()*2 * getPlatormProperties().getCountOfPAChannelMax() * (Short.SIZE/Byte.SIZE);		
		tfmTOF.position(salvoIdx*tofSize);
		ByteBuffer tfmTOFFW= tfmTOF.slice();
		tfmTOFFW.limit(tofSize);
		if(tfmTOFFW!=null)
			ByteBufferTools.writeToFile(tofFile.getAbsolutePath(), tfmTOFFW, false);		
	}
	
	/**
	 * Writes the static FMC flag once per call and then configures window 0 for each timeslot in
	 * the range. The local timeslot index is the global index minus the range start. The VM
	 * aperture is the reception channel count minus one in both branches, so 64 channels give 63.
	 */
	private void enableFMC(ISalvoTFM salvo, boolean enableFMC, int salvoTimeslotBegin, int salvoTimeslotEnd)
	{
		getSetter().set_staticParam_sum_vm(enableFMC);

		for (int curTimeslotInGlobal = salvoTimeslotBegin; curTimeslotInGlobal <= salvoTimeslotEnd; curTimeslotInGlobal++) {
			ITimeslotTFM timeslot = salvo.getTimeslot(curTimeslotInGlobal - salvoTimeslotBegin);
			
			if(enableFMC){
				// FMC enabled: one gate stream on window 0, decimation 1, starting at depth 0,
				// with a width covering the full sampling depth.
				getSetter().set_dynamicParam_vm_aperture(curTimeslotInGlobal, timeslot.getReceptionActiveChannels().size() - 1);
				getSetter().set_dynamicParam_gate_number_stream(curTimeslotInGlobal, 1);
				getSetter().set_dynamicParam_fb_lossless_gate_select(curTimeslotInGlobal, 1);
				
				int fmcWindowId = 0;
				int streamId = 0;
				getSetter().set_dynamicParam_w_id(curTimeslotInGlobal, fmcWindowId, streamId);				
				getSetter().set_dynamicParam_w_mode(curTimeslotInGlobal, fmcWindowId, true, false);
				getSetter().set_dynamicParam_w_dec_factor(curTimeslotInGlobal, fmcWindowId, 1);
				getSetter().set_dynamicParam_w_start_depth(curTimeslotInGlobal, fmcWindowId, 0);
				int gateSampleCount = tools.computeGateSampleCount(salvo.getTransducerReception().getSamplingFrequency(),
						salvo.getSamplingDepth(), 1);
				getSetter().set_dynamicParam_w_width(curTimeslotInGlobal, fmcWindowId, gateSampleCount);
				getSetter().set_dynamicParam_w_result_width(curTimeslotInGlobal, fmcWindowId, gateSampleCount);
				
			}else{
				// FMC disabled: no gate stream, and window 0 is cleared to zero widths and
				// decimation 0.
				getSetter().set_dynamicParam_vm_aperture(curTimeslotInGlobal, timeslot.getReceptionActiveChannels().size() - 1);
				
				getSetter().set_dynamicParam_gate_number_stream(curTimeslotInGlobal, 0);
				getSetter().set_dynamicParam_fb_lossless_gate_select(curTimeslotInGlobal, 0);
				
				int fmcWindowId = 0;				
				getSetter().set_dynamicParam_w_id(curTimeslotInGlobal, fmcWindowId, 0);				
				getSetter().set_dynamicParam_w_mode(curTimeslotInGlobal, fmcWindowId, false, false);
				getSetter().set_dynamicParam_w_dec_factor(curTimeslotInGlobal, fmcWindowId, 0);
				getSetter().set_dynamicParam_w_start_depth(curTimeslotInGlobal, fmcWindowId, 0);
				getSetter().set_dynamicParam_w_width(curTimeslotInGlobal, fmcWindowId, 0);
				getSetter().set_dynamicParam_w_result_width(curTimeslotInGlobal, fmcWindowId, 0);
				
			}
		}
	}
}
