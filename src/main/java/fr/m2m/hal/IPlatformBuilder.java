package fr.m2m.hal;

import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformUiHelper;

import java.io.File;
import java.util.Optional;

/**
 * Creates the platforms the host drives, and the frame services of the review of recorded data.
 */
public interface IPlatformBuilder {

    /**
     * Creates a platform.
     *
     * @param fileDriverPath  the root of the firmware folders
     * @param fileFPGAPath    the calibration root of the hardware
     * @param fileFPGAEmuPath the calibration root of the emulation
     * @param platformType    the platform, AUTO for the one the hardware identification gives
     * @param muxus           the ultrasound multiplexer, MUX_AUTO for the one the hardware identification gives
     * @param uiHelper        the host's user interface helper
     * @return the platform, null for a type the builder does not create
     */
    IPlatform createPlatform(File fileDriverPath, File fileFPGAPath, File fileFPGAEmuPath, EnumPlatform platformType, EnumMuxUS muxus, Optional<IPlatformUiHelper> uiHelper);

    /**
     * @return the frame services of the platform type, null for a type the builder does not create
     */
    IPlatformFrameServices createPlatformForReviewOnly(EnumPlatform platformType);
}
