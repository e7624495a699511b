package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.AcquisitionInformation;
import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.acquisitionEngine.FrameProcessor;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

public abstract class GekkoGenericFwGenericAcquisitionInformationGenerator implements IAcquisitionInformationGenerator {

  /**
   * Firmware frames are aligned on this block size; getAlignmentPaddingCount pads up to the next
   * multiple of it.
   */
  private static final int FRAME_SIZE_PADDING_BLOCK_SIZE = 8; // Bytes

  /** The platform properties. */
  private final IPlatformProperties platformProperties;

  /** The firmware properties. */
  private final IHALFirmwareProperties fwProperties;

  /** The platform tools */
  private final IPlatformTools tools;

  /**
   * Instantiates a new GekkoGenericFwGenericAcquisitionInformationGenerator with the specified platform properties,
   * firmware properties and platform tools.
   *
   * @param platformProperties the platform properties
   * @param fwProperties       the firmware properties
   * @param tools              the platform tools
   */
  public GekkoGenericFwGenericAcquisitionInformationGenerator(IPlatformProperties platformProperties,
      IHALFirmwareProperties fwProperties, IPlatformTools tools) {
    this.platformProperties = platformProperties;
    this.fwProperties = fwProperties;
    this.tools = tools;
  }

  /**
   * Called once per salvo index from 0 to salvoCount - 1; the result is then scaled by the 1.02
   * buffer ratio before it is stored.
   */
  public abstract double computeProcessTriggerDuration(IFullSettingsDataGeneric fullSettings, int salvoIndex);

  public abstract double computeProcessTriggerDurationFromPRF(IFullSettingsDataGeneric fullSettings, int salvoIndex);

  public abstract double getPRFShotUT(ISalvoBase salvo);

  /**
   * The cast throws ClassCastException when the settings are not IFullSettingsDataGeneric.
   */
  @Override
  public IAcquisitionInformationEx getAcquisitionInformation(IFullSettingsData fullSettings) {
    // Cast instance
    IFullSettingsDataGeneric fullSettingsD = (IFullSettingsDataGeneric) fullSettings;

    // Compute frame sizes
    int fwFrameSize = this.getFwFrameSize(fullSettingsD);
    // Both sizes are computed from the same settings. With no software block the software size
    // equals the firmware size.
    int swFrameSize = this.getSwFrameSize(fullSettingsD);

    // Create information regarding salvoes
    return createAcquisitonInformation(
        fullSettingsD,
        fwFrameSize,
        swFrameSize,
        platformProperties.getStorageSpeedMax(),
        platformProperties.getPrfMin());
  }

  /**
   * Method creating the acquisition information.
   *
   * @param fullSettingsData  The settings data
   * @param fwFrameSize       The firmware frame size
   * @param swFrameSize       The software frame size
   * @param storageSpeedMax   The maximum bandwidth in MBps
   * @param prfMin            The minimum period (us)
   *
   * @return The acquisition informations.
   */
  private AcquisitionInformation createAcquisitonInformation(IFullSettingsDataGeneric fullSettingsData, int fwFrameSize,
      int swFrameSize, double storageSpeedMax, double prfMin) {
    // On dimensionne le buffer à 1.02 * frameSize
    double bufferSpareRatio = 1.02;

    // Retreive inforamtions
    int salvoCount = fullSettingsData.getSalvoes().size();

    // Timeslots
    double[] prfShotUTs = new double[salvoCount];
    int[] timeslotCountBySalvo = new int[salvoCount];
    double[] processTriggerDurations = new double[salvoCount];
    double[] processTriggerDurationsFromPRF = new double[salvoCount];
    double[] samplingFrequencies = new double[salvoCount];
    IGate[][] gates = new IGate[salvoCount][];

    // Translate
    for (int s : MathUtil.count(salvoCount)) {
      prfShotUTs[s] = getPRFShotUT(fullSettingsData.getSalvoes().get(s));
      timeslotCountBySalvo[s] = fullSettingsData.getSalvoes().get(s).getTimeslotCount();
      // A 2% margin is applied to processing durations, e.g. 100 us becomes 102 us.
      processTriggerDurations[s] = computeProcessTriggerDuration(fullSettingsData, s) * bufferSpareRatio;
      processTriggerDurationsFromPRF[s] = computeProcessTriggerDurationFromPRF(fullSettingsData, s)
          * bufferSpareRatio;
      // Only ISalvo entries fill gates and sampling frequencies; for other salvoes gates[s] stays
      // null and samplingFrequencies[s] stays 0.0.
      if (fullSettingsData.getSalvoes().get(s) instanceof ISalvo) {
        ISalvo salvo = (ISalvo) fullSettingsData.getSalvoes().get(s);
        gates[s] = salvo.getGates().stream().toArray(IGate[]::new);
        samplingFrequencies[s] = salvo.getTransducerReception().getSamplingFrequency();
      }
    }

    return createAcquisitonInformation(
        fwFrameSize,
        swFrameSize,
        salvoCount,
        timeslotCountBySalvo,
        prfShotUTs,
        processTriggerDurations,
        processTriggerDurationsFromPRF,
        samplingFrequencies,
        gates,
        storageSpeedMax,
        fullSettingsData.getTrigger(),
        prfMin);
  }

  public IPlatformProperties getPlatformProperties() {
    return platformProperties;
  }

