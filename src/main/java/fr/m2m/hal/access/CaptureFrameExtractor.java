/*
 * Gives typed, read-only views over a captured frame held in a ByteBuffer: trigger timing and
 * coder values, gains, gate signals and peaks, echo lists, images, FMC channel traces, saturation
 * flags and duration statistics. Each extract method rebinds one preallocated inner view to the
 * buffer and selector ids it receives, then returns that same object. Getters decode nothing up
 * front; each call forwards the stored buffer and ids to the shared IFrameCharacteristics, which
 * does all byte-level reading. There is a single view per kind, so a second extract call of the
 * same kind rebinds the object returned by the first. Values must therefore be read before the
 * next extract of that kind, and threads calling one extractor share these views.
 */
package fr.m2m.hal.access;

import fr.m2m.hal.access.frame.IFrameCharacteristics;

import java.nio.ByteBuffer;

/**
 * Implementation d'un extracteur basé sur l'interface IFrameCharacteristics.
 */
public class CaptureFrameExtractor implements IFrameExtractor {
    public static final int SYNCHRO_GATE_DATA_ID = 31;
    /**
     * Data id that ImageData sends to the ATFM profile accessors. HEchoData and VEchoData do not
     * test it, so for them id 30 falls through to the TFM accessors like any other id.
     */
    public static final int ATFM_PROFIL_DATA_ID = 30;
    /**
     * Data id that ImageData, HEchoData and VEchoData send to the ATFM specimen accessors; every
     * other id goes to the TFM accessors, with the id passed along.
     */
    public static final int ATFM_SPECIMEN_DATA_ID = 29;
    /**
     * Decoder shared by every inner view. It alone knows the frame layout, so the views only
     * choose which of its methods to call and with which ids.
     */
    private final IFrameCharacteristics frameCharacteristics;
    /**
     * Each view below is created once with the extractor and reused. Extract methods overwrite its
     * fields instead of allocating, so a view returned earlier changes when the same extract
     * method is called again.
     */
    private final Trigger trigger = new Trigger();
    private final Gain gain = new Gain();
    private final SignalData signalData = new SignalData();
    private final PeakData peakData = new PeakData();
    private final PeakEchoData peakEchoData = new PeakEchoData();
    private final ImageData imageData = new ImageData();
    private final HEchoData hEchoData = new HEchoData();
    private final VEchoData vEchoData = new VEchoData();
    private final ProfileData profileData = new ProfileData();
    private final ChannelData channelData = new ChannelData();
    private final ChannelSaturationData channelSaturationData = new ChannelSaturationData();
    private final SampleSaturationData sampleSaturationData = new SampleSaturationData();
    private final FrameStatistics frameStatistics = new FrameStatistics();
    private final DataStatistics dataStatistics = new DataStatistics();
    private final ShotStatistics shotStatistics = new ShotStatistics();

    /**
     * Inner views reach the decoder through this outer instance, so it is set here, before any
     * getter can run.
     */
    public CaptureFrameExtractor(final IFrameCharacteristics frameCharacteristics) {
        this.frameCharacteristics = frameCharacteristics;
    }

    /**
     * Binds only the buffer; time and coder values are decoded from it each time a getter is
     * called.
     */
    public ITrigger extractTrigger(final ByteBuffer buffer) {
        return trigger.reinit(buffer);
    }

    /**
     * salvoId selects the gain set; the gain getters add a fixed 0 as the second decoder argument.
     */
    public IGain extractGain(final ByteBuffer buffer, final int salvoId) {
        return gain.reinit(buffer, salvoId);
    }

    /**
     * compressionFactor is stored and passed to both the length read and the value read, so the
     * sample count and the values describe the same compressed curve.
     */
    public ICurveData extractSignalData(final ByteBuffer buffer, final int salvoId, final int dataId,
                                        final int compressionFactor, final int shotIndex) {
        return signalData.reinit(buffer, salvoId, dataId, compressionFactor, shotIndex);
    }

    /**
     * The returned peak reports its sample index relative to the gate start rather than as an
     * absolute position.
     */
    public IPeakData extractPeakData(final ByteBuffer buffer, final int salvoId, final int dataId,
                                     final int shotIndex) {
        return peakData.reinit(buffer, salvoId, dataId, shotIndex);
    }

