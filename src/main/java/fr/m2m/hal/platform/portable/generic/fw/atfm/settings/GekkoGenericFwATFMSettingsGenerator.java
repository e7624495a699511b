/*
 * Builds the firmware settings buffer for an ATFM acquisition and estimates its timing.
 * `configure` casts the full settings to ATFM data and keeps them in an aggregator. It then resets
 * the writer with one time slot per active emission channel and lets `SettingsComputerATFM` fill
 * the computed values. After that it writes header, trigger, coder, gain and per-slot values
 * through the shared writer. `configurePartial` requires an earlier `configure`, merges the change
 * into the aggregator and rewrites only the affected values. `exportSettings` and `updateSettings`
 * send the writer's buffer to files or to the data provider, while `getAcquisitionInformation`
 * derives frame size and duration estimates; subclasses supply the pulse voltage.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.AcquisitionInformation;
import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.exceptions.HALExportSettingsException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.exceptions.HALTooManyData;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.GroupFileReader;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IGroupGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.MappingGroup;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.SettingsGroup;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.implementations.agregator.FullSettingsDataATFMAgregator;
import fr.m2m.hal.settings.data.interfaces.agregator.IFullSettingsDataATFMAgregator;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The type parameter lets subclasses use their own buffer writer; every value set by this class
 * goes through that single writer instance.
 */
public abstract class GekkoGenericFwATFMSettingsGenerator<SettingsBufferWriter extends GekkoGenericFwATFMSettingsBufferWriter> implements ISettingsGeneratorPortable {

	/**
	 * Padding block size handed to `BufferMapperSupport` together with the extra-settings offset
	 * and size below.
	 */
	public static final int SETTINGS_BUFFER_PADDING_BLOCK_SIZE = 8;
	/**
	 * Header bytes at the start of a frame; the shot block address is this value plus the FMC
	 * block size, which is 0 here, so 76.
	 */
	public static final int FRAME_HEADER_SIZE = 76;
	/**
	 * Evaluated once when the class is initialized, from the profiler block size computed by
	 * `SettingsComputerATFM`.
	 */
	public static final int extraSettingsSize = SettingsComputerATFM.getProfilerBlockSize();
	/**
	 * Offset of the extra settings region, 0x20000 = 131072, passed to the buffer mapper.
	 */
	public static final int extraSettingsOffset = 0x20000;

	//fields
	private final IPlatformProperties platformProperties;
	private final IGenericFwATFMProperties fwProperties;
	private final ISettingsAjuster settingsAjuster;
	/**
	 * Null until `configure` runs. `configurePartial` throws while it is null, and
	 * `getCurrentSettings` returns null before then.
	 */
	private IFullSettingsDataATFMAgregator agregator = null;
	private final IPlatformTools tools;
	private final IDataProvider dataProvider;
	/**
	 * Created lazily and reused by `getAcquisitionInformationGenerator`.
	 */
	private IAcquisitionInformationGenerator acquisitionInformationGenerator;

	/**
	 * Holds the settings buffer; `updateSettings` sends this writer's buffer as it stands.
	 */
	private final SettingsBufferWriter settingsBufferWriter;

	public GekkoGenericFwATFMSettingsGenerator(IPlatformProperties platformProperties, IGenericFwATFMProperties fwProperties, ISettingsAjuster settingsAjuster, IPlatformTools tools, IDataProvider dataProvider, SettingsBufferWriter settingsBufferWriter) {
		this.platformProperties = platformProperties;
		this.fwProperties = fwProperties;
		this.settingsAjuster = settingsAjuster;
		this.tools = tools;
		this.dataProvider = dataProvider;
		this.settingsBufferWriter = settingsBufferWriter;
	}

	//buffer creation
	public static IGroupGenerator createGroupGenerator(final File settingsGroupCsv, final File settingsCsv) {
		// Each call builds a new reader from the stored files, so file contents are read when the
		// groups are requested, not when the generator is created.
		return new IGroupGenerator() {

			@Override
			public SettingsGroup[] getSettingsGroups() {
				return new GroupFileReader(settingsGroupCsv.getAbsolutePath()).getGroups();
			}

			@Override
			public List<MappingGroup> getMappingGroups() {
				return GekkoGenericFwStandardSettingsGenerator.createMappingGroupList(settingsCsv.getAbsolutePath());
			}
		};
	}

