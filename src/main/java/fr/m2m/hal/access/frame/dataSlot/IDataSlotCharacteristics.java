/*
 * Describes how one data slot is laid out as salvos of shots and gives, for each kind of data in
 * it, an address and a size, plus extract methods that read single values from a caller-supplied
 * ByteBuffer. It covers shot-level data such as gain, saturation, statistics and FMC signals, and
 * salvo-level data: gates, TFM images and echoes, and ATFM profile and specimen images. Most
 * queries take a salvoIndex; shot-level ones also take a shotIndex. Each query repeats a per-shot
 * method of IShotCharacteristics or its gate, TFM or FMC views with salvo and shot indexes in
 * front. Optional parts come with a has... check beside their address, size and extract methods.
 */
package fr.m2m.hal.access.frame.dataSlot;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.SortedSet;

public interface IDataSlotCharacteristics {

   boolean isEmpty();

   int getSalvoCount();

   int getShotCount(int salvoIndex);

   /**
    * Shot address and size take both salvoIndex and shotIndex, while gate, TFM and ATFM lookups
    * below take only a salvoIndex.
    */
   int getShotAddress(int salvoIndex, int shotIndex);

   int getShotSize(int salvoIndex, int shotIndex);

   /**
    * Shot type is keyed by salvo alone, so the signature gives one EnumShotType for all shots of a
    * salvo.
    */
   IShotCharacteristics.EnumShotType getShotType(int salvoIndex);

   /**
    * Takes no index, unlike the gain address, size and extract methods, which take salvo and shot.
    */
   boolean hasGainInfo();

   int getGainDataAddress(int salvoIndex, int shotIndex);

   int getGainDataSize(int salvoIndex, int shotIndex);

   Set<Integer> getGateIds(int salvoIndex);

   /**
    * The peak and signal sets match by name the PEAK and SIGNAL values of
    * IGateCharacteristics.EnumGateType.
    */
   Set<Integer> getPeakGateIds(int salvoIndex);

   Set<Integer> getSignalGateIds(int salvoIndex);

   /**
    * A gate can list several compression factors, returned sorted; the gate lookups below take one
    * of them to choose which variant they describe.
    */
   SortedSet<Integer> getGateCompressionFactors(int salvoIndex, int gateId);

   boolean isGateSynchronized(int salvoIndex, int gateId);

   int getGateLength(int salvoIndex, int gateId, int compressionFactor);

   /**
    * Takes a phaseOffset that the per-shot getCompressedGateLength of IGateShotCharacteristics
    * does not.
    */
   int getCompressedGateLength(int salvoIndex, int gateId, int compressionFactor, int phaseOffset);

   /**
    * Peak gates have two address/size pairs, one named for the gate and one for its data, and take
    * no channel.
    */
   int getPeakGateAddress(int salvoIndex, int gateId, int compressionFactor);

   int getPeakGateSize(int salvoIndex, int gateId, int compressionFactor);

   int getPeakGateDataAddress(int salvoIndex, int gateId, int compressionFactor);

   int getPeakGateDataSize(int salvoIndex, int gateId, int compressionFactor);

   /**
    * Signal gate lookups also take a channel, which the peak gate lookups do not.
    */
   int getSignalGateAddress(int salvoIndex, int gateId, int compressionFactor, int channel);

   int getSignalGateSize(int salvoIndex, int gateId, int compressionFactor, int channel);

   int getSignalGateDataAddress(int salvoIndex, int gateId, int compressionFactor, int channel);

   int getSignalGateDataSize(int salvoIndex, int gateId, int compressionFactor, final int channel);

   int getTfmColumnCount(int salvoIndex);

   int getTfmRowCount(int salvoIndex);

   int getTfmPixelDataAddress(int salvoIndex);

   int getTfmPixelDataSize(int salvoIndex);

   /**
    * Reports whether the salvo carries TFM pixel data, with hasTfmHEcho and hasTfmVEcho doing the
    * same for the echo parts.
    */
   boolean hasTfmPixelData(int salvoIndex);

   boolean hasTfmHEcho(int salvoIndex);

   boolean hasTfmVEcho(int salvoIndex);

   int getTfmVEchoDataAddress(int salvoIndex);

   int getTfmVEchoDataSize(int salvoIndex);

   int getTfmHEchoDataAddress(int salvoIndex);

   int getTfmHEchoDataSize(int salvoIndex);

   /**
    * ATFM data splits into a profile image with an optional curve and a specimen image with
    * optional H and V echoes, each image with its own column and row counts.
    */
   boolean hasAtfmProfilePixelData(int salvoIndex);

   int getAtfmProfileColumnCount(int salvoIndex);

   int getAtfmProfileRowCount(int salvoIndex);

   int getAtfmProfilePixelDataAddress(int salvoIndex);

   int getAtfmProfilePixelDataSize(int salvoIndex);

   boolean hasAtfmProfileCurve(int salvoIndex);

   int getAtfmProfileCurveDataAddress(int salvoIndex);

   int getAtfmProfileCurveDataSize(int salvoIndex);

   boolean hasAtfmSpecimenPixelData(int salvoIndex);

   int getAtfmSpecimenColumnCount(int salvoIndex);

   int getAtfmSpecimenRowCount(int salvoIndex);

   int getAtfmSpecimenPixelDataAddress(int salvoIndex);

   int getAtfmSpecimenPixelDataSize(int salvoIndex);

   boolean hasAtfmSpecimenHEcho(int salvoIndex);

   int getAtfmHEchoDataAddress(int salvoIndex);

   int getAtfmHEchoDataSize(int salvoIndex);

