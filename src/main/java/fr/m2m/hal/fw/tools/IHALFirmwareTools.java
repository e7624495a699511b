package fr.m2m.hal.fw.tools;

import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;

/**
 * The tools of a firmware.
 */
public interface IHALFirmwareTools {

    /**
     * @return these tools as TFM firmware tools.
     * @throws HALUnsupportedOperationException when the firmware is not a TFM one
     */
    default IFwTFMTools asFwTFMTools() {
        if (this instanceof IFwTFMTools) {
            return (IFwTFMTools) this;
        }
        throw new HALUnsupportedOperationException("Not the tools of a TFM firmware");
    }
}