	public static BufferMapperSupport createBufferMapperSupport(final File settingsGroupCsv, final File settingsCsv) {
		// Combines the CSV-based group generator with the fixed padding, offset and extra block
		// size declared above.
		return new BufferMapperSupport(
			createGroupGenerator(settingsGroupCsv, settingsCsv),
			SETTINGS_BUFFER_PADDING_BLOCK_SIZE,
			extraSettingsOffset,
			extraSettingsSize
		);
	}

	public SettingsBufferWriter getSetter() {
		return settingsBufferWriter;
	}

	@Override
	public IFullSettingsDataATFM getCurrentSettings() {
		return agregator;
	}

	public static IAcquisitionInformationEx getAcquisitionInformation(IPlatformProperties platformProperties, IHALFirmwareProperties m, IPlatformTools tools, IFullSettingsData settings) {
		// Margin applied to both duration estimates, so an estimate of 100 becomes 102.
		double marge = 1.02;
		// Casting throws `ClassCastException` when the settings are not ATFM data.
		IFullSettingsDataATFM s = (IFullSettingsDataATFM) settings;

		int frameSizeInBytes = SettingsComputerATFM.getFrameSize(s);
		// One frame is used as both the block and the buffer size.
		int blockSizeInBytes = frameSizeInBytes;
		int bufferSizeInBytes = frameSizeInBytes;
		int capaciteSamplesByTimeSlot = 1;
		int numberOfMeasurementsMaxInQueueByTimeSlot[] = {64};
		// Derived from sampling delay plus depth; for example delay 10 and depth 40 give 1000000 /
		// 50 = 20000. A sum of 0 gives Infinity in double arithmetic.
		double[] millisecondAllowedForMeasurementAtFullSpeed = new double[]{1000000.0 / (s.getSamplingDelay() + s.getSamplingDepth())};
		double minimumPRF = platformProperties.getPrfMin();
		double[] millisecondProcessedForMeasurementAtFullSpeed = new double[]{(computeProcessTriggerDuration(tools, s)) * marge};
		double[] millisecondProcessedForMeasurementAtMinPRFSpeed = new double[]{(computeProcessTriggerDurationPRF(tools, s)) * marge};
		// A single time slot with no range gates.
		IGate[][] rangeGates = new IGate[][]{
			new IGate[]{

			}
		};
		double sampleFrequencyInMhz[] = {
			s.getTransducerReception().getSamplingFrequency()
		};
		double storageMaxInMBpMs = platformProperties.getStorageSpeedMax();
		ITrigger trigger = s.getTrigger();

		return createAcquisitonInformation(
			blockSizeInBytes,
			bufferSizeInBytes,
			capaciteSamplesByTimeSlot,
			numberOfMeasurementsMaxInQueueByTimeSlot,
			millisecondAllowedForMeasurementAtFullSpeed,
			millisecondProcessedForMeasurementAtFullSpeed,
			millisecondProcessedForMeasurementAtMinPRFSpeed,
			sampleFrequencyInMhz,
			rangeGates,
			storageMaxInMBpMs,
			trigger,
			minimumPRF);
	}

	@Override
	public IAcquisitionInformationEx getAcquisitionInformation(IFullSettingsData settings) {
		return getAcquisitionInformation(platformProperties, fwProperties, tools, settings);
	}

	@Override
	public IAcquisitionInformationEx getAcquisitionInformation() {
		// Reads the aggregator, so it needs a prior `configure`.
		return getAcquisitionInformation(agregator);
	}

	/**
	 * Forwards every argument unchanged, in the same order, to the `AcquisitionInformation`
	 * constructor.
	 */
	private static AcquisitionInformation createAcquisitonInformation(
		int blockSizeInBytes,
		int bufferSizeInBytes,
		int capaciteSamplesByTimeSlot,
		int[] numberOfMeasurementsMaxInQueueByTimeSlot,
		double[] millisecondAllowedForMeasurementAtFullSpeed,
		double[] millisecondProcessedForMeasurementAtFullSpeed,
		double[] millisecondProcessedForMeasurementAtMinPRFSpeed,
		double[] sampleFrequencyInMhz,
		IGate[][] rangeGates,
		double storageMaxInMBpMs,
		ITrigger trigger,
		double minimumPRF) {
		return new AcquisitionInformation(blockSizeInBytes,
			bufferSizeInBytes,
			capaciteSamplesByTimeSlot,
			numberOfMeasurementsMaxInQueueByTimeSlot,
			millisecondAllowedForMeasurementAtFullSpeed,
			millisecondProcessedForMeasurementAtFullSpeed,
			millisecondProcessedForMeasurementAtMinPRFSpeed,
			sampleFrequencyInMhz,
			rangeGates,
			storageMaxInMBpMs,
			trigger,
			minimumPRF);
	}

