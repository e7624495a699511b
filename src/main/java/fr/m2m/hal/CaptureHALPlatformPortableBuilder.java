/*
 * Creates a portable platform object after resolving AUTO settings through hardware
 * identification, then picks the class from the resolved platform type. Each real and emulated
 * pair shares one class, and the flag and FPGA file tell them apart. A review-only path returns a
 * generic frame-services object for the same six types without touching hardware. Both methods
 * return null for any other type, and every platform this builder creates shares one lazily
 * created HCM system.
 */
package fr.m2m.hal;

import fr.hcm.client.HCMSystem;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.identification.HwIdentification;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformUiHelper;
import fr.m2m.hal.platform.portable.gekko.PlatformGekko;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGenericFrameServices;
import fr.m2m.hal.platform.portable.mantis.PlatformMantis;
import fr.m2m.hal.platform.portable.salamander.PlatformSalamander;

import java.io.File;
import java.util.Optional;

/**
 * The builder CaptureHALPlatformPortableBuilder will automatically instanciate a portable platform. It will take care of creating the correct
 * instance depending on the hardware identification when the platform type or the US mux is set to AUTO.
 */
public class CaptureHALPlatformPortableBuilder implements IPlatformBuilder {

    /**
     * Returns null when the resolved type is none of the six handled values, for example if
     * hardware identification reports a type not listed below.
     */
    public IPlatform createPlatform(File fileDriverPath, File fileFPGAPath, File fileFPGAEmuPath, EnumPlatform platformType, EnumMuxUS muxus, Optional<IPlatformUiHelper> uiHelper) {
        IPlatform platform = null;

        EnumPlatform platformTypeAux = platformType;
        // Only AUTO triggers hardware identification; an explicit type or mux is used as given, so
        // identification is never queried when both are explicit.
        if (platformType == EnumPlatform.AUTO) {
            platformTypeAux = HwIdentification.get().getPlatform();
        }

        EnumMuxUS muxusAux = muxus;
        if (muxus == EnumMuxUS.MUX_AUTO) {
            muxusAux = HwIdentification.get().getMuxUS();
        }

        // Creation
        switch (platformTypeAux) {
        case GEKKO:
            platform = new PlatformGekko(fileDriverPath, fileFPGAPath, muxusAux, false, getHCMSystem());
            break;

        // Emulated variants load fileFPGAEmuPath instead of fileFPGAPath and pass true as the
        // fourth argument; fileFPGAEmuPath is otherwise unused.
        case GEKKO_EMU:
            platform = new PlatformGekko(fileDriverPath, fileFPGAEmuPath, muxusAux, true, getHCMSystem());
            break;

        case MANTIS:
            platform = new PlatformMantis(fileDriverPath, fileFPGAPath, muxusAux, false, getHCMSystem());
            break;

        case MANTIS_EMU:
            platform = new PlatformMantis(fileDriverPath, fileFPGAEmuPath, muxusAux, true, getHCMSystem());
            break;

        case SALAMANDER:
            platform = new PlatformSalamander(fileDriverPath, fileFPGAPath, muxusAux, false, getHCMSystem());
            break;

        case SALAMANDER_EMU:
            platform = new PlatformSalamander(fileDriverPath, fileFPGAEmuPath, muxusAux, true, getHCMSystem());
            break;

        default:
            break;
        }

        return platform;
    }

    /**
     * Builds no driver, FPGA or HCM state, so it can serve recorded frames without a device.
     */
    public IPlatformFrameServices createPlatformForReviewOnly(EnumPlatform platformType) {
        IPlatformFrameServices platformFrameServices = null;

        switch (platformType) {
        case GEKKO:
        case GEKKO_EMU:
        case MANTIS:
        case MANTIS_EMU:
        case SALAMANDER:
        case SALAMANDER_EMU:
            // We use PlatformGekkoGenericFrameServices class for all supported platforms
            platformFrameServices = new PlatformGekkoGenericFrameServices();
            break;

        default:
            break;
        }

        return platformFrameServices;
    }

    private HCMSystem hcmSystem = null;

    private IHCMSystem getHCMSystem() {

        // Initialize HCM
        if (hcmSystem == null) {
            hcmSystem = new HCMSystem();
        }

        // Checked on every call, so a system whose earlier initialization was incomplete is
        // initialized again before being passed to a platform.
        if (!hcmSystem.isFullyInitialized()) {
            hcmSystem.initialize();
        }

        return hcmSystem;
    }
}
