/*
 * Computes byte sizes of the shot, software and FMC data blocks, and estimated acquisition
 * durations, for TFM salvoes, reusing the platform properties and tools held by the generic
 * generator it extends. Each block size is a field-by-field running sum over the salvo list. The
 * shot and FMC sizes return 0 when no salvo has the relevant flag set, and they reject salvoes
 * that are not ISalvoTFM. The two duration estimates share one formula, are scaled by a boost
 * factor and a platform factor, and differ only in how the in-medium time is derived.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericAcquisitionInformationGenerator;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.List;

public class GekkoGenericFwTFMAcquisitionInformationGenerator extends GekkoGenericFwGenericAcquisitionInformationGenerator {

    /**
     * Fixed header byte count, returned as is by getFrameHeaderSize whatever the settings.
     */
    private static final int FRAME_HEADER_SIZE = 76;

    /**
     * Bytes per amplitude sample in pixel and echo-dynamic data.
     */
    private static final int DATA_AMPLITUDE_SIZE = 2;

    /**
     * Bytes per index, counter or checksum word in the block layouts.
     */
    private static final int DATA_INDEX_SIZE = 2;

    private final boolean hr;

    public GekkoGenericFwTFMAcquisitionInformationGenerator(final IPlatformProperties platformProperties,
            final IHALFirmwareProperties fwProperties, final IPlatformTools tools, final boolean hr) {
        super(platformProperties, fwProperties, tools);
        this.hr = hr;
    }

    @Override
    public int getFrameHeaderSize() {
        return FRAME_HEADER_SIZE;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public int getShotBlockSize(final IFullSettingsData settings) {
        final IFullSettingsDataGeneric realSettings = (IFullSettingsDataGeneric) settings;
        int size = 0;
        boolean allSalvoDisable = true;

        // Opcode
        size += 2;

        // Length
        size += 2;

        // Two more fixed block-header fields, counted once per block and not per salvo.
        size += 16;
        size += 2;

        if (realSettings.getSalvoes() != null) {
            for (final ISalvoBase pSalvo : realSettings.getSalvoes()) {
                // The ISalvo test runs first, so a salvo that implements both interfaces is
                // rejected. Type checks also run before isEnabled, so a disabled salvo of the
                // wrong type still throws.
                if (pSalvo instanceof ISalvo) {
                    throw new HALSettingsGeneratorDataInvalidException(
                            "Unsupported type of salvo \"" + pSalvo.getClass() + "\"");
                } else if (pSalvo instanceof ISalvoTFM) {

                    final ISalvoTFM salvoTFM = (ISalvoTFM) pSalvo;
                    if (salvoTFM.isEnabled()) {
                        allSalvoDisable = false;

                        // Salvo header

                        size += DATA_INDEX_SIZE;
                        size += DATA_INDEX_SIZE;
                        // Three 4-byte fields follow the two index words, which makes the salvo
                        // header 2+2+4+4+4 = 16 bytes.
                        size += Integer.BYTES;
                        size += Integer.BYTES;
                        size += Integer.BYTES;

                        // Nb of normal ping rx data = reception ctrl seq count
                        size += DATA_INDEX_SIZE;

                        // Nb of TFM ping data
                        size += DATA_INDEX_SIZE;

                        // Three further 2-byte words, giving 6 bytes before the pixel map.
                        size += DATA_INDEX_SIZE;
                        size += DATA_INDEX_SIZE;
                        size += DATA_INDEX_SIZE;

                        // Pixel data
                        size += DATA_AMPLITUDE_SIZE * salvoTFM.getPixelXCount() * salvoTFM.getPixelYCount();

                        // Checksum
                        size += DATA_INDEX_SIZE;
                    }
                } else {
                    throw new HALSettingsGeneratorDataInvalidException(
                            "Unknown type of salvo \"" + pSalvo.getClass() + "\"");
                }
            }
        }

        // When no salvo is enabled, including a null or empty list, the fixed header counted above
        // is dropped, so an absent block costs nothing.
        if (allSalvoDisable) {
            return 0;
        }

        return size;
    }

    @Override
    public int getSwBlockSize(final IFullSettingsData fullSettings) {
        // Unlike the shot block, every TFM salvo is counted whether or not it is enabled, and
        // other salvo types are skipped without error. The salvo list must be non-null here.
        // Example: one TFM salvo with no optional data gives 10 fixed bytes, plus 28 for the
        // salvo, plus 2 for the extension, which is 40.
        final IFullSettingsDataGeneric settings = (IFullSettingsDataGeneric) fullSettings;
        int size = 0;

        // Fixed 10-byte start of the block: 4 + 4 + 2.
        size += Integer.BYTES;
        size += Integer.BYTES;
        size += Integer.BYTES / 2;
        for (int i = 0; i < settings.getSalvoes()
                .size(); i++) {
            final ISalvoBase iSalvoBase = settings.getSalvoes()
                    .get(i);
            if (iSalvoBase instanceof ISalvoTFM) {
                final ISalvoTFM pSalvo = (ISalvoTFM) iSalvoBase;

                // Tx reception channel mask
                size += Integer.BYTES / 2;

                // Tx channel reception mask
                size += Integer.BYTES;

                // Excitation pulse time
                size += Integer.BYTES;
                // Closes the per-salvo header: 4 + 2 + 2 bytes, so with the fields above it totals
                // 18 bytes.
                size += Integer.BYTES;
                size += Integer.BYTES / 2;
                size += Integer.BYTES / 2;
                // The loop runs exactly once, so each salvo adds one copy of the data below.
                for (int j = 0; j < 1; j++) {
                    // Five 2-byte words that are always present, 10 bytes.
                    size += DATA_INDEX_SIZE;
                    size += DATA_INDEX_SIZE;
                    size += DATA_INDEX_SIZE;
                    size += DATA_INDEX_SIZE;
                    size += DATA_INDEX_SIZE;
                    // Pixel data adds a 2-byte index plus 2 bytes per pixel. For 10x20 pixels that
                    // is 2 + 400 = 402 bytes.
                    if (pSalvo.isPixelDataEnabled()) {
                        size += DATA_INDEX_SIZE;
                        size += DATA_AMPLITUDE_SIZE * pSalvo.getPixelXCount() * pSalvo.getPixelYCount();

                    }
                    // Adds two records, each a 2-byte index plus 2 bytes per X pixel. With 10 X
                    // pixels that is 2 * (2 + 20) = 44 bytes.
                    if (pSalvo.isEchoDynXEnabled()) {
                        size += DATA_INDEX_SIZE * 1;
                        size += DATA_AMPLITUDE_SIZE * pSalvo.getPixelXCount();

                        size += DATA_INDEX_SIZE * 1;
                        size += DATA_AMPLITUDE_SIZE * pSalvo.getPixelXCount();

                    }

                    // The Z records are sized by the Y pixel count. With 20 Y pixels that is 2 *
                    // (2 + 40) = 84 bytes.
                    if (pSalvo.isEchoDynZEnabled()) {

                        size += DATA_INDEX_SIZE * 1;
                        size += DATA_AMPLITUDE_SIZE * pSalvo.getPixelYCount();
                        size += DATA_INDEX_SIZE * 1;
                        size += DATA_AMPLITUDE_SIZE * pSalvo.getPixelYCount();
                    }
                }
            }
        }

        /* Extension */

        size += 2;

        return size;
    }

    /**
     * Returns microseconds: the timeslot count times the per-timeslot time, where each delay,
     * depth or rx count weighs 1e-8 and each tx weighs 2/tx_clk. To this it adds the ping, TSN,
     * map and preparation times, then multiplies by 1e6 and by the boost factor. Example: 1
     * timeslot, 1 tx, 100 rx, delay 10, offset 0 and depth 20 give (3100e-8 + 2.5e-9 + 2.5e-9 +
     * 5e-6 + 2e-6 + 5e-6) * 1e6, which is about 43.0 before the boost factor.
     */
    @Override
    public double computeProcessTriggerDuration(final IFullSettingsDataGeneric settings, final int indexOfSalvo) {
        final ISalvoTFM salvoTFM = (ISalvoTFM) settings.getSalvoes()
                .get(indexOfSalvo);

        // Time : ms for frequency clock
        final double time = 100.0;

        // Divisor for tx sequence time: each tx costs 2 ticks per timeslot.
        final double tx_clk = 8E08;

        // /* Durée */
        final int nb_timeslot = salvoTFM.getTimeslotCount();

        // /* Nb source/capteur */
        final int nb_tx = salvoTFM.getTofXCount() * salvoTFM.getTofYCount();
        final int nb_rx = salvoTFM.getPixelXCount() * salvoTFM.getPixelYCount();

        // /* durée calcul TSN */
        final double min_tsn_duration = 5D / 1000_000;// durée minimum d'un timeslot

        // 5e-6 per timeslot, so 4 timeslots add 2e-5 before conversion.
        final double tsn_time = min_tsn_duration * nb_timeslot;

        /* durée des sequences */
        final double ping_tx_time = (nb_tx * nb_timeslot * 2 / tx_clk);

        /* durée calcul map */
        final double data_ping_time = 1e-08 * (nb_rx) * 2;

        /* durée aller-retour dans le milieu - cas particulier */
        final int delay = (int) ((salvoTFM.getSamplingDelay() + salvoTFM.getSamplingDelayOffset()) * time);
        // Delay and depth are scaled by 100 and truncated toward zero, so a delay of 10.257 gives
        // 1025.
        final int depth = (int) ((salvoTFM.getSamplingDepth()) * time);

        /* Temps de préparation de l'acquisition */
        final double pre_acquisition_time = 5e-06;

        // Starts at 1.0. Boost raises it to about 1.1429.
        double boostFactor = 1.0;
        if (salvoTFM.isBoostEnabled()) {
            /* si boost */
            boostFactor = 1.1428571428571428;
        }

        // On these platforms the factor is further multiplied by about 0.5556, giving about 0.5556
        // without boost and about 0.6349 with boost. Other platforms keep 1.0 or about 1.1429.
        switch (this.getPlatformProperties()
                .getPlatform()) {
            case GEKKO:
            case GEKKO_EMU:
            case SALAMANDER:
            case SALAMANDER_EMU:
                boostFactor *= 0.5555555555555556;
                break;

            default:
                break;
        }

        /* durée totale en us */
        final double acqu_time = (nb_timeslot
                * ((delay + depth + nb_rx)
                        / 100000000.0 + nb_tx * 2 / tx_clk) + ping_tx_time + tsn_time
                + data_ping_time + pre_acquisition_time) * 1000000 * boostFactor;

        return acqu_time;
    }

    /**
     * Same formula as computeProcessTriggerDuration, except that delay plus depth is replaced by
     * (int)(100 / PRF). Example: a PRF of 2 gives 50. A PRF of 0 makes the double division
     * infinite, and the int cast then yields Integer.MAX_VALUE.
     */
    @Override
    public double computeProcessTriggerDurationFromPRF(final IFullSettingsDataGeneric settings,
            final int indexOfSalvo) {
        final ISalvoTFM salvoTFM = (ISalvoTFM) settings.getSalvoes()
                .get(indexOfSalvo);

        // Time : ms for frequency clock
        final double time = 100.0;

        final double tx_clk = 8E08;

        // /* Durée */
        final int nb_timeslot = salvoTFM.getTimeslotCount();

        // /* Nb source/capteur */
        final int nb_tx = salvoTFM.getTofXCount() * salvoTFM.getTofYCount();
        final int nb_rx = salvoTFM.getPixelXCount() * salvoTFM.getPixelYCount();

        // /* durée calcul TSN */
        final double min_tsn_duration = 5D / 1000_000;

        final double tsn_time = min_tsn_duration * nb_timeslot;

        /* durée des sequences */
        final double ping_tx_time = (nb_tx * nb_timeslot * 2 / tx_clk);

        /* durée calcul map */
        final double data_ping_time = 1e-08 * nb_rx * 2;

        /* durée aller-retour dans le milieu - cas particulier */
        final int total = (int) (1D / salvoTFM.getPRF() * time);

        /* Temps de préparation de l'acquisition */
        final double pre_acquisition_time = 5e-06;

        double boostFactor = 1.0;
        if (salvoTFM.isBoostEnabled()) {
            /* si boost */
            boostFactor = 1.1428571428571428;
        }

        switch (this.getPlatformProperties()
                .getPlatform()) {
            case GEKKO:
            case GEKKO_EMU:
            case SALAMANDER:
            case SALAMANDER_EMU:
                boostFactor *= 0.5555555555555556;
                break;

            default:
                break;
        }

        /* durée totale en us */
        final double acqu_time = (nb_timeslot * ((total + nb_rx) / 100000000.0
                + nb_tx * 2 / tx_clk) + ping_tx_time + tsn_time + data_ping_time
                + pre_acquisition_time) * 1000000 * boostFactor;

        return acqu_time;
    }

    /**
     * Returns 1e6 / (2 * (delay + offset + depth)). Example: 10 + 0 + 40 = 50 gives 1e6 / 100 =
     * 10000. A zero sum gives positive infinity in double arithmetic.
     */
    @Override
    public double getPRFShotUT(final ISalvoBase salvo) {
        return (1.0 / ((salvo.getSamplingDelay() + salvo.getSamplingDelayOffset() + salvo.getSamplingDepth())
                * 2) * 1000000);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public int getFMCBlockSize(final IFullSettingsData fullSettings) {
        final IFullSettingsDataGeneric settings = (IFullSettingsDataGeneric) fullSettings;
        int size = 0;
        boolean allSalvoDisable = true;

        // Opcode
        size += 2;

        // Length
        size += 1;
        // The length is counted as two single bytes, still 2 in total as in the shot block.
        size += 1;

        size += 16;
        size += 2;

        if (settings.getSalvoes() != null) {
            for (final ISalvoBase pSalvo : settings.getSalvoes()) {
                if (pSalvo instanceof ISalvo) {
                    throw new HALSettingsGeneratorDataInvalidException(
                            "Unsupported type of salvo \"" + pSalvo.getClass() + "\"");
                } else if (pSalvo instanceof ISalvoTFM) {

                    final ISalvoTFM salvoTFM = (ISalvoTFM) pSalvo;
                    if (salvoTFM.isFMCEnabled()) {
                        allSalvoDisable = false;

                        final double samplingFrequency = salvoTFM.getTransducerReception()
                                .getSamplingFrequency();

                        // Fixed at one acquisition when asking the tools for the gate sample
                        // count. The same count applies to every timeslot and channel of the
                        // salvo.
                        final int nbAcquisition = 1;

                        final int nbShotSample = this.getTools()
                                .computeGateSampleCount(samplingFrequency, salvoTFM.getSamplingDepth(), nbAcquisition);

                        // One pass per index that MathUtil.count yields for the salvo's timeslot
                        // count.
                        for (final Integer timeslotIndex : MathUtil.count(salvoTFM.getTimeslotCount())) {
                            // The channel count is read per timeslot, so timeslots with different
                            // active reception sets add different sizes.
                            final int rxChannelCount = salvoTFM.getTimeslot(timeslotIndex)
                                    .getReceptionActiveChannels()
                                    .size();

                            // RFU
                            size += Integer.BYTES / 2;

                            // FPGA Sync index
                            size += Integer.BYTES / 2;

                            // Stream Id
                            size += Integer.BYTES;

                            // RFU
                            size += Integer.BYTES;
                            // on the fly sttings index
                            size += Integer.BYTES;

                            // Counters
                            size += Integer.BYTES / 2;
                            size += Integer.BYTES / 2;

                            // One block per active reception channel
                            for (int j = 0; j < rxChannelCount; j++) {
                                // Per-channel size: ten 2-byte words (20 bytes), the samples, and
                                // two trailing single bytes.
                                int rxMapSize = 0;

                                rxMapSize += Integer.BYTES / 2;
                                rxMapSize += Integer.BYTES / 2;
                                rxMapSize += Integer.BYTES / 2;
                                rxMapSize += Integer.BYTES / 2;
                                rxMapSize += Integer.BYTES / 2;
                                rxMapSize += Integer.BYTES / 2;
                                rxMapSize += Integer.BYTES / 2;
                                rxMapSize += Integer.BYTES / 2;
                                rxMapSize += Integer.BYTES / 2;
                                rxMapSize += Integer.BYTES / 2;

                                // Two bytes per gate sample, so 100 samples add 200.
                                rxMapSize += nbShotSample * 2;

                                rxMapSize += 1;
                                rxMapSize += 1;
                                size += rxMapSize;
                            }
                        }
                    }
                } else {
                    throw new HALSettingsGeneratorDataInvalidException(
                            "Unknown type of salvo \"" + pSalvo.getClass() + "\"");
                }
            }
        }

        // As in the shot block, the fixed header is dropped when no salvo has FMC enabled.
        if (allSalvoDisable) {
            return 0;
        }

        return size;
    }

}