	///////////////////////////////// Time trigger computing //////////////////////////
	private static double computeProcessTriggerDuration(IPlatformTools tools, IFullSettingsDataATFM s) {
		//frequence d'echantillonage
		double freqInMhz = s.getTransducerReception().getSamplingFrequency() / 2.0;
		//On recupere le nombre de channels actif en reception
		int nb_ch = s.getTransducerReception().getActiveChannels().size();
		//numero de z max
		int numeroZmax = (int)(s.getSamplingDelay() * freqInMhz);
		// `freqInMhz` is half the sampling frequency, and the int casts truncate toward zero. With
		// sampling 100, delay 10 and depth 20 this gives freq 50, `numeroZmax` 500 and `timeToAcq`
		// 1000.
		int timeToAcq = (int)(s.getSamplingDepth() * freqInMhz);
		//on ajoute la largeur du signal et taille integrale
		int sizeOfSignal = nb_ch * timeToAcq;

		double pourcentWaterFiltre = 100.0;
		double pourcentMateriauFiltre = 100.0;

		// Grows with the square of the receive channel count. With 16 channels and `timeToAcq`
		// 1000 it is 1e6*256*1000*2/(1048576*1600) ≈ 305.18.
		double totalMemoireValue = 1000000.0 * nb_ch * nb_ch * timeToAcq * 2.0 / (1024.0 * 1024.0 * 1600.0);

		// An int divided by a double, so the result keeps its fraction; for example 16*1000/50 =
		// 320.
		double lowerPRFValue = sizeOfSignal/freqInMhz;
		// Continuing the example: 305.18 + 320 + 500*16 = 8625.18.
		double millisecodeOfAcquisition1 = ( totalMemoireValue  + lowerPRFValue + (double) numeroZmax * (double) nb_ch);

		// Gives the water and material region lengths; each size below is an x length times a z
		// length.
		SettingsComputerATFM.SettingsATFMInformation computeSettings = SettingsComputerATFM.preComputeSettings(s);
		int tailleWaterIntegral = computeSettings.water_length_int_x * computeSettings.water_length_int_z;
		int tailleMateriauIntegral = computeSettings.material_length_int_x * computeSettings.material_length_int_z;
		int tailleWaterRaw = computeSettings.water_length_raw_x * computeSettings.water_length_raw_z;
		int tailleMateriauRaw = computeSettings.material_length_raw_x * computeSettings.material_length_raw_z;

		// With `timeToAcq` 1000 and freq 50 this gives 8*1000/50 = 160.
		double timeToProcessCue = 8.0 * timeToAcq / freqInMhz;

		// An int divided by a double gives a fractional duration.
		double waterIntegralDuration = tailleWaterIntegral / pourcentWaterFiltre;

		double waterProcessoingDurationBasedOnChannels = 0;
		// Sums one term per receive channel, with cost rising with the channel index. Each term is
		// max(cue, 2*raw_x*ch/100) plus the larger of the integral duration and the per-channel
		// raw duration minus that first max. Example: raw 100x50, integral 30, cue 160 gives
		// 160+max(30,50-160)=190 for ch 1 and 160+max(30,800-160)=800 for ch 16. With no active
		// channels the loop adds nothing.
		for ( int ch = 1; ch <= nb_ch; ch++){
			double waterRawWithXYFactorOnChannel = (tailleWaterRaw / pourcentWaterFiltre) * ch;
			double xyQueueDuration = 2.0*computeSettings.water_length_raw_x * ch / pourcentWaterFiltre;
			double signalPetitIntegralLimitDuration = Math.max(timeToProcessCue,xyQueueDuration);
			double waterProcessoingDurationOnX = signalPetitIntegralLimitDuration + Math.max( waterIntegralDuration, waterRawWithXYFactorOnChannel - signalPetitIntegralLimitDuration);
			waterProcessoingDurationBasedOnChannels += waterProcessoingDurationOnX;
		}

		double materialIntegralDuration = tailleMateriauIntegral / pourcentMateriauFiltre;

		double materialProcessoingDurationBasedOnChannels = 0;
		// Same per-channel accumulation as the water loop, using the material region sizes.
		for ( int ch = 1; ch <= nb_ch; ch++){
			double materialRawWithXYFactorOnChannel =  (tailleMateriauRaw / pourcentMateriauFiltre) * ch;
			double xyQueueDuration = 2.0*computeSettings.material_length_raw_x * ch / pourcentMateriauFiltre;
			double signalPetitIntegralLimitDuration = Math.max(timeToProcessCue,xyQueueDuration);
			double materialProcessoingDurationOnX = signalPetitIntegralLimitDuration + Math.max( materialIntegralDuration , materialRawWithXYFactorOnChannel - signalPetitIntegralLimitDuration);
			materialProcessoingDurationBasedOnChannels += materialProcessoingDurationOnX;
		}

		// The water integral duration and twice the water raw x length over 100 are added once
		// more; no material counterpart is added here.
		double millisecodeOfAcquisition = millisecodeOfAcquisition1
			+ waterProcessoingDurationBasedOnChannels
			+ materialProcessoingDurationBasedOnChannels
			+ tailleWaterIntegral / pourcentWaterFiltre
			+ computeSettings.water_length_raw_x * 2.0 / pourcentWaterFiltre;

		// The caller multiplies this value by the 1.02 margin.
		return millisecodeOfAcquisition;
	}

