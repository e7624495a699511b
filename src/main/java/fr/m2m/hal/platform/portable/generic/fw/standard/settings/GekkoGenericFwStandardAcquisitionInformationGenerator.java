/*
 * Computes the byte sizes of acquisition data produced by the standard generic firmware, and
 * estimates how long each salvo takes, either from a processing-time model or from the salvo PRF.
 * getShotBlockSize walks every salvo, timeslot and gate, adding fixed overheads plus two bytes per
 * gate sample. It also adds optional saturation-detection data, while the FMC and software blocks
 * are reported as zero. Sample counts come from the platform tools returned by getTools(), so
 * their conversion rules live there.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard.settings;

import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericAcquisitionInformationGenerator;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

public class GekkoGenericFwStandardAcquisitionInformationGenerator extends GekkoGenericFwGenericAcquisitionInformationGenerator {

    /**
     * Generic frame header size
     */
    private static final int FRAME_HEADER_SIZE = 76;

    public GekkoGenericFwStandardAcquisitionInformationGenerator(IPlatformProperties platformProperties, IHALFirmwareProperties firmwareProperties, IPlatformTools platformTools) {
        super(platformProperties, firmwareProperties, platformTools);
    }

    @Override
    public int getFrameHeaderSize() {
        // There is a 76 bytes long header
        return FRAME_HEADER_SIZE;
    }

    /**
     * Sums bytes as 22 for the salvo list, then per timeslot 24, plus 16 and two per sample for
     * each enabled signal decimation factor, 16 per peak-enabled gate, saturation data and a
     * 2-byte trailer. Example: one salvo, one timeslot, one gate with one signal factor giving 100
     * samples, no saturation: 22+24+16+200+2 = 264.
     */
    @Override
    public int getShotBlockSize(IFullSettingsData data) {

        IFullSettingsDataGeneric genericData = (IFullSettingsDataGeneric) data;

        int shotBlockSize = 0;

        // Stays true for a null or empty salvo list, or when no gate enables a signal or peak; the
        // size is then forced to 0 even though overheads were already added.
        boolean noSalvo = true;
        if (genericData.getSalvoes() != null) {
            shotBlockSize = 22;

            for (ISalvoBase salvoBase : genericData.getSalvoes()) {
                if (salvoBase instanceof ISalvo) {
                    ISalvo salvo = (ISalvo) salvoBase;

                    double samplingFrequencyMHz = salvo.getTransducerReception().getSamplingFrequency();

                    for (int timeslot : MathUtil.count(salvoBase.getTimeslotCount())) {

                        shotBlockSize += 24;
                        double signalGateLengthMax = 0;
                        for (IGate gate : salvo.getGates()) {
                            for (int decimationFactor : gate.getDecimationFactors()) {
                                if (gate.isSignalEnabled(decimationFactor)) {
                                    noSalvo = false;
                                    if (gate.getLength(timeslot) > signalGateLengthMax) {
                                        signalGateLengthMax = gate.getLength(timeslot);
                                    }
                                    int gateSampleCount = this.getTools().computeGateSampleCount(samplingFrequencyMHz, gate.getLength(timeslot), decimationFactor);
                                    shotBlockSize += 16;
                                    shotBlockSize += gateSampleCount * 2;
                                }
                            }
                            if (gate.isPeakEnabled()) {
                                noSalvo = false;
                                shotBlockSize += 14;
                                shotBlockSize += 2;
                            }
                        }

                        // If saturation is enabled, there is supplementary data for each trigger
                        if (genericData.isSaturationDetectionEnabled()) {
                            int digitSampleCount = this.getTools().computeDigitSampleCount(samplingFrequencyMHz, salvo.getSamplingDepth());
                            // Rounds up to whole sets of eight samples, one byte each, then pads
                            // an odd count to even. Example: 20 samples give 3 sets, padded to 4,
                            // plus 8 = 12 bytes.
                            int digitSetCount = (digitSampleCount % 8 == 0) ? (digitSampleCount / 8) : (digitSampleCount / 8) + 1;
                            boolean includeAlignment = (digitSetCount % 2 == 0) ? false : true;

                            shotBlockSize += (includeAlignment) ? digitSetCount + 1 : digitSetCount;
                            shotBlockSize += 8;
                        }

                        // Each trigger ends with 2 more bytes
                        shotBlockSize += 2;
                    }
                }
                else if (salvoBase instanceof ISalvoTFM) {
                    throw new HALSettingsGeneratorDataInvalidException("Unsupported type of salvo \"" + salvoBase.getClass() + "\"");
                }
                else {
                    throw new HALSettingsGeneratorDataInvalidException("Unknown type of salvo \"" + salvoBase.getClass() + "\"");
                }

            }
        }

        if (noSalvo) {
            shotBlockSize = 0;
        }

        return shotBlockSize;
    }

    @Override
    public int getFMCBlockSize(IFullSettingsData data) {
        // Not concerned
        return 0;
    }

    @Override
    public int getSwBlockSize(IFullSettingsData data) {
        // Not managed
        return 0;
    }

    /**
     * Models each timeslot in microseconds and scales it by the averaging step, then divides the
     * sum by 1000. Example: one timeslot, zero delay, 1000 digitized samples, no saturation, no
     * gates or C-scan ids, step 1: 5500 + 10000 = 15500, returned as 15.5.
     */
    @Override
    public double computeProcessTriggerDuration(IFullSettingsDataGeneric genericData, int salvoId) {

        ISalvo salvo = (ISalvo) genericData.getSalvoes().get(salvoId);

        double samplingFrequencyMHz = salvo.getTransducerReception().getSamplingFrequency();

        boolean isSaturationEnabled = genericData.isSaturationDetectionEnabled();

        int processInitTimeus = 5500;
        int processSampleTimeus = 10;

        // Counts the listed C-scan ids themselves, including ids that match no gate;
        // gateCScanActiveCount below counts only ids matching a gate position.
        int cScanGateCount = salvo.getGateIdUsedForCScan().size();

        /** Total time of trace processing */
        double totalProcessTriggerDurationUs = 0;
        for (int timeslot : MathUtil.count(salvo.getTimeslotCount())) {

            double processDurationUs = 0;

            // The sampling delay is scaled by 1000 before being added to the microsecond total.
            double samplingDelayTime = salvo.getSamplingDelay() * 1000.0;
            // Decimation factor 1 gives the full-rate sample count over the whole sampling depth.
            int digitSampleCount = this.getTools().computeGateSampleCount(samplingFrequencyMHz, salvo.getSamplingDepth(), 1);

            int gateSignalActiveCount = 0;
            int gatePeakActiveCount = 0;
            int gateCScanActiveCount = 0;
            int gateProcessSampleCount = 0;

            // Gate positions in the list are compared with the C-scan ids, so an id listed twice
            // counts twice.
            int gateIndex = 0;
            for (IGate gate : salvo.getGates()) {
                for (int decimationFactor : gate.getDecimationFactors()) {
                    if (gate.isSignalEnabled(decimationFactor)) {
                        gateSignalActiveCount++;
                        gateProcessSampleCount += this.getTools().computeGateSampleCount(samplingFrequencyMHz, gate.getLength(timeslot), decimationFactor);
                    }
                }
                if (gate.isPeakEnabled()) {
                    gatePeakActiveCount++;
                }
                if (salvo.getGateIdUsedForCScan() != null) {
                    for (int gateId : salvo.getGateIdUsedForCScan()) {
                        if (gateId == gateIndex) {
                            gateCScanActiveCount++;
                        }
                    }
                }

                gateIndex++;
            }

            // Trigger starts
            processDurationUs += processInitTimeus;
            processDurationUs += samplingDelayTime;

            // Digitized samples are processed twice when saturation detection is enabled
            processDurationUs += (double) digitSampleCount * processSampleTimeus * (isSaturationEnabled ? 2 : 1);

            processDurationUs += processSampleTimeus * gateProcessSampleCount;
            // Each active signal factor or peak gate costs a fixed 100 microseconds (10 × 10) on
            // top of its samples.
            processDurationUs += processSampleTimeus * 10 * (gateSignalActiveCount + gatePeakActiveCount);
            processDurationUs += processSampleTimeus * gateCScanActiveCount;
            processDurationUs += processSampleTimeus * 10 * cScanGateCount;

            // The averaging step multiplies the whole timeslot cost, since each averaged shot
            // repeats the processing.
            totalProcessTriggerDurationUs += processDurationUs * salvo.getTransducerReception().getAverageMode().getStep();
        }

        double processTriggerDuration = totalProcessTriggerDurationUs / 1000.0;

        return processTriggerDuration;
    }

    /**
     * Duration is timeslot count × averaging step / PRF. Example: PRF 2, 4 timeslots, step 2 gives
     * 0.5 × 4 × 2 = 4. A PRF of 0 yields infinity through double division.
     */
    @Override
    public double computeProcessTriggerDurationFromPRF(IFullSettingsDataGeneric genericData, int salvoId) {

        ISalvoBase salvo = genericData.getSalvoes().get(salvoId);

        double timeslotDuration = 1.0 / salvo.getPRF();

        double salvoDurationMs = timeslotDuration * salvo.getTimeslotCount() * salvo.getTransducerReception().getAverageMode().getStep();

        return salvoDurationMs;
    }

    @Override
    public double getPRFShotUT(ISalvoBase salvo) {
        // The timeslot spans delay, offset and depth; doubling it and inverting, scaled by 1e6,
        // gives the PRF. Example: a sum of 50 gives 1e6 / 100 = 10000. A sum of 0 yields infinity.
        double timeslotDuration = salvo.getSamplingDelay() + salvo.getSamplingDelayOffset() + salvo.getSamplingDepth();
        double prf = (1.0 / (2.0 * timeslotDuration)) * 1.0E6;
        return prf;
    }
}
