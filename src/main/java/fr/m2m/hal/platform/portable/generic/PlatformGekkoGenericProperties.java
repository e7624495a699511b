/*
 * Gives the limits shared by the portable platforms, most of them fixed numbers, plus channel
 * counts fixed at construction from the multiplexer. The constructor maps the multiplexer to a
 * reception count and an element count, and emission uses the element count too. The phased array
 * voltage range is split evenly into two groups. The firmware properties are held separately:
 * setFirmwareProperties keeps them by type, and the TFM and ATFM getters return them, or null when
 * the loaded firmware is not of that kind.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.m2m.hal.exceptions.HALInvalidMuxValueException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.IPlatformProperties;

/**
 * The properties the portable platforms share. The channel counts come from the multiplexer (reception channels x
 * elements); the phased array pulse voltage is split into two groups (one per polarity) of half the voltage.
 */
public abstract class PlatformGekkoGenericProperties implements IPlatformProperties {

    /**
     * Only kept and returned by useEmulation; none of the limits below depend on it.
     */
    private final boolean emulation;
    private final int countOfPAChannelMax;
    private final int countOfPAChannelReceptionMax;
    private IGekkoFwTFMProperties tfmProperties;
    private IGenericFwATFMProperties atfmProperties;

    /**
     * The first number of the multiplexer name is the reception count and the second the element
     * count: MUX_32x128 gives 32 receiving channels among 128 elements. MUX_AUTO and any other
     * value throw HALInvalidMuxValueException, so the multiplexer must be resolved before these
     * properties are built.
     */
    public PlatformGekkoGenericProperties(boolean emulation, EnumMuxUS muxUS) {
        this.emulation = emulation;
        switch (muxUS) {
        case MUX_64x64:
            countOfPAChannelReceptionMax = 64;
            countOfPAChannelMax = 64;
            break;
        case MUX_16x64:
            countOfPAChannelReceptionMax = 16;
            countOfPAChannelMax = 64;
            break;
        case MUX_32x128:
            countOfPAChannelReceptionMax = 32;
            countOfPAChannelMax = 128;
            break;
        case MUX_64x128:
            countOfPAChannelReceptionMax = 64;
            countOfPAChannelMax = 128;
            break;
        default:
            throw new HALInvalidMuxValueException("No channel count for " + muxUS);
        }
    }

    public boolean useEmulation() {
        return emulation;
    }

    /**
     * Keeps the properties of the firmware loaded, for the frames of a TFM or ATFM firmware.
     */
    public void setFirmwareProperties(IHALFirmwareProperties fwProperties) {
        // Each field is set when the firmware properties implement its interface and nulled
        // otherwise, so the properties of a firmware that is neither leave both getters returning
        // null.
        tfmProperties = fwProperties instanceof IGekkoFwTFMProperties ? (IGekkoFwTFMProperties) fwProperties : null;
        atfmProperties = fwProperties instanceof IGenericFwATFMProperties ? (IGenericFwATFMProperties) fwProperties : null;
    }

    @Override
    public IGekkoFwTFMProperties getTFMPlatformProperties() {
        return tfmProperties;
    }

    @Override
    public IGenericFwATFMProperties getAtfmPlatformProperties() {
        return atfmProperties;
    }

    @Override
    public int getCountOfPAChannelMax() {
        return countOfPAChannelMax;
    }

    @Override
    public int getCountOfPAChannelEmissionMax() {
        // The emission limit equals the element count, e.g. 128 for MUX_64x128.
        return countOfPAChannelMax;
    }

    @Override
    public int getCountOfPAChannelReceptionMax() {
        return countOfPAChannelReceptionMax;
    }

    @Override
    public int getCountOfMUXPAChannelReceptionMax() {
        // The multiplexer entries equal the reception channel count here.
        return countOfPAChannelReceptionMax;
    }

    /**
     * @return the phased array pulse voltage max (V).
     */
    public double getPaPulseTensionMax() {
        return 100.0;
    }

    /**
     * @return the phased array pulse voltage min (V).
     */
    public double getPaPulseTensionMin() {
        return 20.0;
    }

    @Override
    public int getPaPulseTensionGroupCount() {
        return 2;
    }

    /**
     * The group argument is not read: each of the two groups gets half of the phased array range,
     * so 100 / 2 = 50 V max here and 20 / 2 = 10 V min below.
     */
    @Override
    public double getPaPulseTensionMaxPerGroup(int group) {
        return getPaPulseTensionMax() / 2;
    }

    @Override
    public double getPaPulseTensionMinPerGroup(int group) {
        return getPaPulseTensionMin() / 2;
    }

    @Override
    public double getConvPulseTensionMin() {
        return 50.0;
    }

    @Override
    public double getConvPulseTensionMax() {
        return 200.0;
    }

    @Override
    public boolean enableGainConvCalibrationLegacy() {
        return false;
    }

    @Override
    public double getPrfMin() {
        return 1.0;
    }

    @Override
    public double getStorageSpeedMax() {
        return 150.0;
    }

    @Override
    public int getPhysicalMemoryReservedFreeSpaceSize() {
        return 1024;
    }

    @Override
    public int getPagingFileReservedFreeSpaceSize() {
        return 512;
    }

    @Override
    public int getFifoFrameUnprocessedSizeMax() {
        return 256;
    }

    @Override
    public int getFifoFrameProcessedSizeMax() {
        return 256;
    }

    @Override
    public int getFifoFameToWriteSizeMax() {
        return 512;
    }
}