	private static double computeProcessTriggerDurationPRF(IPlatformTools tools, IFullSettingsDataATFM s) {
		//frequence d'echantillonage
		double freqInMhz = s.getTransducerReception().getSamplingFrequency() / 2.0;
		//On recupere le nombre de channels actif en reception
		int nb_ch = s.getTransducerReception().getActiveChannels().size();
		//numero de z max
		int numeroZmax = (int)(1.0/s.getPRF() * freqInMhz);
		// The window covers a whole PRF period, 1/PRF times freq, instead of delay and depth. For
		// example PRF 0.001 and freq 50 give 50000 samples.
		int timeToAcq = numeroZmax;
		// With `numeroZmin` at 0, the delay term in `millisecodeOfAcquisition1` drops to zero,
		// unlike the full-speed estimate.
		int numeroZmin = 0;
		//on ajoute la largeur du signal et taille integrale
		int sizeOfSignal = nb_ch * timeToAcq;

		double pourcentWaterFiltre = 100.0;
		double pourcentMateriauFiltre = 100.0;

		double totalMemoireValue = 1000000.0 * nb_ch * nb_ch * timeToAcq * 2.0 / (1024.0 * 1024.0 * 1600.0);

		double lowerPRFValue = sizeOfSignal/freqInMhz;
		double millisecodeOfAcquisition1 = ( totalMemoireValue  + lowerPRFValue + (double) numeroZmin * (double) nb_ch);

		// The rest repeats the full-speed computation using the PRF-based `timeToAcq`.
		SettingsComputerATFM.SettingsATFMInformation computeSettings = SettingsComputerATFM.preComputeSettings(s);
		int tailleWaterIntegral = computeSettings.water_length_int_x * computeSettings.water_length_int_z;
		int tailleMateriauIntegral = computeSettings.material_length_int_x * computeSettings.material_length_int_z;
		int tailleWaterRaw = computeSettings.water_length_raw_x * computeSettings.water_length_raw_z;
		int tailleMateriauRaw = computeSettings.material_length_raw_x * computeSettings.material_length_raw_z;

		double timeToProcessCue = 8.0 * timeToAcq / freqInMhz;

		double waterIntegralDuration = tailleWaterIntegral / pourcentWaterFiltre;

		double waterProcessoingDurationBasedOnChannels = 0;
		for ( int ch = 1; ch <= nb_ch; ch++){
			double waterRawWithXYFactorOnChannel = (tailleWaterRaw / pourcentWaterFiltre) * ch;
			double xyQueueDuration = 2.0*computeSettings.water_length_raw_x * ch / pourcentWaterFiltre;
			double signalPetitIntegralLimitDuration = Math.max(timeToProcessCue,xyQueueDuration);
			double waterProcessoingDurationOnX = signalPetitIntegralLimitDuration + Math.max( waterIntegralDuration, waterRawWithXYFactorOnChannel - signalPetitIntegralLimitDuration);
			waterProcessoingDurationBasedOnChannels += waterProcessoingDurationOnX;
		}

		double materialIntegralDuration = tailleMateriauIntegral / pourcentMateriauFiltre;

		double materialProcessoingDurationBasedOnChannels = 0;
		for ( int ch = 1; ch <= nb_ch; ch++){
			double materialRawWithXYFactorOnChannel =  (tailleMateriauRaw / pourcentMateriauFiltre) * ch;
			double xyQueueDuration = 2.0*computeSettings.material_length_raw_x * ch / pourcentMateriauFiltre;
			double signalPetitIntegralLimitDuration = Math.max(timeToProcessCue,xyQueueDuration);
			double materialProcessoingDurationOnX = signalPetitIntegralLimitDuration + Math.max( materialIntegralDuration , materialRawWithXYFactorOnChannel - signalPetitIntegralLimitDuration);
			materialProcessoingDurationBasedOnChannels += materialProcessoingDurationOnX;
		}

		double millisecodeOfAcquisition = millisecodeOfAcquisition1
			+ waterProcessoingDurationBasedOnChannels
			+ materialProcessoingDurationBasedOnChannels
			+ tailleWaterIntegral / pourcentWaterFiltre
			+ computeSettings.water_length_raw_x * 2.0 / pourcentWaterFiltre;

		return millisecodeOfAcquisition;
	}