    /**
     * dataId selects which per-salvo list of maxima is read. The count comes from getMaxCount
     * without the buffer.
     */
    public IEchoData extractPeakEchoData(final ByteBuffer buffer, final int salvoId,
                                         final int dataId) {
        return peakEchoData.reinit(buffer, salvoId, dataId);
    }

    /**
     * imageDataType becomes the view's dataId and decides between ATFM profile (30), ATFM specimen
     * (29) and TFM decoding.
     */
    public IImageData extractImageData(final ByteBuffer buffer, final int salvoId, final int imageDataType) {
        return imageData.reinit(buffer, salvoId, imageDataType);
    }

    /**
     * Horizontal echoes: one entry per image column, each giving a row index and a value.
     */
    public IEchoData extractHEchoData(final ByteBuffer buffer, final int salvoId, final int imageDataType) {
        return hEchoData.reinit(buffer, salvoId, imageDataType);
    }

    /**
     * Vertical echoes: one entry per image row, each giving a column index and a value.
     */
    public IEchoData extractVEchoData(final ByteBuffer buffer, final int salvoId, final int imageDataType) {
        return vEchoData.reinit(buffer, salvoId, imageDataType);
    }

    /**
     * The profile is chosen by salvo alone; its samples are ATFM profile depths, one per profile
     * column.
     */
    public ICurveData extractProfileData(final ByteBuffer buffer, final int salvoId,
                                         final int imageDataSelectionType) {
        return profileData.reinit(buffer, salvoId);
    }

    /**
     * shotNumber and channel become the indices that select one FMC trace within the salvo.
     */
    public ICurveData extractChannelData(final ByteBuffer buffer, final int salvoId, final int maschineCode,
                                         final int shotNumber, final int channel) {
        return channelData.reinit(buffer, salvoId, shotNumber, channel);
    }

    public IChannelSaturationData extractChannelSaturationData(final ByteBuffer buffer, final int salvoId,
                                                        final int dataLevel, final int shotNumber) {
        // dataLevel is kept as the view's dataId and, together with salvoId, selects the channel
        // count.
        return channelSaturationData.reinit(buffer, salvoId, dataLevel, shotNumber);
    }

    public ISampleSaturationData extractSampleSaturationData(final ByteBuffer buffer, final int salvoId,
                                                      final int dataLevel, final int shotNumber) {
        // dataLevel is kept as the view's dataId. The sample count depends only on salvo and shot,
        // while each flag read also uses the data id.
        return sampleSaturationData.reinit(buffer, salvoId, dataLevel, shotNumber);
    }

    /**
     * Frame duration needs only the buffer, with no salvo or data selection.
     */
    public IFrameStatistics extractFrameStatisticsData(final ByteBuffer buffer) {
        return frameStatistics.reinit(buffer);
    }

    /**
     * Statistics for a data id without a shot index; the reads use shot index 0.
     */
    public IDataStatistics extractDataStatisticsData(final ByteBuffer buffer, final int salvoId,
                                                   final int dataId) {
        return dataStatistics.reinit(buffer, salvoId, dataId);
    }

    /**
     * Same reads as extractDataStatisticsData, but at the given shot index.
     */
    public IShotStatistics extractShotStatisticsData(final ByteBuffer buffer, final int salvoId,
                                                    final int dataId, final int shotIndex) {
        return shotStatistics.reinit(buffer, salvoId, dataId, shotIndex);
    }




    private class Trigger implements ITrigger {
        private ByteBuffer triggerBuffer;

        /**
         * Returns this so the extract method can hand back the rebound view in one expression.
         */
        public ITrigger reinit(final ByteBuffer triggerBuffer) {
            this.triggerBuffer = triggerBuffer;
            return this;
        }

        public float getTime() {
            return frameCharacteristics.extractTimerValue(triggerBuffer);
        }

        public int getCoderCount() {
            // The count comes from the decoder without the buffer, so it is the same for every
            // trigger buffer passed in.
            return frameCharacteristics.getCodeurCount();
        }

        public int getCoderValue(final int index) {
            return frameCharacteristics.extractCoderValue(triggerBuffer, index);
        }
    }

    private class Gain implements IGain {
        private ByteBuffer gainBuffer;
        private int salvoId;

        public IGain reinit(final ByteBuffer gainBuffer, int salvoId) {
            this.gainBuffer = gainBuffer;
            this.salvoId = salvoId;
            return this;
        }

