/*
 * Runs a portable platform. The constructor builds the device data provider, the hardware
 * calibration and the frame pools once. openSession boots the firmware of a category and makes its
 * support current; updateSettings, startAcquisition, stopAcquisition and getLastFrame then work
 * through that support. Subclasses supply the data provider, the calibration manager, the firmware
 * support, the flash category and the device session. The session and acquisition state live in
 * mutable fields, so openSession must come before startAcquisition, and stopAcquisition must
 * follow it.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.hcm.client.IHCMSystem;
import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.IFrame;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.ISettingsGenerator;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.FrameGeneratorPool;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.FrameLocker;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.FramePool;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.FrameProcessPool;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.HealthMonitor;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.RingBuffer;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.RingBufferLosslessExtractor;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.RingBufferVisuExtractor;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.SSDWriter;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationManager;
import fr.m2m.hal.platform.portable.generic.controller.DataProviderLogWrapper;
import fr.m2m.hal.platform.portable.generic.controller.FlashDescriptor;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.lowlevel.NativeMethods;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * The portable platforms of the first generation: the device reached through a data provider, the firmware of a
 * category booted from its flash slot, and the hardware calibration the settings generators linearize with.
 */
public abstract class PlatformGenericGen1 implements IPlatform, IPlatformBufferProvider {

    protected final File platformRoot;
    private final File defaultCalibrationRootFile;
    private final String platformName;
    private final boolean emulationMode;
    private final PlatformGekkoGenericProperties properties;
    private final IHCMSystem hcmSystem;
    private final List<EnumFirmwareCategory> fwCategoriesAvailable;
    private final IDataProvider dataProvider;
    private final IHardwareCalibrationManager calibrationManager;
    /**
     * Reused by every openSession, which reloads it from the device flash before looking up a
     * slot.
     */
    private final FlashDescriptor flashDescriptor = new FlashDescriptor();

    /**
     * Set together with fwSupport only when openSession completes, and nulled by closeSession;
     * getFwSupport throws while it is null.
     */
    private EnumFirmwareCategory firmwareCategory;
    private IFirmwareGenericSupport fwSupport;

    // Acquisition: device stream -> ring buffer -> extractor -> frame processors -> SSD writer (recording),
    // or device stream -> ring buffer -> visualization extractor -> frame locker (live view)
    private final FramePool frameUnprocessedPool = new FramePool();
    private final FramePool frameToWritePool = new FramePool();
    private final HealthMonitor healthMonitor;
    private final FrameGeneratorPool frameGeneratorPool;
    private final FrameProcessPool frameProcessPool;
    /**
     * Created by startAcquisition and released by stopAcquisition; the recording pair
     * (losslessExtractor, ssdWriter) and the live pair (visuExtractor, frameLocker) are never set
     * in the same acquisition.
     */
    private RingBuffer ringBuffer;
    private RingBufferLosslessExtractor losslessExtractor;
    private RingBufferVisuExtractor visuExtractor;
    private FrameLocker frameLocker;
    private SSDWriter ssdWriter;
    /**
     * Kept after stopAcquisition, so getStorageFreeSpace keeps measuring the folder of the last
     * recording until a start without one.
     */
    private File recordingFile;

    /**
     * Bridges the settings generators of the firmware supports to the hardware calibration.
     */
    private final ISettingsAjuster settingsAjuster = new ISettingsAjuster() {
        @Override
        public double linearizeConvAnalogicGain(int channelId, double dB) {
            return calibrationManager.linearizeConvAnalogicGain(channelId, dB);
        }

        @Override
        public double linearizePaHT(int channelId, double dB) {
            return calibrationManager.linearizePaHT(channelId, dB);
        }

        @Override
        public double linearizeConvHT(int channelId, double dB) {
            return calibrationManager.linearizeConvHT(channelId, dB);
        }

        // Each method forwards its arguments unchanged to the calibration manager; the two
        // configure methods reach different overloads of configureLinearizationSettings through
        // the static type of their setter.
        @Override
        public void configureLinearizationPASettings(IChunkCalibrationPASetter setter) {
            calibrationManager.configureLinearizationSettings(setter);
        }

        @Override
        public void configureLinearizationConvSettings(IChunkCalibrationConvSetter setter) {
            calibrationManager.configureLinearizationSettings(setter);
        }
    };