	private IGenericFwATFMProperties getProperties() {
		return fwProperties;
	}

	/**
	 * Frame layout written into the static header values: shot block at offset 76, then a footer
	 * padded so that address + 6 reaches a multiple of 8. Throws `HALTooManyData` unless the frame
	 * size lies in 1..`getFrameSizeMax()`.
	 */
	private void setHeader(IFullSettingsData s) {
		int bshotSize = getAcquisitionInformationGenerator().getShotBlockSize(s);
		int fmcBlockSize = getAcquisitionInformationGenerator().getFMCBlockSize(s);
		// With a shot block of 1000: footer address 1076, footer size 12, frame size 1088.
		int lfH = getAcquisitionInformationGenerator().getFwFrameSize(s);

		if (lfH <= 0 || lfH > getProperties().getFrameSizeMax()) {
			throw new HALTooManyData(lfH, getProperties().getFrameSizeMax());
		}

		int fAddrLossless = getAcquisitionInformationGenerator().getFrameFooterAddress(s);
		int fSizeLossless = getAcquisitionInformationGenerator().getFrameFooterSize(fAddrLossless, true);

		// The lossless block select is on only when there is a non-empty shot block.
		getSetter().set_staticParam_fb_lossless_block_select(bshotSize != 0);
		getSetter().set_staticParam_size_frame_lossless(lfH);
		getSetter().set_staticParam_addr_shot_lossless(FRAME_HEADER_SIZE + fmcBlockSize);
		getSetter().set_staticParam_size_shot_lossless(bshotSize);
		getSetter().set_staticParam_addr_footer_lossless(fAddrLossless);
		getSetter().set_staticParam_size_footer_lossless(fSizeLossless);
	}

	private IAcquisitionInformationGenerator getAcquisitionInformationGenerator() {
		// Built once. It keeps no state, so later calls return the same instance.
		if (acquisitionInformationGenerator == null) {
			acquisitionInformationGenerator = new IAcquisitionInformationGenerator() {

				@Override
				public int getShotBlockSize(IFullSettingsData settings) {
					// Each call runs `preComputeSettings` again. `setHeader` therefore triggers it
					// three times, through the shot size, the footer address and the frame size.
					return SettingsComputerATFM.preComputeSettings((IFullSettingsDataATFM) settings).shotBlockSize;
				}

				@Override
				public int getFrameFooterAddress(IFullSettingsData settings) {
					// Header, then shot block, then FMC block; with header 76 and FMC 0 this is 76
					// plus the shot size.
					return getFrameHeaderSize() + getShotBlockSize(settings) + getFMCBlockSize(settings);
				}

				@Override
				public int getFrameFooterSize(int footerAddress, boolean alignement) {
					// The result is the padding that makes address + 6 a multiple of 8, plus 6
					// more. Address 1076 gives 1082 % 8 = 2, so padding is 6 and the size is 12.
					// Without alignment the size is always 6.
					int footerSize = 0;
					int frameFooterSize = 6;

					frameFooterSize += footerAddress;

					if (alignement) {
						int mod = 8;

						if (frameFooterSize % mod != 0) {
							footerSize += mod - frameFooterSize % mod;
						}
					}

					footerSize += 6;

					return footerSize;
				}

				@Override
				public int getFrameHeaderSize() {
					return FRAME_HEADER_SIZE;
				}

				@Override
				public IAcquisitionInformationEx getAcquisitionInformation(IFullSettingsData settings) {
					// This generator does not provide acquisition information; use the outer
					// class's methods instead.
					throw new UnsupportedOperationException();
				}

				@Override
				public int getFMCBlockSize(IFullSettingsData settings) {
					// No FMC block is reserved in this layout.
					return 0;
				}

				@Override
				public int getFrameSize(IFullSettingsData settings) {
					// Software block size is 0, so the frame size reported here is also 0.
					return this.getSwBlockSize(settings);
				}

				@Override
				public int getFwFrameSize(IFullSettingsData settings) {
					int footerAddress = getFrameFooterAddress(settings);
					int footerSize = getFrameFooterSize(footerAddress, true);
					return footerAddress + footerSize;
				}

				@Override
				public int getSwFrameSize(IFullSettingsData settings) {
					// Software and firmware frame sizes are the same.
					return this.getFwFrameSize(settings);
				}

				@Override
				public int getSwBlockSize(IFullSettingsData settings) {
					return 0;
				}
			};
		}
		return acquisitionInformationGenerator;
	}