        public float getGainAna() {
            // The 0 is fixed, so each gain depends only on salvoId and the buffer. The three
            // getters differ only in which gain they decode.
            return frameCharacteristics.extractGainAna(salvoId, 0, gainBuffer);
        }

        public float getGainNum1() {
            return frameCharacteristics.extractGainNum1(salvoId, 0, gainBuffer);
        }

        public float getGainNum2() {
            return frameCharacteristics.extractGainNum2(salvoId, 0, gainBuffer);
        }
    }


    private class SignalData implements ICurveData {
        private ByteBuffer signalDataBuffer;
        private int salvoId;
        private int dataId;
        private int compressionFactor;
        private int shotIndex;

        public ICurveData reinit(final ByteBuffer gateDataBuffer, final int salvoId, final int dataId,
                                 final int compressionFactor, final int shotIndex) {
            this.signalDataBuffer = gateDataBuffer;
            this.salvoId = salvoId;
            this.dataId = dataId;
            this.compressionFactor = compressionFactor;
            this.shotIndex = shotIndex;
            return this;
        }

        public int getSampleCount() {
            // The length is the compressed one: it changes with compressionFactor as well as with
            // salvo, shot and data id.
            return frameCharacteristics.getCompressedGateLength(salvoId, shotIndex, dataId, compressionFactor);
        }

        public float getValue(final int index) {
            return frameCharacteristics.extractGateSignalValue(salvoId, shotIndex, dataId, compressionFactor,
                    signalDataBuffer, index);
        }
    }

    private class PeakData implements IPeakData {
        private ByteBuffer peakDataBuffer;
        private int salvoId;
        private int dataId;
        private int shotIndex;

        public PeakData reinit(final ByteBuffer peakDataBuffer, final int salvoId, final int dataId,
                               final int shotIndex) {
            this.peakDataBuffer = peakDataBuffer;
            this.salvoId = salvoId;
            this.dataId = dataId;
            this.shotIndex = shotIndex;
            return this;
        }

        public boolean isValid() {
            // Requires both the decoder's validity flag and a non-negative relative index. For
            // example, a peak at sample 90 in a gate starting at 100 gives -10 and is reported
            // invalid even when flagged valid.
            return frameCharacteristics.extractGatePeakValidity(salvoId, shotIndex, dataId, peakDataBuffer) && getSampleIndex() >= 0;
        }

        public boolean isNotDetected() {
            return frameCharacteristics.extractGatePeakNotDetected(salvoId, shotIndex, dataId, peakDataBuffer);
        }

        public boolean isSynchroLoss() {
            return frameCharacteristics.extractGatePeakSynchroLoss(salvoId, shotIndex, dataId, peakDataBuffer);
        }

        public int getSampleIndex() {
            // Converts the absolute sample position into one relative to the gate start; for
            // example, a peak at 120 with a gate start of 100 gives 20. Both values are read from
            // the buffer on each call.
            return frameCharacteristics.extractGatePeakSampleIndex(salvoId, shotIndex, dataId, peakDataBuffer)
                    - frameCharacteristics.extractGatePeakGateStart(salvoId, shotIndex, dataId, peakDataBuffer);
        }

        public float getValue() {
            return frameCharacteristics.extractGatePeakValue(salvoId, shotIndex, dataId, peakDataBuffer);
        }
    }

    private class PeakEchoData implements IEchoData {
        private ByteBuffer peakEchoDataBuffer;
        private int salvoId;
        private int dataId;

        public IEchoData reinit(final ByteBuffer peakEchoDataBuffer, final int salvoId, final int dataId) {
            this.peakEchoDataBuffer = peakEchoDataBuffer;
            this.salvoId = salvoId;
            this.dataId = dataId;
            return this;
        }

        public int getPeakCount() {
            // Number of maxima for this salvo and data id; the peakIndex passed to the other
            // getters selects an entry among them.
            return frameCharacteristics.getMaxCount(salvoId, dataId);
        }

        public boolean isValid(final int peakIndex) {
            return frameCharacteristics.extractMaxValidity(salvoId, dataId, peakEchoDataBuffer, peakIndex);
        }

        public boolean isNotDetected(final int peakIndex) {
            return frameCharacteristics.extractMaxNotDetected(salvoId, dataId, peakEchoDataBuffer, peakIndex);
        }

