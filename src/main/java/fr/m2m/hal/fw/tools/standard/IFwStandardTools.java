package fr.m2m.hal.fw.tools.standard;

import fr.m2m.hal.fw.tools.IHALFirmwareTools;

/**
 * The tools of a standard firmware.
 */
public interface IFwStandardTools extends IHALFirmwareTools {
}
