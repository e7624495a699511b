package fr.m2m.hal.identification;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;

/**
 * The identity of the unit the HAL runs on: platform, ultrasound multiplexer and CPU board revision.
 * The unit's installation sets it with the system properties hal.platform (an EnumPlatform name),
 * hal.muxUS (an EnumMuxUS name) and hal.cpuRevision (an integer).
 */
public class HwIdentification {

    private static final HwIdentification INSTANCE = new HwIdentification();

    private HwIdentification() {
    }

    public static HwIdentification get() {
        return INSTANCE;
    }

    public EnumPlatform getPlatform() {
        return EnumPlatform.valueOf(read("hal.platform"));
    }

    public EnumMuxUS getMuxUS() {
        return EnumMuxUS.valueOf(read("hal.muxUS"));
    }

    public int getCPURevision() {
        return Integer.parseInt(read("hal.cpuRevision"));
    }

    private static String read(String property) {
        String value = System.getProperty(property);
        if (value == null) {
            throw new HALInternalException("Unit not identified: system property " + property + " is not set !");
        }
        return value.trim();
    }
}
