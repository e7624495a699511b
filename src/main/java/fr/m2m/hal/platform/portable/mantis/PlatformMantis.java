/*
 * Mantis platform built on PlatformGenericGen1: the constructor hands the name "Mantis", a
 * PlatformMantisProperties and the supported categories STANDARD and TFM to the superclass, then
 * rejects any mux other than MUX_16x64. openSession wraps the data provider's session open with up
 * to 20 retries, each forcing a reset. Factory overrides build the DataProvider, the Mantis
 * calibration manager and the per-category firmware supports. getAcquisitionInformation keeps one
 * generator cached for the last category it was asked for. Software compatibility is decided from
 * the version and the CPU revision reported by HwIdentification.
 */
package fr.m2m.hal.platform.portable.mantis;

import fr.cea.impact.core.LogSettings;
import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.PlatformGenericGen1;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationManager;
import fr.m2m.hal.platform.portable.generic.controller.DataProvider;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.overwritter.FullSettingsDataTFMMuxOverwritter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.mantis.calibration.MantisHardwareCalibrationManager;
import fr.m2m.hal.platform.portable.mantis.fw.standard.MantisFwStandardSupport;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.MantisFwTFMSupport;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PlatformMantis extends PlatformGenericGen1 {

	// #region Internal Fields

	private EnumFirmwareCategory firmwareCategoryForAcquisitionInfo;
	/**
	 * Built lazily and reused while the requested category stays the same; cleared whenever the
	 * category changes.
	 */
	private IAcquisitionInformationGenerator acquisitionInformationGenerator;

	// #endregion

	// #region Constructor(s)

	public PlatformMantis(final File platformRoot, final File defaultCalibrationRootFile, final EnumMuxUS muxUS, final boolean isEmulationMode, final IHCMSystem hcmSystem) {
		// The mux check can only follow super(...), so the superclass constructor has already run
		// with the given mux when the exception is thrown.
		super(platformRoot, defaultCalibrationRootFile, "Mantis", muxUS, isEmulationMode, new PlatformMantisProperties(isEmulationMode, muxUS), hcmSystem, getFwCategoriesAvailable());

		if (muxUS != EnumMuxUS.MUX_16x64) {
			throw new HALInternalException("Invalid MUX US type !");
		}
	}

	// #endregion

	// #region Overrides

	public EnumPlatform getPlatform() {
		return (isEmulationMode() ? EnumPlatform.MANTIS_EMU : EnumPlatform.MANTIS);
	}

	@Override
	public boolean openSession(final int processId, final int slot, final boolean reset) {
		// The public entry starts the attempt counter at 0; the private overload counts the
		// retries.
		return openSession(processId, slot, reset, 0);

	}

	private boolean openSession(final int processId, final int slot, final boolean reset, final int currentTry) {
		IDataProvider.EDPCSessionError result = getDataProvider().openSession(processId, slot, reset);
		dispatchSessionErrorCode(result.name());
		switch (result) {
			case DPC_Session_NoError:
				// currentTry equals the number of retries, so success on the third call logs 2
				// additional tries.
				if (currentTry > 0)
					LogSettings.printLn("[FPGA Reinit] FPGA initialization success after " + currentTry + " additional try(ies)");
				return true;

			case DPC_Session_GenericError:
			case DPC_Session_FPGAError:
			case DPC_Session_FPGA_DDRError:
				final int MAX_RETRIES = 20;
				// Attempts carry currentTry 0 to 20, so a provider that keeps failing is called 21
				// times, and the call with currentTry 20 returns false.
				if (currentTry < MAX_RETRIES) {
					if (result == IDataProvider.EDPCSessionError.DPC_Session_FPGA_DDRError) {
						LogSettings.printLn("FPGA-DDR initialization failed (see IMPACT-8546). Try again...");
					} else {
						LogSettings.printLn("FPGA initialization failed (see IMPACT-8546). Try again...");
					}
					// retries always force a reset
					return openSession(processId, slot, true, currentTry + 1);
				}
				return false;

			// Reached only if EDPCSessionError gains a constant not listed in the cases above.
			default:
				throw new HALInternalException("Unsupported DPC Session Error Code !");
		}

	}

	public boolean isSwVersionIdCompatible(final VersionTools.VersionId swVersionId) {
		// Any 3.1.x version is judged by hotfix alone, whatever the CPU revision: 3.1.12 gives
		// false and 3.1.13 gives true.
		if (swVersionId.getMajor() == 3 && swVersionId.getMinor() == 1) {
			return swVersionId.getHotfix() >= 13;
		} else {
			// Other versions are compared by numeric id against a minimum that rises with the CPU
			// revision; revisions 0 to 3 accept any version, and every revision above 5 (or below
			// 0) falls to the "4.0.4 b3" minimum.
			switch (HwIdentification.get().getCPURevision()) {
				case 0:
				case 1:
				case 2:
				case 3:
					return true;
				case 4:
					return swVersionId.getId() >= VersionTools.getSoftwareVersionId("4.0.2 b5").getId();
				case 5:
					return swVersionId.getId() >= VersionTools.getSoftwareVersionId("4.0.3 b2").getId();
				default:
					return swVersionId.getId() >= VersionTools.getSoftwareVersionId("4.0.4 b3").getId();
			}
		}
	}

	@Override
	public int getCategoryIndex(final EnumFirmwareCategory category) {
		// Indexes are given for TFM_HR and ATFM too, although getFwCategoriesAvailable and
		// createGekkoFWSupport handle only STANDARD and TFM.
		switch (category) {
			case STANDARD:
				return 2;
			case TFM:
				return 3;
			case TFM_HR:
				return 4;
			case ATFM:
				return 1;
			default:
				throw new HALInvalidValueException("Unhandled firmware category: " + category);
		}
	}

	@Override
	public IDataProvider createDataProvider(int platformId, int cpuRevision) {
		return new DataProvider(platformId, cpuRevision);
	}

	@Override
	public IHardwareCalibrationManager createHardwareCalibrationManager(final IDataProvider dataProvider, final IPlatformProperties properties) {
		return new MantisHardwareCalibrationManager(dataProvider, properties, getDefaultCalibrationRootFile());
	}

	@Override
	public IFirmwareGenericSupport createGekkoFWSupport(final EnumFirmwareCategory category, final boolean isEmulationMode, final File fwDir,
		final ISettingsAjuster settingAdjuster, final IDataProvider dataProvider) {
		// Only STANDARD and TFM are built, matching getFwCategoriesAvailable; any other category
		// throws.
		switch (category) {
			case STANDARD:
				return new MantisFwStandardSupport(fwDir, settingAdjuster, dataProvider, getProperties(), isEmulationMode);
			case TFM:
				return new MantisFwTFMSupport(fwDir, settingAdjuster, dataProvider, getProperties(), isEmulationMode);

			default:
				throw new HALInvalidValueException("Firmware category", category.toString());
		}
	}

	@Override
	public IAcquisitionInformation getAcquisitionInformation(final EnumFirmwareCategory category, final IFullSettingsData fullSettings) {
		// The category is stored and the cache cleared before the switch, so an unsupported
		// category still drops the cached generator before the exception below.
		if (category != firmwareCategoryForAcquisitionInfo) {
			firmwareCategoryForAcquisitionInfo = category;
			acquisitionInformationGenerator = null;
		}

		switch (firmwareCategoryForAcquisitionInfo) {
			case STANDARD:
				if (acquisitionInformationGenerator == null) {
					// The firmware folder is platformRoot plus the directory name createFWDirName
					// gives for this category.
					final File folder = new File(platformRoot, createFWDirName(category));
					acquisitionInformationGenerator = new GekkoGenericFwStandardAcquisitionInformationGenerator(getProperties(), MantisFwStandardSupport.createFwProperties(folder),
						MantisFwStandardSupport.createPlatformTools(false, getProperties()));
				}
				return acquisitionInformationGenerator.getAcquisitionInformation(fullSettings);
			case TFM:
				if (acquisitionInformationGenerator == null) {
					final File folder = new File(platformRoot, createFWDirName(category));
					acquisitionInformationGenerator =
						new GekkoGenericFwTFMAcquisitionInformationGenerator(getProperties(), MantisFwTFMSupport.createFwProperties(folder), MantisFwTFMSupport.createPlatformTools(false, getProperties()), false);
				}
				// fullSettings must implement IFullSettingsDataGeneric, or this cast throws
				// ClassCastException.
				final IFullSettingsDataGeneric modifiedSettings =
					GekkoGenericFwTFMSettingsGenerator.createSettingsWithEmissionDecimator((IFullSettingsDataGeneric) fullSettings);
				// The generator reads this wrapper rather than fullSettings; the wrapper is built
				// from the decimator settings with the platform's maximum counts of MUX PA and PA
				// reception channels.
				final FullSettingsDataTFMMuxOverwritter overwriter = new FullSettingsDataTFMMuxOverwritter(modifiedSettings, getProperties()
					.getCountOfMUXPAChannelReceptionMax(), getProperties().getCountOfPAChannelReceptionMax());
				return acquisitionInformationGenerator.getAcquisitionInformation(overwriter);

			default:
				throw new HALInvalidValueException("Firmware category", category.toString());
		}
	}

	// #endregion

	// #region Internal Methods

	private void dispatchSessionErrorCode(final String arg) {}

	// #endregion

	// #region Static Methods

	private static List<EnumFirmwareCategory> getFwCategoriesAvailable() {
		// Static because it is evaluated inside the super(...) call, where instance methods cannot
		// be called yet.
		return Arrays.asList(EnumFirmwareCategory.STANDARD, EnumFirmwareCategory.TFM);
	}

	// #endregion

}
