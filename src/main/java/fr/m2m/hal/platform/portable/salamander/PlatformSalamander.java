/*
 * Ties the portable Salamander hardware into the generic first-generation platform. It hands its
 * properties and the STANDARD, TFM and ATFM categories to the base constructor, rejects
 * unsupported MUX types and, outside emulation, brings up the K7 FPGA. Bring-up opens a
 * data-provider session, retrying failed FPGA starts after a power-mode cycle, then resets,
 * configures and waits for the K7 before closing the session. Factory methods supply the data
 * provider, calibration manager and per-category firmware support. Acquisition information is
 * produced through objects cached for the last firmware category requested.
 */
package fr.m2m.hal.platform.portable.salamander;

import fr.cea.impact.core.LogSettings;
import fr.cea.impact.util.VersionTools;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.PlatformGenericGen1;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationManager;
import fr.m2m.hal.platform.portable.generic.controller.DataProvider;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.calibration.SalamanderHardwareCalibrationManager;
import fr.m2m.hal.platform.portable.salamander.fw.atfm.SalamanderFwATFMSupport;
import fr.m2m.hal.platform.portable.salamander.fw.standard.SalamanderFirmwareStandardSupport;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.SalamanderFwTFMSupport;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PlatformSalamander extends PlatformGenericGen1
{
	// Only used for method 'getAcquisitionInformation(EnumFirmwareCategory, IFullSettingsData)';
	// Allows to cache items:
	private EnumFirmwareCategory        firmwareCategoryForAcquisitionInfo;
	/**
	 * Shared by the STANDARD and TFM branches and cleared whenever the requested category changes,
	 * so a generator built for one category, or with the TFM_HR flag, is not reused for another.
	 */
	private IAcquisitionInformationGenerator acquisitionInformationGenerator;
	private IHALFirmwareProperties      fwPropertiesForAcquisitionInfo;
	private IPlatformTools              toolsForAcquisitionInfo;

	public PlatformSalamander(File rootDirectory, File calibrationDirectory, EnumMuxUS muxUS, boolean emulationMode, IHCMSystem hcmSystem)
	{
		// The category list comes from a static method because instance members cannot be used
		// before super returns.
		super(rootDirectory,
				calibrationDirectory,
				"Salamander", 
				muxUS,
				emulationMode,
				new PlatformSalamanderProperties(muxUS, emulationMode),
				hcmSystem,
				getFwCategoriesAvailable()); // Categories available

		// Check MUX US type:
		switch (muxUS)
		{
		// This check runs after the base constructor has already received the MUX value; any other
		// type aborts construction before hardware initialization.
		case MUX_32x128:
		case MUX_64x64:
		case MUX_64x128:
			break;
		default:
			throw new HALInternalException("Invalid MUX US type !");
		}

		// DONE. Initialization (if required):
		this.initialization();
	}

	@Override
	public IDataProvider createDataProvider(int platformId,int cpuRevision)
	{
		return new DataProvider(platformId,cpuRevision);
	}

	/**
	 * Versions 3.1.x are judged by hotfix alone, whatever the CPU revision, so 3.1.12 fails and
	 * 3.1.13 passes; every other version is compared by numeric id against a minimum chosen by CPU
	 * revision.
	 */
	public boolean isSwVersionIdCompatible(VersionTools.VersionId swVersionId)
	{
		boolean bRes = false;

		// SW Version "ImpactSW 3.1.13"
		if ((swVersionId.getMajor() == 3)&&(swVersionId.getMinor() == 1))
		{
			bRes = (swVersionId.getHotfix()>=13);
			// DONE. This release is a particular case.
		}
		else
		{
			// Revisions 0 to 3 accept any version; 6 and above, and negative values, fall to the
			// last threshold.
			int revision = HwIdentification.get().getCPURevision();

			switch (revision)
			{
			case 0:
			case 1:
			case 2:
			case 3:
				bRes = true;
				break;
			case 4:
				bRes = (swVersionId.getId()>=VersionTools.getSoftwareVersionId("4.0.2 b5").getId());
				break;
			case 5:
				bRes = (swVersionId.getId()>=VersionTools.getSoftwareVersionId("4.0.3 b2").getId());
				break;
			default:
				bRes = swVersionId.getId()>=VersionTools.getSoftwareVersionId("4.0.4 b3").getId();
			}
		}

		return bRes;
	}

	public EnumPlatform getPlatform()
	{
		return isEmulationMode() ? EnumPlatform.SALAMANDER_EMU : EnumPlatform.SALAMANDER;
	}

	private static List<EnumFirmwareCategory> getFwCategoriesAvailable() // Categories available
	{
		return Arrays.asList(EnumFirmwareCategory.STANDARD,
				EnumFirmwareCategory.TFM,
				EnumFirmwareCategory.ATFM);
	}

	@Override
	public int getCategoryIndex(EnumFirmwareCategory firmwareCategory)
	{
		int index;

		// Only these three categories have an index; TFM_HR or any other value throws.
		switch (firmwareCategory)
		{
		case STANDARD:
			index = 2;
			break;

		case TFM:
			index = 4;
			break;

		case ATFM:
			index = 1;
			break;

		default:
			throw new HALInvalidValueException("Unhandled firmware category: " + firmwareCategory);
		}

		return index;
	}

	@Override
	public boolean openSession(int processId, int slot, boolean reset)
	{
		// The retry counter starts at zero.
		return this.openSession(processId, slot, reset, 0/*init. count*/);
	}

	private void dispatchSessionErrorCode(String errorCode)
	{
	}

	/**
	 * Each FPGA-type failure cycles the power mode and recurses with the counter plus one, so
	 * there are at most 21 attempts before false is returned.
	 */
	private boolean openSession(int processId, int slot, boolean reset, int initalizationCount/*>=0*/)
	{
		// Declare:
		boolean bRes = false; // Default
		IDataProvider.EDPCSessionError dpcSessionError;

		// DONE. Initialize (openSession):
		dpcSessionError = getDataProvider().openSession(processId, slot, reset);

		this.dispatchSessionErrorCode(dpcSessionError.name());

		switch (dpcSessionError)
		{
		case DPC_Session_NoError:
			bRes = true;
			if (initalizationCount>0)
			{
				LogSettings.printLn("[FPGA Reinit] FPGA initialization success after "+initalizationCount + " additional try(ies)");
			}
			break;

		case DPC_Session_GenericError:	
		case DPC_Session_FPGAError:
		case DPC_Session_FPGA_DDRError:
			// Retry the fpga session initialization, at most 20 additional times:
			boolean lbReInit = (initalizationCount < 20);

			if (lbReInit)
			{
				if (dpcSessionError == IDataProvider.EDPCSessionError.DPC_Session_FPGA_DDRError)
				{
					LogSettings.printLn("FPGA-DDR initialization failed (see IMPACT-8546). Try again...");
				}
				else
				{
					LogSettings.printLn("FPGA initialization failed (see IMPACT-8546). Try again...");
				}

				// Reinit fpga session:
				this.setPowerSaveMode(fr.hcm.client.services.powerManagement.EnumPowerSaveMode.PSM_NoUS);
				this.setPowerSaveMode(fr.hcm.client.services.powerManagement.EnumPowerSaveMode.PSM_None);

				bRes = this.openSession(processId, slot, reset, initalizationCount+1);
			}
			else
			{
				// Once the counter reaches 20 the method returns false instead of throwing, and
				// initialization turns that into an exception.
				bRes = false;
			}
			break;

		default:
			// Any other error code is an internal failure and throws rather than returning false.
			throw new HALInternalException("Unsupported DPC Session Error Code !");
		}

		return bRes;
	}

	/**
	 * Order: power on, open session, reset K7, wait 1 s, configure, poll readiness, close session,
	 * power mode NoUS. Each failing step throws, so a constructed non-emulated platform has passed
	 * them all.
	 */
	private void initialization()
	{
		// Declare:
		boolean bRes;

		if (this.isEmulationMode())
		{
			// Nothing to do
			return;
		}

		// Switch to mode PSM_None (K7 peripheral enable):
		this.setPowerSaveMode(fr.hcm.client.services.powerManagement.EnumPowerSaveMode.PSM_None);

		bRes = this.openSession(-1,-1,false /*reset*/);

		// Throw exception if fail:
		if (!bRes)
		{
			throw new HALInternalException("Fail to initialize K7 (openSession failed)!");
		}

		bRes = this.getDataProvider().K7Reset();

		// Throw exception if fail:
		if (!bRes)
		{
			throw new HALInternalException("Fail to reset K7!");
		}

		try
		{
			// Wait 1s
			Thread.sleep(1000);
		}
		catch (InterruptedException e)
		{
			// An interrupt aborts initialization with an unchecked exception, as the constructor
			// declares none.
			throw new RuntimeException(e);
		}

		bRes = this.getDataProvider().K7Configure();

		// Throw exception if fail:
		if (!bRes)
		{
			throw new HALInternalException("Fail to configure K7!");
		}

		// Wait until result or timeout:
		long timeoutInMs = 5000;
		long startTimeInMs = System.currentTimeMillis();
		long currentTimeInMs = startTimeInMs;

		// Polls every 100 ms until ready or more than 5000 ms have elapsed, possibly overrunning
		// by one sleep; the check below decides the outcome.
		while (!this.getDataProvider().isK7Ready() &&
				(currentTimeInMs - startTimeInMs) <= timeoutInMs)
		{
			try
			{
				// Ready polling every 0.1s
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}

			currentTimeInMs = System.currentTimeMillis();
		}

		if (!this.getDataProvider().isK7Ready())
		{
			throw new HALInternalException("Fail to configure K7 (timeout) !");
		}

		// Close session: set "out" any FPGA (K7)
		this.getDataProvider().closeSession();

		// Don't let any peripheral connect:
		this.setPowerSaveMode(fr.hcm.client.services.powerManagement.EnumPowerSaveMode.PSM_NoUS);		
	}

	@Override
	public IHardwareCalibrationManager createHardwareCalibrationManager(IDataProvider dataProvider, IPlatformProperties props)
	{
		// The calibration manager gets the base class's default calibration root file.
		return new SalamanderHardwareCalibrationManager(dataProvider, props, getDefaultCalibrationRootFile());
	}

	@Override
	public IFirmwareGenericSupport createGekkoFWSupport(EnumFirmwareCategory category,
			boolean emulationMode, File generationFolder, ISettingsAjuster adjuster, IDataProvider dataProvider)
	{
		// Each listed category gets its own support class built from the same arguments; TFM_HR
		// has no case and throws.
		switch (category)
		{
		case ATFM:
			return new SalamanderFwATFMSupport(generationFolder,
                                        adjuster,
                                        dataProvider,
                                        this.getProperties(),
                                        emulationMode);

		case STANDARD:
			return new SalamanderFirmwareStandardSupport(generationFolder,
					adjuster,
					dataProvider, 
					this.getProperties(),
					emulationMode);

		case TFM:
			return new SalamanderFwTFMSupport(generationFolder,
					adjuster,
					dataProvider, 
					this.getProperties(),
					emulationMode);

		default:
			throw new HALInvalidValueException("Firmware category", category.toString());
		}
	}

	@Override
	public IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory acquisitionFirmware, IFullSettingsData allSettings)
	{
		// The cache fields start null, so the first call always clears them, and alternating
		// categories rebuilds the cached objects on every switch.
		if (acquisitionFirmware != this.firmwareCategoryForAcquisitionInfo)
		{
			this.firmwareCategoryForAcquisitionInfo = acquisitionFirmware;
			this.acquisitionInformationGenerator    = null;
			this.fwPropertiesForAcquisitionInfo     = null;
			this.toolsForAcquisitionInfo            = null;
		}

		switch (this.firmwareCategoryForAcquisitionInfo)
		{
		// ATFM caches only the tools and firmware properties; the static call recomputes the
		// acquisition information every time.
		case ATFM:
            // Try to cache properties and tools:
            if (this.toolsForAcquisitionInfo == null)
            {
                this.toolsForAcquisitionInfo = SalamanderFwATFMSupport.createPlatformTools(
                                                            false/*Emulation mode*/,
                                                            this.getProperties());
            }

            if (this.fwPropertiesForAcquisitionInfo == null)
            {
                this.fwPropertiesForAcquisitionInfo = SalamanderFwATFMSupport.createFwProperties(
                                                                new File(this.platformRoot, this.createFWDirName(acquisitionFirmware)));
            }

            return SalamanderFwATFMSupport.getAcquisitionInformation(this.getProperties(),
                                                                     this.fwPropertiesForAcquisitionInfo,
                                                                     this.toolsForAcquisitionInfo,
                                                                     allSettings);

        case STANDARD:
			// Try to cache acquisition information generator:
			if (this.acquisitionInformationGenerator == null)
			{
				// The firmware directory is the category's directory name under the platform root;
				// the generator is built once and reused while the category stays STANDARD.
				File firmwaresRoot = new File(this.platformRoot, this.createFWDirName(acquisitionFirmware));

				this.acquisitionInformationGenerator = new GekkoGenericFwStandardAcquisitionInformationGenerator(
						this.getProperties(),
						SalamanderFirmwareStandardSupport.createFwProperties(firmwaresRoot),
						SalamanderFirmwareStandardSupport.createPlatformTools(
								false/*Emulation mode*/,
								this.getProperties()));
			}

			return this.acquisitionInformationGenerator.getAcquisitionInformation(allSettings);

		case TFM :
		case TFM_HR : // TFM and TFM_HR have the same acquisition information

			if(this.acquisitionInformationGenerator == null)
			{
				File firmwaresRoot = new File(this.platformRoot, this.createFWDirName(acquisitionFirmware));

				// The last argument enables high resolution only for TFM_HR; since TFM and TFM_HR
				// are different categories, switching between them rebuilds the generator with the
				// matching flag.
				this.acquisitionInformationGenerator = new GekkoGenericFwTFMAcquisitionInformationGenerator(
                                                            this.getProperties(),
                                                            SalamanderFwTFMSupport.createFwProperties(firmwaresRoot),
                                                            SalamanderFwTFMSupport.createPlatformTools(false/*Emulation mode*/, this.getProperties()),
                                                            acquisitionFirmware == EnumFirmwareCategory.TFM_HR);
			}

			// The settings must implement IFullSettingsDataGeneric or the cast throws
			// ClassCastException; the object returned with the emission decimator is rebuilt on
			// each call and used instead of the caller's settings.
			IFullSettingsData fullSettingsDataCopy = GekkoGenericFwTFMSettingsGenerator.createSettingsWithEmissionDecimator((IFullSettingsDataGeneric) allSettings);


			return this.acquisitionInformationGenerator.getAcquisitionInformation(fullSettingsDataCopy);

		default:
			throw new HALInternalException("Unknown firmware category");

		}
	}

	@Override
	public FrameBuilderSignalType getFrameBuilderSignalType()
	{
		// Only ATFM overrides the signal type; all other categories defer to the base class.
		switch(getFirmwareCategory())
		{
		case ATFM:
			return FrameBuilderSignalType.Compatibility;

		default:
			return super.getFrameBuilderSignalType();
		}
	}
}
