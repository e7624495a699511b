package fr.m2m.hal.identification;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;

/**
 * The identity of the unit the HAL runs on: platform, ultrasound multiplexer and CPU board revision.
 * The unit's installation sets it with the system properties hal.platform (an EnumPlatform name),
 * hal.muxUS (an EnumMuxUS name) and hal.cpuRevision (an integer); it is read once.
 */
public class HwIdentification {

    private static HwIdentification instance;

    private final EnumPlatform platform;
    private final EnumMuxUS muxUS;
    private final int cpuRevision;

    private HwIdentification() {
        this.platform = EnumPlatform.valueOf(read("hal.platform"));
        this.muxUS = EnumMuxUS.valueOf(read("hal.muxUS"));
        this.cpuRevision = Integer.parseInt(read("hal.cpuRevision"));
    }

    public static synchronized HwIdentification get() {
        if (instance == null) {
            instance = new HwIdentification();
        }
        return instance;
    }

    public EnumPlatform getPlatform() {
        return platform;
    }

    public EnumMuxUS getMuxUS() {
        return muxUS;
    }

    public int getCPURevision() {
        return cpuRevision;
    }

    private static String read(String property) {
        String value = System.getProperty(property);
        if (value == null) {
            throw new HALInternalException("Unit not identified: system property " + property + " is not set !");
        }
        return value.trim();
    }
}
