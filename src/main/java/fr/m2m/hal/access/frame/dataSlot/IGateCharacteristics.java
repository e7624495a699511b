/*
 * Describes one gate: its id, type, length, synchronisation, compression factor and data location,
 * with readers over a ByteBuffer.
 */
package fr.m2m.hal.access.frame.dataSlot;

import java.nio.ByteBuffer;

public interface IGateCharacteristics {

   /**
    * By name, SIGNAL gates use the extractSignal... readers and PEAK gates the extractPeak...
    * readers.
    */
   enum EnumGateType {
      SIGNAL, PEAK
   }

   int getGateId();

   int getGateSize();

   EnumGateType getGateType();

   int getLength();

   boolean isSynchronized();

   int getCompressionFactor();

   int getDataAddress();

   int getDataSize();

   int extractSignalGateStart(ByteBuffer byteb);

   float extractSignalValue(ByteBuffer byteb, int sample);

   int extractPeakGateStart(ByteBuffer byteb);

   float extractPeakValue(ByteBuffer byteb);

   int extractPeakSampleIndex(ByteBuffer byteb);

   boolean extractPeakValidity(ByteBuffer byteb);

   boolean extractPeakNotDetected(ByteBuffer byteb);

   boolean extractPeakSynchroLost(ByteBuffer byteb);
}