        public boolean isSynchroLoss(final int peakIndex) {
            return frameCharacteristics.extractMaxSynchroLoss(salvoId, dataId, peakEchoDataBuffer, peakIndex);
        }

        public int getSampleIndex(final int peakIndex) {
            return frameCharacteristics.extractMaxSampleIndex(salvoId, dataId, peakEchoDataBuffer, peakIndex);
        }

        public float getValue(final int peakIndex) {
            return frameCharacteristics.extractMaxValue(salvoId, dataId, peakEchoDataBuffer, peakIndex);
        }
    }

    private class ImageData implements IImageData {
        private ByteBuffer imageDataBuffer;
        private int salvoId;
        private int dataId;

        public IImageData reinit(final ByteBuffer imageDataBuffer, final int salvoId, final int dataId) {
            this.imageDataBuffer = imageDataBuffer;
            this.salvoId = salvoId;
            this.dataId = dataId;
            return this;
        }

        public int getColumnCount() {
            // getColumnCount, getRowCount and getValue repeat the same three-way dispatch on
            // dataId. A new image id has to be handled in all three, or the dimensions and the
            // pixel reads will come from different layouts.
            if (dataId == ATFM_PROFIL_DATA_ID) {
                return frameCharacteristics.getAtfmProfileColumnCount(salvoId);
            }
            if (dataId == ATFM_SPECIMEN_DATA_ID) {
                return frameCharacteristics.getAtfmSpecimenColumnCount(salvoId);
            }
            // Only the TFM accessors take dataId, so every id other than 29 and 30 reaches them
            // unchanged.
            return frameCharacteristics.getTfmColumnCount(salvoId, dataId);
        }

        public int getRowCount() {
            if (dataId == ATFM_PROFIL_DATA_ID) {
                return frameCharacteristics.getAtfmProfileRowCount(salvoId);
            }
            if (dataId == ATFM_SPECIMEN_DATA_ID) {
                return frameCharacteristics.getAtfmSpecimenRowCount(salvoId);
            }
            return frameCharacteristics.getTfmRowCount(salvoId, dataId);
        }

        public float getValue(final int columnIndex, final int rowIndex) {
            if (dataId == ATFM_PROFIL_DATA_ID) {
                return frameCharacteristics.extractAtfmProfilePixelValue(salvoId, imageDataBuffer,
                        columnIndex, rowIndex);
            }
            if (dataId == ATFM_SPECIMEN_DATA_ID) {
                return frameCharacteristics.extractAtfmSpecimenPixelValue(salvoId, imageDataBuffer,
                        columnIndex, rowIndex);
            }
            return frameCharacteristics.extractTfmPixelValue(salvoId, dataId, imageDataBuffer, columnIndex, rowIndex);
        }
    }

    private class HEchoData implements IEchoData {
        private ByteBuffer hEchoDataBuffer;
        private int salvoId;
        private int dataId;

        public IEchoData reinit(final ByteBuffer hEchoDataBuffer, final int salvoId, final int dataId) {
            this.hEchoDataBuffer = hEchoDataBuffer;
            this.salvoId = salvoId;
            this.dataId = dataId;
            return this;
        }

        public int getPeakCount() {
            // The dataId 0 branch makes the same call as the final else, so only the ATFM specimen
            // id 29 changes which column count is used.
            if (dataId == 0) {
                return frameCharacteristics.getTfmColumnCount(salvoId, dataId);
            } else if (dataId == ATFM_SPECIMEN_DATA_ID) {
                return frameCharacteristics.getAtfmSpecimenColumnCount(salvoId);
            } else {
                return frameCharacteristics.getTfmColumnCount(salvoId, dataId);
            }
        }

        public boolean isValid(final int peakIndex) {
            // These echo lists carry no per-entry flags in this view, so every index is reported
            // valid, detected and without synchro loss; VEchoData does the same.
            return true;
        }

        public boolean isNotDetected(final int peakIndex) {
            return false;
        }

        public boolean isSynchroLoss(final int peakIndex) {
            return false;
        }