  public IHALFirmwareProperties getFwProperties() {
    return fwProperties;
  }

  public IPlatformTools getTools() {
    return tools;
  }

  /**
   * Method returning the current frame footer size, considering the start address of the footer inside the frame.
   *
   * @param address  the address offset in bytes in the frame of the footer
   * @param padding  Whether the frame should be padded to a multiple of {@linkplain #FRAME_SIZE_PADDING_BLOCK_SIZE} or not
   *
   * @return the footer size (in bytes)
   */
  @Override
  public int getFrameFooterSize(int address, boolean padding) {
    // Fixed footer part (in bytes)
    int footerSize = 6;
    // If we forced the alignment
    if (padding) {
      // Add a padding to complete to a multiple of FRAME_SIZE_PADDING_BLOCK_SIZE
      footerSize += this.getAlignmentPaddingCount(address + footerSize);
    }
    // The footer is 6 fixed bytes, plus padding when requested. With the footer at address 100,
    // the frame would end at 106; 106 % 8 = 2, so 6 bytes are added, giving a 12-byte footer and a
    // 112-byte frame.
    return footerSize;
  }

  /**
   * Frame layout order is header, shot block, FMC block, then footer, so the footer starts right
   * after the FMC block.
   */
  @Override
  public int getFrameFooterAddress(IFullSettingsData fullSettings) {
    // Return the frame footer address
    return this.getFrameHeaderSize() + this.getShotBlockSize(fullSettings)
        + this.getFMCBlockSize(fullSettings);
  }

  @Override
  public int getFrameSize(IFullSettingsData fullSettings) {
    // The reported frame size is always the software frame size, which may differ from the
    // firmware one.
    return getSwFrameSize(fullSettings);
  }

  @Override
  public int getFwFrameSize(IFullSettingsData fullSettings) {
    // Get the footer address in the firmware frame
    int footerAddress = getFrameFooterAddress(fullSettings);

    // Get the fw frame size
    int fwFrameSize = footerAddress + this.getFrameFooterSize(footerAddress, true);

    return fwFrameSize;
  }

  @Override
  public int getSwFrameSize(IFullSettingsData fullSettings) {
    // Size of the software block, if any
    int swBlockSize = getSwBlockSize(fullSettings);

    // Without a software block, the software frame size is the fw frame size
    if (swBlockSize > 0) {
      // Manual computation
      int swFrameSize = this.getFrameHeaderSize() + swBlockSize + this.getFMCBlockSize(fullSettings);

      // Software frame: header, software block and FMC block, then a 6-byte footer with no
      // padding. When FrameProcessor.KEEP_FW_DATA_SLOT is set, shot block space is added after the
      // footer to keep the raw shot data.
      return swFrameSize + this.getFrameFooterSize(swFrameSize, false) // No padding applied here
          // Optionally reserve space to keep the raw shot data
        + (FrameProcessor.KEEP_FW_DATA_SLOT ? this.getShotBlockSize(fullSettings) : 0);
    } else {
      // A software block size of zero or below falls back to the padded firmware frame.
      return this.getFwFrameSize(fullSettings);
    }
  }

  /**
   * Method for computing the padding required to align the given offset on a multiple of {@link #FRAME_SIZE_PADDING_BLOCK_SIZE}.
   *
   * @param offset the offset to align
   * @return the extra offset
   */
  public final int getAlignmentPaddingCount(int offset) {
    // For a non-negative offset the result is 0 to 7, e.g. offset 13 gives 3 and offset 16 gives
    // 0. For a negative offset Java's % is negative, so the result exceeds 8, e.g. -3 gives 11.
    int padding = 0;
    if (offset % FRAME_SIZE_PADDING_BLOCK_SIZE != 0) {
      padding = FRAME_SIZE_PADDING_BLOCK_SIZE - (offset % FRAME_SIZE_PADDING_BLOCK_SIZE);
    }
    return padding;
  }

  /**
   * Method creating the acquisition information.
   *
   * @param fwFrameSize                  The firmware frame size
   * @param swFrameSize                  The software frame size (if no hardware support)
   * @param salvoCount                   The number of salvoes
   * @param timeslotCount                The timeslot count by salvo
   * @param prfShotUTs                   The PRF minimum by salvo
   * @param processTriggerDurations      The processing durations when trigger application is required
   * @param processTriggerDurationsFromPRF The processing durations when processing at PRF application is required
   * @param samplingFrequencies          The sampling frequencies (MHz)
   * @param gates                        The gates for the salvos
   * @param storageSpeedMax              The maximum bandwidth in MBps
   * @param triggerset                   PRF trigger
   * @param prfMin                       minimum PRF
   *
   * @return The acquisition informations.
   */
  private AcquisitionInformation createAcquisitonInformation(int fwFrameSize, int swFrameSize, int salvoCount,
      int[] timeslotCount, double[] prfShotUTs,
      double[] processTriggerDurations, double[] processTriggerDurationsFromPRF, double[] samplingFrequencies,
      IGate[][] gates, double storageSpeedMax, ITrigger triggerset, double prfMin) {
    return new AcquisitionInformation(fwFrameSize, swFrameSize, salvoCount, timeslotCount, prfShotUTs,
        processTriggerDurations, processTriggerDurationsFromPRF, samplingFrequencies, gates, storageSpeedMax,
        triggerset, prfMin);
  }
}