    public PlatformGenericGen1(File platformRoot, File defaultCalibrationRootFile, String platformName, EnumMuxUS muxUS,
                               boolean emulationMode, PlatformGekkoGenericProperties properties, IHCMSystem hcmSystem,
                               List<EnumFirmwareCategory> fwCategoriesAvailable) {
        this.platformRoot = platformRoot;
        this.defaultCalibrationRootFile = defaultCalibrationRootFile;
        this.platformName = platformName;
        this.emulationMode = emulationMode;
        this.properties = properties;
        this.hcmSystem = hcmSystem;
        this.fwCategoriesAvailable = fwCategoriesAvailable;
        // In emulation the CPU revision is 0 and the system property is not read. On hardware,
        // HwIdentification throws HALInternalException when hal.cpuRevision is unset, and
        // Integer.parseInt fails on a non-integer value. The platform id is the ordinal of the
        // platform enum, so reordering EnumPlatform changes it.
        this.dataProvider = new DataProviderLogWrapper(createDataProvider(properties.getPlatform().ordinal(),
                emulationMode ? 0 : HwIdentification.get().getCPURevision()));
        // Built from the wrapped data provider, which therefore has to exist first.
        this.calibrationManager = createHardwareCalibrationManager(dataProvider, properties);
        // The processed frames are the frames to write
        this.healthMonitor = new HealthMonitor(frameUnprocessedPool, frameToWritePool, frameToWritePool, hcmSystem, properties);
        // These pools and the health monitor live as long as the platform and are reused by every
        // acquisition; the process pool is wired between the unprocessed pool and the write pool.
        this.frameGeneratorPool = new FrameGeneratorPool(healthMonitor);
        this.frameProcessPool = new FrameProcessPool(frameGeneratorPool, frameUnprocessedPool, frameToWritePool, properties);
    }

    public abstract IDataProvider createDataProvider(int platformId, int cpuRevision);

    /**
     * @return the flash category of the firmware of this category.
     */
    public abstract int getCategoryIndex(EnumFirmwareCategory category);

    /**
     * Opens the session on the device with the firmware of the flash slot.
     */
    public abstract boolean openSession(int processId, int slot, boolean reset);

    public abstract IHardwareCalibrationManager createHardwareCalibrationManager(IDataProvider dataProvider, IPlatformProperties properties);

    public abstract IFirmwareGenericSupport createGekkoFWSupport(EnumFirmwareCategory category, boolean emulationMode, File fwDir,
                                                                 ISettingsAjuster settingsAjuster, IDataProvider dataProvider);