   boolean hasAtfmSpecimenVEcho(int salvoIndex);

   int getAtfmVEchoDataAddress(int salvoIndex);

   int getAtfmVEchoDataSize(int salvoIndex);

   /**
    * FMC queries take a shotIndex, and per-signal ones a channelIndex as well, unlike the
    * salvo-only TFM and ATFM queries.
    */
   boolean hasFmcData(int salvoIndex);

   int getFmcLength(int salvoIndex, int shotIndex);

   int getFmcChannelCount(int salvoIndex, int shotIndex);

   int getFmcSignalAddress(int salvoIndex, int shotIndex, int channelIndex);

   int getFmcSignalSize(int salvoIndex, int shotIndex, int channelIndex);

   int getFmcSignalDataAddress(int salvoIndex, int shotIndex, int channelIndex);

   int getFmcSignalDataSize(int salvoIndex, int shotIndex, int channelIndex);

   int getSampleCount(int salvoIndex, int shotIndex);

   boolean isSaturationEnabled(int salvoIndex, int shotIndex);

   boolean hasChannelSaturationData(int salvoIndex, int shotIndex);

   int getChannelCount(int salvoIndex, int shotIndex);

   int getChannelSaturationDataAddress(int salvoIndex, int shotIndex, int channelIndex);

   int getChannelSaturationDataSize(int salvoIndex, int shotIndex, int channelIndex);

   boolean hasSampleSaturationData(int salvoIndex, int shotIndex);

   int getSampleSaturationDataAddress(int salvoIndex, int shotIndex, int channelIndex);

   int getSampleSaturationDataSize(int salvoIndex, int shotIndex, int channelIndex);

   boolean hasShotStatistics(int salvoIndex, int shotIndex);

   int getShotStatisticsDataAddress(int salvoIndex, int shotIndex, int channelIndex);

   int getShotStatisticsDataSize(int salvoIndex, int shotIndex, int channelIndex);

   /**
    * Each of the three gain values is read from the buffer for one salvo and shot.
    */
   float extractGainAna(int salvoIndex, int shotIndex, ByteBuffer byteb);

   float extractGainNum1(int salvoIndex, int shotIndex, ByteBuffer byteb);

   float extractGainNum2(int salvoIndex, int shotIndex, ByteBuffer byteb);

   /**
    * Signal gate reads take a phase, while the length query uses phaseOffset and peak gate reads
    * take none.
    */
   int extractGateSignalGateStart(int salvoIndex, int gateId, int compressionFactor, int phase, ByteBuffer byteb);

   float extractGateSignalValue(int salvoIndex, int gateId, int compressionFactor, int phase, ByteBuffer byteb,
	 int sample);

   int extractGatePeakGateStart(int salvoIndex, int gateId, int compressionFactor, ByteBuffer byteb);

   float extractGatePeakValue(int salvoIndex, int gateId, int compressionFactor, ByteBuffer byteb);

   int extractGatePeakSampleIndex(int salvoIndex, int gateId, int compressionFactor, ByteBuffer byteb);

   boolean extractGatePeakValidity(int salvoIndex, int gateId, int compressionFactor, ByteBuffer byteb);

   boolean extractGatePeakNotDetected(int salvoIndex, int gateId, int compressionFactor, ByteBuffer byteb);

   boolean extractGatePeakSynchroLoss(int salvoIndex, int gateId, int compressionFactor, ByteBuffer byteb);

   /**
    * Pixels are addressed by row and column, in the grid described by getTfmRowCount and
    * getTfmColumnCount.
    */
   float extractTfmPixelValue(int salvoIndex, ByteBuffer byteb, int row, int col);

   /**
    * H-echo values are indexed by column and report a row index; V-echo values are indexed by row
    * and report a column index.
    */
   float extractTfmHEchoValue(int salvoIndex, ByteBuffer byteb, int col);

   int extractTfmHEchoRowIndex(int salvoIndex, ByteBuffer byteb, int col);

   float extractTfmVEchoValue(int salvoIndex, ByteBuffer byteb, int row);

   int extractTfmVEchoColumnIndex(int salvoIndex, ByteBuffer byteb, int row);

   float extractAtfmProfilePixelValue(int salvoIndex, ByteBuffer byteb, int row, int col);

   float extractAtfmProfileCurveDepth(int salvoIndex, ByteBuffer byteb, int col);

   float extractAtfmSpecimenPixelValue(int salvoIndex, ByteBuffer byteb, int row, int col);

   float extractAtfmSpecimenHEchoValue(int salvoIndex, ByteBuffer byteb, int col);

   int extractAtfmSpecimenHEchoRowIndex(int salvoIndex, ByteBuffer byteb, int col);

   float extractAtfmSpecimenVEchoValue(int salvoIndex, ByteBuffer byteb, int row);

   int extractAtfmSpecimenVEchoColumnIndex(int salvoIndex, ByteBuffer byteb, int row);

   float extractFmcSignalValue(int salvoIndex, int shotIndex, int channelIndex, ByteBuffer byteb, int sample);

   /**
    * Takes channelIndex and a separate trailing channel argument, which picks the entry read.
    */
   boolean extractChannelSaturation(int salvoIndex, int shotIndex, int channelIndex, ByteBuffer byteb, int channel);

   boolean extractSampleSaturation(int salvoIndex, int shotIndex, int channelIndex, ByteBuffer byteb, int sample);

   boolean extractShotHVStatus(int salvoIndex, int shotIndex, int channelIndex, ByteBuffer byteb);

   float extractShotDuration(int salvoIndex, int shotIndex, int channelIndex, ByteBuffer byteb);

}
