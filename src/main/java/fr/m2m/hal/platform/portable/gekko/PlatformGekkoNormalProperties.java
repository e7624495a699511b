/*
 * Gekko-specific values layered over the shared Gekko properties. They cover which VCO pairs
 * suffer convolution cross talk, platform identity under emulation, and the temperature cut for
 * the one known sensor revision. They also define four pulse-tension groups that all share the
 * global limits.
 */
package fr.m2m.hal.platform.portable.gekko;

import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGenericProperties;

public class PlatformGekkoNormalProperties extends PlatformGekkoGenericProperties {
    public PlatformGekkoNormalProperties(boolean emulationMode, EnumMuxUS muxType) {
        super(emulationMode, muxType);
    }


    /**
     * Symmetric in its arguments: (1,2) and (4,3) are true, while (2,3) or a VCO paired with
     * itself is false.
     */
    public boolean hasConvCrossTalk(int vcoIndexA, int vcoIndexB) {
        // Convolution cross talk if VCOs are specific couple
        return (vcoIndexA == 1 && vcoIndexB == 2) || (vcoIndexA == 2 && vcoIndexB == 1) ||
                (vcoIndexA == 3 && vcoIndexB == 4) || (vcoIndexA == 4 && vcoIndexB == 3);
    }


    @Override public EnumPlatform getPlatform() {
        return useEmulation() ? EnumPlatform.GEKKO_EMU : EnumPlatform.GEKKO;
    }





    // EEPROM Hardware
    @Override
    public double convertTemperatureCutSensorRevision(int temperatureCutSensorRevision) {
        // Only revision 0 is known and maps to 60.0; any other revision throws
        // HALUnsupportedOperationException.
        switch (temperatureCutSensorRevision) {
            case 0:
                return 60.0;
            default:
                throw new HALUnsupportedOperationException();
        }
    }

    // Hardware Calibration
    @Override public int getPaPulseTensionGroupCount() {
        return 4;
    }


    /**
     * The group index is ignored, so each of the four groups reports the platform-wide maximum,
     * and likewise the minimum below.
     */
    @Override public double getPaPulseTensionMaxPerGroup(int i) {
        return getPaPulseTensionMax();
    }


    @Override public double getPaPulseTensionMinPerGroup(int i) {
        return getPaPulseTensionMin();
    }
}