	/**
	 * The aggregator is assigned first because `initializePulseVoltage`, `initializeGain` and
	 * `initializeGainProfil` read it. Defaults are written before `SettingsComputerATFM`, so its
	 * values replace them.
	 */
	@Override
	public void configure(IFullSettingsData s) {
		IFullSettingsDataATFM settings = (IFullSettingsDataATFM) s;

		agregator = new 	FullSettingsDataATFMAgregator(settings);

		// One time slot per active emission channel; for example, 16 emission channels give 16
		// slots.
		int time_slot_number = settings.getTransducerEmission().getActiveChannels().size();
		getSetter().initializeWithDefaultValues(time_slot_number);
		SettingsComputerATFM computer = new SettingsComputerATFM(getSetter());
		computer.computeSettings(settings);
		getSetter().set_staticParam_settings_version(fwProperties.getFrameVersion());
		this.setHeader(settings);

		GekkoGenericFwStandardSettingsGenerator.initializeTrigger(getSetter(), settings.getTrigger());
		GekkoGenericFwStandardSettingsGenerator.initializeCoder(getSetter(), settings.getCoder());
		// The simulated coder is only set up when the settings carry one.
		if(settings.getCoderSimu()!=null)
			GekkoGenericFwStandardSettingsGenerator.initializeCoderSimu(getSetter(), settings.getCoderSimu());
		settingsAjuster.configureLinearizationPASettings(getSetter());

		this.initializePulseVoltage(getSetter(), settings);

		// The writer fills both setter roles, and the calibration is wrapped in a one-element
		// list.
		GekkoGenericFwStandardSettingsGenerator.initializeTransducerCalibration(getSetter(), getSetter(), Collections.singletonList(settings.getTransducerCalibration()));

		getSetter().set_staticParam_sq_time_slot_number(time_slot_number);
		this.initializeGain(settings.getAnalogicGainOnElementaryChannel(), settings.getFirstNumericGainOnSum(), settings.getSecondNumericGainOnSum());
		// Profile gain uses the numeric gain on the profile sum, with the second gain fixed at 0.
		this.initializeGainProfil(settings.getNumericGainOnSumOfProfil(), 0);
		getSetter().set_staticParam_gl_sampling_pa(settings.getTransducerReception().getSamplingFrequency());
		int maxThreshold = 0;
		// A single burst is configured: index 1 with value 0, and one active burst.
		getSetter().set_staticParam_indice_time_slot_max_rafale(1, maxThreshold);
		getSetter().set_staticParam_rafales_actives_qty(1);

		// Advanced once per slot, so slot i fires the i-th emission channel in iteration order.
		// The slot count is that set's size, so `next` never runs past the end.
		Iterator<Integer> iterator = settings.getTransducerEmission().getActiveChannels().iterator();
		for (int time_slot = 0; time_slot < time_slot_number; time_slot++){


			getSetter().set_dynamicParam_fb_lossless_tfm_select(time_slot, 0x1F);

			getSetter().set_dynamicParam_pg_pulse_width_pa(time_slot, settings.getTransducerEmission().getPulseWidth());
			// The 100.0 passed here and to the digitization delay at 446 is the same constant.
			getSetter().set_dynamicParam_pa_pipe_delay(time_slot, fwProperties.getPAPipeDelay(), 100.0);

			// Every slot enables the same receive set, translated to hardware channels through
			// `getChannelMapping`.
			for (int ch_number : settings.getTransducerReception().getActiveChannels()) {
				getSetter().set_dynamicParam_ftp_rx_activ_ch(time_slot, settings.getTransducerReception().getChannelMapping(ch_number), true);
				getSetter().set_dynamicParam_sum_active_ch(time_slot, settings.getTransducerReception().getChannelMapping(ch_number), true);
			}

			int tx_ch = settings.getTransducerEmission().getChannelMapping(iterator.next());
			getSetter().set_dynamicParam_pg_activ_ch(time_slot, tx_ch, true);
			// Aperture equals the number of active receive channels.
			getSetter().set_dynamicParam_sum_aperture(time_slot, settings.getTransducerReception().getActiveChannels().size());
			getSetter().set_dynamicParam_sq_digit_delay(time_slot, settings.getSamplingDelay(), 100.0);


			// Depth comes from the computer's signal sample count, so `computeSettings` must have
			// run before this loop.
			getSetter().set_dynamicParam_sq_digit_depth(time_slot, computer.getSignal_samples());
			getSetter().set_dynamicParam_sq_prf_value(time_slot, settings.getPRF());
		}
	}