    @Override
    public abstract IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory category, IFullSettingsData settings);

    public IDataProvider getDataProvider() {
        return dataProvider;
    }

    @Override
    public PlatformGekkoGenericProperties getProperties() {
        return properties;
    }

    public boolean isEmulationMode() {
        return emulationMode;
    }

    public File getDefaultCalibrationRootFile() {
        return defaultCalibrationRootFile;
    }

    /**
     * @return the name of the folder of the firmware of this category, under the platform root.
     */
    public String createFWDirName(EnumFirmwareCategory category) {
        // A platform named N and a category named C give the folder N_C, which openSession
        // resolves under platformRoot.
        return platformName + "_" + category.name();
    }

    @Override
    public EnumFirmwareCategory getFirmwareCategory() {
        return firmwareCategory;
    }

    @Override
    public void openSession(EnumFirmwareCategory category) {
        // Rejects a category the platform was not built with before anything reaches the device.
        if (!fwCategoriesAvailable.contains(category)) {
            throw new HALUnsupportedOperationException(platformName + " has no " + category + " firmware");
        }
        IFirmwareGenericSupport support = createGekkoFWSupport(category, emulationMode,
                new File(platformRoot, createFWDirName(category)), settingsAjuster, dataProvider);
        IHALFirmwareProperties fwProperties = support.getProperties();

        // The descriptor is given the emulation flag and a callback that reads each slot's version
        // and timestamp from the data provider. The slot is then looked up from the flash category
        // and the version and timestamp the firmware properties expect.
        flashDescriptor.load(new FlashDescriptor.IFlashDescriptorService() {
            @Override
            public int getFlashVersion(int slot) {
                return dataProvider.getFlashVersion(slot);
            }

            @Override
            public int getFlashTimestamp(int slot) {
                return dataProvider.getFlashTimestamp(slot);
            }
        }, emulationMode);
        int slot = flashDescriptor.getSlot(getCategoryIndex(category), fwProperties.getFwVersion(), fwProperties.getFwTimestamp());
        // The session is opened for the current JVM process id and without reset; a false return
        // throws.
        if (!openSession((int) ProcessHandle.current().pid(), slot, false)) {
            throw new HALInternalException("Fail to open the session of the " + category + " firmware !");
        }

        // The calibration is read from the hardware only once per platform: later sessions skip
        // initialize, but the check against the new settings generator runs each time.
        if (!calibrationManager.hasBeenInitialized() && !calibrationManager.initialize()) {
            throw new HALInternalException("Fail to read the hardware calibration !");
        }
        calibrationManager.checkCalibration(support.getSettingsGenerator());

        // State is published last, so any exception above leaves the previous support, category
        // and firmware properties unchanged.
        properties.setFirmwareProperties(fwProperties);
        fwSupport = support;
        firmwareCategory = category;
    }

    @Override
    public void closeSession() {
        // After this, getSettingsGenerator, updateSettings and startAcquisition throw until
        // another openSession; the platform properties keep the firmware properties of the last
        // session.
        dataProvider.closeSession();
        fwSupport = null;
        firmwareCategory = null;
    }

    @Override
    public ISettingsGenerator getSettingsGenerator() {
        return getFwSupport().getSettingsGenerator();
    }

    @Override
    public void updateSettings(short settingsId, short settingsRevision) {
        // Post processing is updated only when the generator's current settings are generic full
        // settings; other settings leave it as it was.
        ISettingsGeneratorPortable generator = getFwSupport().getSettingsGenerator();
        generator.updateSettings(settingsId, settingsRevision);
        if (generator.getCurrentSettings() instanceof IFullSettingsDataGeneric) {
            frameProcessPool.updatePostProcessing((IFullSettingsDataGeneric) generator.getCurrentSettings(), settingsId,
                    settingsRevision, fwSupport);
        }
    }

    @Override
    public void startAcquisition(File recordingFile) {
        IAcquisitionInformationEx information = getFwSupport().getSettingsGenerator().getAcquisitionInformation();
        // The health monitor and generator pool are sized on the larger frame: 4096 firmware bytes
        // and 6144 software bytes give 6144. The ring buffer gets only the firmware size, with the
        // firmware's frame version.
        int frameSize = Math.max(information.getFrameFwSize(), information.getFrameSwSize());
        healthMonitor.initialize(frameSize);
        frameGeneratorPool.initializeFrameSize(frameSize);
        ringBuffer = new RingBuffer(dataProvider, this, properties);
        ringBuffer.initialize(information.getFrameFwSize(), fwSupport.getProperties().getFrameVersion());
        ringBuffer.start();
        frameProcessPool.start();
        this.recordingFile = recordingFile;
        // A recording file selects the lossless path to the SSD writer; null selects the live
        // view, whose frames getLastFrame reads from the locker.
        if (recordingFile != null) {
            losslessExtractor = new RingBufferLosslessExtractor(frameGeneratorPool, ringBuffer, frameUnprocessedPool, healthMonitor);
            losslessExtractor.start();
            ssdWriter = new SSDWriter(frameToWritePool, frameGeneratorPool, this);
            ssdWriter.open(recordingFile);
            ssdWriter.start();
        } else {
            frameLocker = new FrameLocker(frameGeneratorPool);
            visuExtractor = new RingBufferVisuExtractor(frameGeneratorPool, ringBuffer, frameLocker);
            visuExtractor.start();
        }
        // The device is started after every consumer, so the whole chain is running when data
        // arrives; a false return throws.
        if (!dataProvider.startAcquisition()) {
            throw new HALInternalException("Fail to start the acquisition !");
        }
    }

    @Override
    public void stopAcquisition() {
        // Stops the device first, then the extractors, the ring buffer, the processors and the
        // writer, and frees the pools and the ring buffer last. ringBuffer is used without a null
        // check, so a prior startAcquisition is required.
        dataProvider.stopAcquisition();
        if (losslessExtractor != null) {
            losslessExtractor.stop();
            losslessExtractor = null;
        }
        if (visuExtractor != null) {
            visuExtractor.stop();
            visuExtractor = null;
        }
        ringBuffer.stop();
        frameProcessPool.stop();
        if (ssdWriter != null) {
            ssdWriter.stop();
            ssdWriter.close();
            ssdWriter = null;
        }
        if (frameLocker != null) {
            frameLocker.clear();
            frameLocker = null;
        }
        frameUnprocessedPool.clear();
        frameToWritePool.clear();
        frameGeneratorPool.clear();
        ringBuffer.release();
        ringBuffer = null;
        frameProcessPool.clearContextSettings();
    }

    @Override
    public IFrame getLastFrame() {
        // Null when no live view runs (recording, or stopped) or when the locker holds no frame.
        ByteBuffer buffer = frameLocker == null ? null : frameLocker.get();
        if (buffer == null) {
            return null;
        }
        // The frame is copied into a new heap buffer with the same byte order. duplicate leaves
        // the locked buffer's position intact, and clear rewinds the copy to 0 for reading. The
        // locked buffer then goes back to the generator pool, so the returned Frame never shares
        // memory that the pool reuses.
        ByteBuffer copy = ByteBuffer.allocate(buffer.limit()).order(buffer.order());
        copy.put(buffer.duplicate()).clear();
        frameGeneratorPool.setFrameAsAvailable(buffer);
        Frame frame = new Frame();
        frame.setBuffer(copy);
        return frame;
    }

    private IFirmwareGenericSupport getFwSupport() {
        if (fwSupport == null) {
            throw new HALInternalException("No firmware loaded: open a session first !");
        }
        return fwSupport;
    }

    @Override
    public FrameBuilderSignalType getFrameBuilderSignalType() {
        return FrameBuilderSignalType.Standard;
    }

    @Override
    public void setPowerSaveMode(EnumPowerSaveMode powerSaveMode) {
        hcmSystem.setPowerSaveMode(powerSaveMode);
    }

    @Override
    public long getStorageFreeSpace() {
        // getAbsoluteFile gives a bare name such as rec.bin a parent folder; without a recording
        // file, the volume of the platform root is measured.
        return (recordingFile != null ? recordingFile.getAbsoluteFile().getParentFile() : platformRoot).getUsableSpace();
    }

    @Override
    public ByteBuffer allocateBuffer(int maxFrameSizeInOctets) {
        // The buffer comes from the native layer and is handed back through releaseBuffer below.
        return NativeMethods.BufferAllocate(maxFrameSizeInOctets, true);
    }

    @Override
    public void releaseBuffer(ByteBuffer buffer) {
        NativeMethods.BufferRelease(buffer);
    }
}
