/*
 * Adapts the generic first-generation portable platform to the Gekko hardware. It accepts only the
 * 64x64 ultrasound mux and decides which software versions the CPU revision can run. It supplies a
 * Gekko data provider, calibration manager and per-category firmware support for STANDARD, TFM and
 * ATFM. Session opening goes through the data provider and retries FPGA-related failures by
 * reopening with reset. Acquisition information is computed without a live firmware support: the
 * category's firmware properties and platform tools are built from the platform root and cached in
 * instance fields until a different category is requested.
 */
package fr.m2m.hal.platform.portable.gekko;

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
import fr.m2m.hal.platform.portable.gekko.calibration.GekkoHardwareCalibrationManager;
import fr.m2m.hal.platform.portable.gekko.fw.atfm.GekkoFwATFMSupport;
import fr.m2m.hal.platform.portable.gekko.fw.standard.GekkoFirmwareStandardSupport;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.GekkoNormalFwTFMSupport;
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
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PlatformGekko extends PlatformGenericGen1 {
    /**
     * Category the three cached acquisition-information objects below were built for; a call with
     * any other category clears all three caches.
     */
    private EnumFirmwareCategory firmwareCategoryForAcquisitionInfo;
    /**
     * Used by STANDARD and TFM/TFM_HR; ATFM instead uses the two fields that follow together with
     * a static helper.
     */
    private IAcquisitionInformationGenerator acquisitionInformationGenerator;
    private IHALFirmwareProperties fwPropertiesForAcquisitionInfo;
    private IPlatformTools toolsForAcquisitionInfo;


    /**
     * The properties object and the category list are built before the superclass constructor
     * runs, which is why getFwCategoriesAvailable must be static; the mux check happens only after
     * the superclass constructor has completed.
     */
    public PlatformGekko(File platformRoot, File defaultCalibrationRootFile, EnumMuxUS muxType, boolean emulationMode,
                         IHCMSystem hcmSystem) {
        super(platformRoot, defaultCalibrationRootFile, "Gekko", muxType,
              emulationMode, new PlatformGekkoNormalProperties(emulationMode, muxType),
              hcmSystem, getFwCategoriesAvailable());
        // Any mux other than MUX_64x64 makes construction fail with HALInternalException.
        if (muxType != EnumMuxUS.MUX_64x64) {
            throw new HALInternalException("Invalid MUX US type !");
        }
    }


    /**
     * Checks whether the given software version is compatible with the current hardware.
     */
    public boolean isSwVersionIdCompatible(VersionTools.VersionId
            initialSoftwareVersion) {
        boolean bIsCompatible = false;
        // The 3.1 line is judged by hotfix alone and the CPU revision is not read; for example
        // 3.1.12 is rejected and 3.1.13 accepted.
        if ((initialSoftwareVersion.getMajor() == 3) && (initialSoftwareVersion.getMinor() == 1)) {
            // 3.1.x is compatible from hotfix 13 on.
            bIsCompatible = (initialSoftwareVersion.getHotfix() >= 13);
        } else {
            // Other versions are compared by numeric id against a minimum that rises with the CPU
            // revision; revisions 0 to 2 accept any version, and revisions above 4 fall to the
            // default threshold.
            switch (HwIdentification.get().getCPURevision()) {
                case 0:
                case 1:
                case 2:
                    bIsCompatible = true;
                    break;
                case 3:
                    // At least 4.0.2 b5
                    bIsCompatible = (initialSoftwareVersion.getId() >= VersionTools
                            .getSoftwareVersionId("4.0.2 b5").getId());
                    break;
                case 4:
                    // At least 4.0.3 b2
                    bIsCompatible = (initialSoftwareVersion.getId() >= VersionTools
                            .getSoftwareVersionId("4.0.3 b2").getId());
                    break;
                default:
                    // At least 4.0.4 b3
                    bIsCompatible = (initialSoftwareVersion.getId() >= VersionTools
                            .getSoftwareVersionId("4.0.4 b3").getId());
                    break;
            }
        }
        return bIsCompatible;
    }


    /**
     * Gekko uses the generic DataProvider unchanged, passing the platform id and CPU revision
     * straight through.
     */
    @Override public IDataProvider createDataProvider(int platformId, int cpuRevision) {
        return new DataProvider(platformId, cpuRevision);
    }


    public EnumPlatform getPlatform() {
        return isEmulationMode() ? EnumPlatform.GEKKO_EMU : EnumPlatform.GEKKO;
    }


    /**
     * Evaluated as a superclass constructor argument, before this instance exists; Arrays.asList
     * returns a fixed-size list.
     */
    private static List<EnumFirmwareCategory> getFwCategoriesAvailable() {
        return Arrays.asList(EnumFirmwareCategory.STANDARD,
                             EnumFirmwareCategory.TFM,
                             EnumFirmwareCategory.ATFM);
    }


    /**
     * Maps each supported category to this platform's index for it (STANDARD 2, TFM 4, ATFM 1);
     * any other category, TFM_HR included, throws HALInvalidValueException.
     */
    @Override public int getCategoryIndex(EnumFirmwareCategory category) {
        switch (category) {
            case STANDARD:
                return 2;
            case TFM:
                return 4;
            case ATFM:
                return 1;
            default:
                throw new HALInvalidValueException("Unhandled firmware category: " + category);
        }
    }


    /**
     * Starts the retry chain at count 0; the caller's reset flag is honoured for the first attempt
     * only.
     */
    @Override public boolean openSession(int processId, int slot,
                                         boolean reset) {
        return openSession(processId, slot, reset, 0);
    }


    private void dispatchSessionErrorCode(String message) {}



    /**
     * Opens the session, retrying when the FPGA initialization fails.
     **/
    private boolean openSession(int processId, int slot, boolean reset,
                                int retryCount) {
        // Each attempt asks the data provider to open the session and reports the error name
        // before acting on it.
        IDataProvider.EDPCSessionError error = getDataProvider().openSession(processId, slot,
                                                               reset);

        dispatchSessionErrorCode(error.name());
        switch (error) {
            case DPC_Session_NoError: {
                // A success on a later attempt is logged together with the number of extra tries
                // it took.
                if (retryCount > 0) {
                    LogSettings.printLn("[FPGA Reinit] FPGA initialization success after " +
                                                retryCount + " additional try(ies)");
                }
                return true;
            }
            case DPC_Session_GenericError:
            case DPC_Session_FPGAError:
            case DPC_Session_FPGA_DDRError: {
                // Retry the session opening up to a fixed number of times.
                final int maxRetryCount = 20;
                // Retries recurse with reset forced to true and counts 1 to 20, so at most 21
                // attempts are made; a failure at count 20 returns false instead of recursing.
                if (retryCount < maxRetryCount) {
                    if (error == IDataProvider.EDPCSessionError.DPC_Session_FPGA_DDRError) {
                        LogSettings.printLn(
                                "FPGA-DDR initialization failed (see IMPACT-8546). Try again...");
                    } else {
                        LogSettings
                                .printLn("FPGA initialization failed (see IMPACT-8546). Try again...");
                    }
                    return openSession(processId, slot, true, retryCount + 1);
                } else {
                    return false;
                }
            }
            // Any error code outside the four handled ones is not retried and aborts with
            // HALInternalException.
            default: {
                throw new HALInternalException("Unsupported DPC Session Error Code !");
            }
        }
    }


    /**
     * The calibration manager reads from the default calibration root supplied at construction.
     */
    @Override public IHardwareCalibrationManager createHardwareCalibrationManager(
            IDataProvider dataProvider, IPlatformProperties properties) {
        return new GekkoHardwareCalibrationManager(dataProvider, properties,
                                                   getDefaultCalibrationRootFile());
    }


    /**
     * Each category gets its own support class, and all of them share this platform's properties;
     * TFM_HR and any other category throw HALInvalidValueException.
     */
    @Override public IFirmwareGenericSupport createGekkoFWSupport(EnumFirmwareCategory fwCategory,
                                                                  boolean emulationMode,
                                                                  File fwDir,
                                                                  ISettingsAjuster settingsAjuster,
                                                                  IDataProvider dataProvider) {
        switch (fwCategory) {
            case STANDARD:
                return new GekkoFirmwareStandardSupport(fwDir, settingsAjuster, dataProvider,
                                                        getProperties(), emulationMode);
            case ATFM:
                return new GekkoFwATFMSupport(fwDir, settingsAjuster, dataProvider,
                                              getProperties(), emulationMode);
            case TFM:
                return new GekkoNormalFwTFMSupport(fwDir, settingsAjuster, dataProvider,
                                                   getProperties(), emulationMode);
            default:
                throw new HALInvalidValueException("Firmware category", fwCategory.toString());
        }
    }


    @Override public IAcquisitionInformation getAcquisitionInformation(
            EnumFirmwareCategory category, IFullSettingsData settings) {
        // Switching category invalidates every cached object, so a generator built for STANDARD is
        // never reused for TFM even though both use the same field.
        if (category != firmwareCategoryForAcquisitionInfo) {
            firmwareCategoryForAcquisitionInfo = category;
            acquisitionInformationGenerator = null;
            fwPropertiesForAcquisitionInfo = null;
            toolsForAcquisitionInfo = null;
        }

        switch (firmwareCategoryForAcquisitionInfo) {
            case STANDARD: {
                // Built lazily on the first STANDARD request from the firmware directory under the
                // platform root and non-emulated platform tools, then reused on later calls.
                if (acquisitionInformationGenerator == null) {
                    File fwRootDir = new File(platformRoot,
                                              createFWDirName(
                                                      firmwareCategoryForAcquisitionInfo));
                    acquisitionInformationGenerator = new GekkoGenericFwStandardAcquisitionInformationGenerator(
                            getProperties(),
                            GekkoFirmwareStandardSupport.createFwProperties(
                                    fwRootDir),
                            GekkoFirmwareStandardSupport.createPlatformTools(
                                    false, getProperties()));
                }
                return acquisitionInformationGenerator.getAcquisitionInformation(settings);
            }
            case ATFM: {
                // ATFM caches its tools and firmware properties separately and passes them to a
                // static helper on every call instead of holding a generator.
                if (toolsForAcquisitionInfo == null) {
                    toolsForAcquisitionInfo = GekkoFwATFMSupport.createPlatformTools(false,
                                                                                     getProperties());
                }
                if (fwPropertiesForAcquisitionInfo == null) {
                    File fwRootDir = new File(platformRoot,
                                              createFWDirName(
                                                      firmwareCategoryForAcquisitionInfo));
                    fwPropertiesForAcquisitionInfo = GekkoFwATFMSupport.createFwProperties(
                            fwRootDir);
                }

                return GekkoFwATFMSupport
                        .getAcquisitionInformation(getProperties(), fwPropertiesForAcquisitionInfo,
                                                   toolsForAcquisitionInfo, settings);
            }
            case TFM:
            case TFM_HR: {
                // TFM and TFM_HR share one generator class, and the final flag is true only for
                // TFM_HR; because a category change resets the cache, a generator built for TFM is
                // never reused for TFM_HR.
                if (acquisitionInformationGenerator == null) {
                    File fwRootDir = new File(platformRoot,
                                              createFWDirName(
                                                      firmwareCategoryForAcquisitionInfo));
                    acquisitionInformationGenerator = new GekkoGenericFwTFMAcquisitionInformationGenerator(
                            getProperties(),
                            GekkoNormalFwTFMSupport.createFwProperties(
                                    fwRootDir),
                            GekkoNormalFwTFMSupport.createPlatformTools(false,
                                                                        getProperties()),
                            firmwareCategoryForAcquisitionInfo == EnumFirmwareCategory.TFM_HR);
                }
                // Settings are cast to the generic full-settings interface and rewritten with an
                // emission decimator before the generator sees them; settings that do not
                // implement that interface raise ClassCastException.
                return acquisitionInformationGenerator.getAcquisitionInformation(
                        GekkoGenericFwTFMSettingsGenerator
                                .createSettingsWithEmissionDecimator(
                                        (IFullSettingsDataGeneric) settings));
            }
            // Reached for any category outside STANDARD, ATFM, TFM and TFM_HR; by then the cache
            // fields have already been reset for that category.
            default: {
                throw new HALInternalException("Unknown firmware category");
            }
        }
    }

    @Override
    public FrameBuilderSignalType getFrameBuilderSignalType() {
        FrameBuilderSignalType result;
        // Decided from the currently selected firmware category: ATFM forces the Compatibility
        // signal type, and every other category keeps the superclass choice.
        switch (getFirmwareCategory()) {
            case ATFM:
                result = FrameBuilderSignalType.Compatibility;
                break;
            default:
                result = super.getFrameBuilderSignalType();
                break;
        }
        return result;
    }
}
