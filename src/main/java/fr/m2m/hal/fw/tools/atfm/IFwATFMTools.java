package fr.m2m.hal.fw.tools.atfm;

import fr.m2m.hal.fw.tools.IHALFirmwareTools;

/**
 * The tools of an ATFM firmware.
 */
public interface IFwATFMTools extends IHALFirmwareTools {
}