	/**
	 * Entries are applied in list order, so a later entry overrides an earlier one. An exception
	 * stops the loop and leaves earlier entries applied.
	 */
	@Override
	public void configurePartial(List<IPartialSettingsGeneratorData> settings) {
		for (IPartialSettingsGeneratorData s : settings) {
			configurePartial(s);
		}
	}

	@Override
	public void configurePartial(IPartialSettingsGeneratorData s) {
		// Partial updates merge into the aggregator and reuse the writer state left by
		// `configure`.
		if (agregator == null) {
			throw new HALSettingsGeneratorDataInvalidException("Configure with an IFullSettingsGeneratorData instance before use partial configuration.");
		}

		// The first matching type wins, so an object implementing several partial interfaces is
		// handled only as the earliest one checked.
		if (s instanceof IPartialSettingsUT) {
			configurePartial((IPartialSettingsUT)s);
		} else if (s instanceof IPartialSettingsPRF) {
			configurePartial((IPartialSettingsPRF)s);
		} else if (s instanceof IPartialSettingsAcquisitionTrigger) {
			configurePartial((IPartialSettingsAcquisitionTrigger)s);
		} else if (s instanceof IPartialSettingsGain) {
			configurePartial((IPartialSettingsGain)s);
		} else if (s instanceof IPartialSettingsDataStreamEnabled) {
			// Only rejects FMC; when FMC is disabled nothing is written.
			IPartialSettingsDataStreamEnabled dataStreamEnabled = (IPartialSettingsDataStreamEnabled)s;
			if (dataStreamEnabled.isFMCEnabled()) {
				throw new HALUnsupportedOperationException("FMC mode is not supported with ATFM");
			}
		} else {
			throw new HALSettingsGeneratorDataInvalidException("Unknown partial settings type");
		}
	}

	/**
	 * The aggregator is updated first so that the pulse voltage is computed from the merged
	 * settings. The slot count here comes from the partial's emission channels.
	 */
	private void configurePartial(IPartialSettingsUT s) {
		agregator.setPartialSettings(s);

		this.initializePulseVoltage(getSetter(), getCurrentSettings());

		int time_slot_number = s.getTransducerEmission().getActiveChannels().size();
		for (int time_slot = 0; time_slot < time_slot_number; time_slot++){
			getSetter().set_dynamicParam_sq_prf_value(time_slot, s.getPRF());
			getSetter().set_dynamicParam_pg_pulse_width_pa(time_slot, s.getTransducerEmission().getPulseWidth());
		}
	}

	private void configurePartial(IPartialSettingsPRF s) {
		agregator.setPartialSettings(s);

		// The slot count comes from the merged emission channels.
		int time_slot_number = agregator.getTransducerEmission().getActiveChannels().size();
		for (int time_slot = 0; time_slot < time_slot_number; time_slot++){
			getSetter().set_dynamicParam_sq_prf_value(time_slot, s.getPRF());
		}
	}

	private void configurePartial(IPartialSettingsGain s) {
		agregator.setPartialSettings(s);

		initializeGain(s.getAnalogicGainOnElementaryChannel(), s.getFirstNumericGainOnSum(), s.getSecondNumericGainOnSum());
	}

	private void configurePartial(IPartialSettingsAcquisitionTrigger s) {
		agregator.setPartialSettings(s);

		GekkoGenericFwStandardSettingsGenerator.initializeTrigger(getSetter(), s.getTrigger());
		GekkoGenericFwStandardSettingsGenerator.initializeCoder(getSetter(), s.getCoder());
		// The simulated coder is read from the aggregator, so a value kept from an earlier
		// `configure` is applied again.
		if(agregator.getCoderSimu()!=null)
			GekkoGenericFwStandardSettingsGenerator.initializeCoderSimu(getSetter(), agregator.getCoderSimu());
	}

