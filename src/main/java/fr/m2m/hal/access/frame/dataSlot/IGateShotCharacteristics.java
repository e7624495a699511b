/*
 * Gives the gate view of a shot, where each gate is looked up by id in place of the salvo and shot
 * indexes that IDataSlotCharacteristics takes. Gate ids come as all, peak or signal sets. Peak
 * gate methods take only a gateId, while signal gate methods also take a channel. Compression
 * factors per gate come as a sorted set.
 */
package fr.m2m.hal.access.frame.dataSlot;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.SortedSet;

public interface IGateShotCharacteristics extends IShotCharacteristics {

   Set<Integer> getGateIds();

   Set<Integer> getPeakGateIds();

   Set<Integer> getSignalGateIds();

   SortedSet<Integer> getGateCompressionFactors(int gateId);

   int getGateLength(int gateId);

   /**
    * Takes no phase, unlike getCompressedGateLength in IDataSlotCharacteristics.
    */
   int getCompressedGateLength(int gateId, int compressionFactor);

   boolean isGateSynchronized(int gateId);

   int getPeakGateAddress(int gateId);

   int getPeakGateSize(int gateId);

   int getPeakGateDataAddress(int gateId);

   int getPeakGateDataSize(int gateId);

   int getSignalGateAddress(int gateId, int channel);

   int getSignalGateSize(int gateId, int channel);

   int getSignalGateDataAddress(int gateId, int channel);

   int getSignalGateDataSize(final int gateId, final int channel);

   /**
    * Channel count is asked per gate, so gates of one shot can report different counts.
    */
   int getChannelCount(int gateId);

   int extractSignalGateStart(int gateId, int channel, ByteBuffer byteb);

   float extractSignalValue(int gateId, int channel, ByteBuffer byteb, int sample);

   int extractPeakGateStart(int gateId, ByteBuffer byteb);

   float extractPeakValue(int gateId, ByteBuffer byteb);

   int extractPeakSampleIndex(int gateId, ByteBuffer byteb);

   boolean extractPeakValidity(int gateId, ByteBuffer byteb);

   boolean extractPeakNotDetected(int gateId, ByteBuffer byteb);

   boolean extractPeakSynchroLoss(int gateId, ByteBuffer byteb);

   /**
    * Saturation reads here are keyed by gateId, where IShotCharacteristics gives saturation data
    * per shot.
    */
   boolean extractChannelSaturation(int gateId, ByteBuffer byteb, int channel);

   boolean extractSampleSaturation(int gateId, ByteBuffer byteb, int sample);
}