        public int getSampleIndex(final int peakIndex) {
            // The decoder returns a row index in the image here, so this sample index counts rows
            // rather than time samples.
            if (dataId == ATFM_SPECIMEN_DATA_ID) {
                return frameCharacteristics.extractAtfmSpecimenHEchoRowIndex(salvoId, hEchoDataBuffer, peakIndex);
            }
            return frameCharacteristics.extractTfmHEchoRowIndex(salvoId, dataId, hEchoDataBuffer, peakIndex);
        }

        public float getValue(final int peakIndex) {
            if (dataId == ATFM_SPECIMEN_DATA_ID) {
                return frameCharacteristics.extractAtfmSpecimenHEchoValue(salvoId, hEchoDataBuffer, peakIndex);
            }
            return frameCharacteristics.extractTfmHEchoValue(salvoId, dataId, hEchoDataBuffer, peakIndex);
        }
    }

    private class VEchoData implements IEchoData {
        private ByteBuffer vEchoDataBuffer;
        private int salvoId;
        private int dataId;

        public IEchoData reinit(final ByteBuffer vEchoDataBuffer, final int salvoId, final int dataId) {
            this.vEchoDataBuffer = vEchoDataBuffer;
            this.salvoId = salvoId;
            this.dataId = dataId;
            return this;
        }

        public int getPeakCount() {
            // One entry per image row. As in HEchoData, the ATFM profile id 30 gets the TFM row
            // count.
            if (dataId == ATFM_SPECIMEN_DATA_ID) {
                return frameCharacteristics.getAtfmSpecimenRowCount(salvoId);
            }
            return frameCharacteristics.getTfmRowCount(salvoId, dataId);
        }

        public boolean isValid(final int peakIndex) {
            return true;
        }

        public boolean isNotDetected(final int peakIndex) {
            return false;
        }

        public boolean isSynchroLoss(final int peakIndex) {
            return false;
        }

        public int getSampleIndex(final int peakIndex) {
            // For vertical echoes the sample index is a column index of the image.
            if (dataId == ATFM_SPECIMEN_DATA_ID) {
                return frameCharacteristics.extractAtfmSpecimenVEchoColumnIndex(salvoId, vEchoDataBuffer, peakIndex);
            }
            return frameCharacteristics.extractTfmVEchoColumnIndex(salvoId, dataId, vEchoDataBuffer, peakIndex);
        }

        public float getValue(final int peakIndex) {
            if (dataId == ATFM_SPECIMEN_DATA_ID) {
                return frameCharacteristics.extractAtfmSpecimenVEchoValue(salvoId, vEchoDataBuffer, peakIndex);
            }
            return frameCharacteristics.extractTfmVEchoValue(salvoId, dataId, vEchoDataBuffer, peakIndex);
        }
    }

    private class ProfileData implements ICurveData {
        private ByteBuffer profileDataBuffer;
        private int salvoId;

        public ICurveData reinit(final ByteBuffer profileDataBuffer, final int salvoId) {
            this.profileDataBuffer = profileDataBuffer;
            this.salvoId = salvoId;
            return this;
        }

        public int getSampleCount() {
            // The profile curve has one sample per ATFM profile column, a count obtained for the
            // salvo without reading the buffer.
            return frameCharacteristics.getAtfmProfileColumnCount(salvoId);
        }

        public float getValue(final int index) {
            // Each value is a profile depth decoded from the buffer at that column index.
            return frameCharacteristics.extractAtfmProfileCurveDepth(salvoId, profileDataBuffer, index);
        }
    }

    private class ChannelData implements ICurveData {
        private ByteBuffer channelDataBuffer;
        private int salvoId;
        private int shotIndex;
        private int channelIndex;

        public ICurveData reinit(final ByteBuffer channelDataBuffer, final int salvoId, final int shotIndex,
                                 final int channelIndex) {
            this.channelDataBuffer = channelDataBuffer;
            this.salvoId = salvoId;
            this.shotIndex = shotIndex;
            this.channelIndex = channelIndex;
            return this;
        }

        public int getSampleCount() {
            // Trace length depends on salvo and shot only, so every channel of a shot has the same
            // sample count.
            return frameCharacteristics.getFmcLength(salvoId, shotIndex);
        }

        public float getValue(final int index) {
            // channelIndex picks the trace inside the shot, and index picks the sample within that
            // trace.
            return frameCharacteristics.extractFmcSignalValue(salvoId, shotIndex, channelIndex, channelDataBuffer, index);
        }
    }

