package fr.m2m.hal.platform.portable.generic.fw.generic.tools;

import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.IPlatformTools;

/**
 * This class automates the retrieval and storage of the platformTools instances used
 * by the FPGA codebase
 *
 */
public abstract class AGekkoGenericFwGenericTools implements IHALFirmwareTools {
  /**
   * Fixed at construction; subclasses read it through getPlatformTools.
   */
  private final IPlatformTools platformTools;

  /**
   * The reference is kept as passed and never replaced.
   */
  public AGekkoGenericFwGenericTools(IPlatformTools platformTools){
    this.platformTools = platformTools;
  }

  public IPlatformTools getPlatformTools() {
    return this.platformTools;
  }
}