	/**
	 * Subclass hook that writes pulse voltage values from the given settings into the given
	 * setter.
	 */
	public abstract <T extends IChunkDigitizationPASetter> void initializePulseVoltage(T setter, IFullSettingsDataATFM s);

	/**
	 * Values are indexed by the emission channel numbers as listed, not mapped through
	 * `getChannelMapping`. Requires the aggregator to be set.
	 */
	private void initializeGain(double gainAnalog, double gainSum1, double gainSum2) {
		//setter de gain analog (daca) et gain numerique (dg)
		LogSettings.printLn("ana=" + gainAnalog + " numSum1=" + gainSum1 + " numSum2=" + gainSum2);

		for (int ch : agregator.getTransducerEmission().getActiveChannels()) {
			getSetter().set_dynamicParam_daca_offset(ch, gainAnalog);

			getSetter().set_dynamicParam_dg_gain_m_value(ch, gainSum1);
			getSetter().set_dynamicParam_dg_gain_ajust_m_value(ch, gainSum2);
		}
	}

	/**
	 * Writes the profile gains over the same emission channel numbers as `initializeGain`.
	 */
	private void initializeGainProfil(double gainSum1, double gainSum2) {
		//setter de gain numerique (dg) du profil
		LogSettings.printLn(" numSum1=" + gainSum1 + " numSum2=" + gainSum2);

		for (int ch : agregator.getTransducerEmission().getActiveChannels()) {
			getSetter().set_dynamicParam_dg_gain_w_value(ch, gainSum1);
			getSetter().set_dynamicParam_dg_gain_ajust_w_value(ch, gainSum2);
		}
	}

	/**
	 * Writes five files: the raw buffer plus full, lite, old and old-lite text exports. Each is
	 * deleted and recreated first. `currentFile` tracks the file in progress so any `Throwable` is
	 * wrapped with its path, and files written before the failure remain.
	 */
	@Override
	public void exportSettings(File directory) {
		File fbuffer = new File(directory, "HAL_settings.bin");
		File fsettings = new File(directory, "HAL_settings.txt");
		File fsettingslite = new File(directory, "HAL_settings_lite.txt");
		File fsettingsold = new File(directory, "HAL_settings_old.txt");
		File fsettingsoldlite = new File(directory, "HAL_settings_oldLite.txt");
		File currentFile = null;
		try {
			currentFile = fbuffer;
			currentFile.delete();
			currentFile.createNewFile();
			getSetter().writeBuffer(currentFile);

			currentFile = fsettings;
			currentFile.delete();
			currentFile.createNewFile();
			getSetter().exportSettings(currentFile, false);

			currentFile = fsettingslite;
			currentFile.delete();
			currentFile.createNewFile();
			getSetter().exportSettings(currentFile, true);

			currentFile = fsettingsold;
			currentFile.delete();
			currentFile.createNewFile();
			getSetter().exportSettingsOld(currentFile, false);

			currentFile = fsettingsoldlite;
			currentFile.delete();
			currentFile.createNewFile();
			getSetter().exportSettingsOld(currentFile, true);
		} catch (Throwable e) {
			throw new HALExportSettingsException(currentFile.getAbsolutePath(), e);
		}
	}

	@Override
	public void updateSettings(short settingsId, short settingsRevision) {
		// The id and revision are stamped into the buffer before sending, so the provider receives
		// them. The whole buffer goes from offset 0 to its capacity, with an empty second region.
		getSetter().set_staticParam_settings_id(settingsId, settingsRevision);

		dataProvider.updateSettings(
			getSetter().getBuffer(),
			0,
			getSetter().getBuffer().capacity(),
			null,
			0,
			0
		);
	}

	@Override
	public void updateSettingsMapping() {
		getSetter().updateGroups();
	}

	/**
	 * These lookups delegate to the writer's setting mapping.
	 */
	@Override
	public double getSettingMaxValue(String settingName) {
		return getSetter().getSettingMaxValue(settingName);
	}

	@Override
	public double getSettingMinValue(String settingName) {
		return getSetter().getSettingMinValue(settingName);
	}

	@Override
	public boolean settingExists(String settingName) {
		return getSetter().settingExists(settingName);
	}
}