    private class ChannelSaturationData implements IChannelSaturationData {
        private ByteBuffer channelSaturationdataBuffer;
        private int salvoId;
        private int dataId;
        private int shotIndex;

        public IChannelSaturationData reinit(final ByteBuffer channelSaturationdataBuffer, final int salvoId, final int dataId,
                                     final int shotIndex) {
            this.channelSaturationdataBuffer = channelSaturationdataBuffer;
            this.salvoId = salvoId;
            this.dataId = dataId;
            this.shotIndex = shotIndex;
            return this;
        }

        public int getChannelCount() {
            // The channel count uses salvo and data id, but not the shot or the buffer.
            return frameCharacteristics.getChannelCount(salvoId, dataId);
        }

        public boolean getSaturation(final int channelIndex) {
            // One flag per channel for the bound shot and data id, read from the buffer.
            return frameCharacteristics.extractChannelSaturation(salvoId, dataId, shotIndex,
                    channelSaturationdataBuffer, channelIndex);
        }
    }

    private class SampleSaturationData implements ISampleSaturationData {
        private ByteBuffer sampleSaturationDataBuffer;
        private int salvoId;
        private int dataId;
        private int shotIndex;

        public ISampleSaturationData reinit(final ByteBuffer sampleSaturationDataBuffer, final int salvoId, final int dataId,
                                     final int shotIndex) {
            this.sampleSaturationDataBuffer = sampleSaturationDataBuffer;
            this.salvoId = salvoId;
            this.dataId = dataId;
            this.shotIndex = shotIndex;
            return this;
        }

        public int getSampleCount() {
            // The sample count comes from salvo and shot regardless of dataId, while getSaturation
            // also passes dataId.
            return frameCharacteristics.getSampleCount(salvoId, shotIndex);
        }

        public boolean getSaturation(final int sampleIndex) {
            return frameCharacteristics.extractSampleSaturation(salvoId, dataId, shotIndex,
                    sampleSaturationDataBuffer, sampleIndex);
        }
    }

    private class DataStatistics implements IDataStatistics {
        private ByteBuffer dataStatisticsBuffer;
        private int salvoId;
        private int dataId;

        public IDataStatistics reinit(final ByteBuffer dataStatisticsBuffer, final int salvoId, final int dataId) {
            this.dataStatisticsBuffer = dataStatisticsBuffer;
            this.salvoId = salvoId;
            this.dataId = dataId;
            return this;
        }

        public float getDuration() {
            // Shot index is fixed at 0, so this view reads the same values as ShotStatistics bound
            // to shot index 0 with the same salvo and data id.
            return frameCharacteristics.extractShotDuration(salvoId, dataId, 0, dataStatisticsBuffer);
        }

        public boolean getHVStatus() {
            return frameCharacteristics.extractShotHVStatus(salvoId, dataId, 0, dataStatisticsBuffer);
        }
    }

    /**
     * Implements both interfaces, so the per-shot view can also be used wherever an
     * IDataStatistics is expected, even though reinit is typed as IShotStatistics.
     */
    private class ShotStatistics implements IShotStatistics, IDataStatistics {
        private ByteBuffer shotStatisticsBuffer;
        private int salvoId;
        private int dataId;
        private int shotIndex;

        public IShotStatistics reinit(final ByteBuffer shotStatisticsBuffer, final int salvoId, final int dataId,
                                      final int shotIndex) {
            this.shotStatisticsBuffer = shotStatisticsBuffer;
            this.salvoId = salvoId;
            this.dataId = dataId;
            this.shotIndex = shotIndex;
            return this;
        }

        public float getDuration() {
            return frameCharacteristics.extractShotDuration(salvoId, dataId, shotIndex, shotStatisticsBuffer);
        }

        public boolean getHVStatus() {
            return frameCharacteristics.extractShotHVStatus(salvoId, dataId, shotIndex, shotStatisticsBuffer);
        }
    }

    private class FrameStatistics implements IFrameStatistics {
        private ByteBuffer frameStatisticsBuffer;

        public IFrameStatistics reinit(final ByteBuffer frameStatisticsBuffer) {
            this.frameStatisticsBuffer = frameStatisticsBuffer;
            return this;
        }

        public float getDuration() {
            // Reads the duration of the whole frame straight from the bound buffer.
            return frameCharacteristics.extractFrameDuration(frameStatisticsBuffer);
        }
    }
}
