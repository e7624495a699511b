/*
 * Describes max data in a slot per salvo and gate: an entry count, two address/size pairs, and
 * readers that take a buffer and an entry index.
 */
package fr.m2m.hal.access.frame.dataSlot;

import java.nio.ByteBuffer;
import java.util.Set;

public interface IMaxSlotCharacteristics {

   boolean isEmpty();

   Set<Integer> getGateIds(int salvo);

   int getMaxCount(int salvo, int gate);

   int getMaxAddress(int salvo, int gate);

   int getMaxSize(int salvo, int gate);

   int getMaxDataAddress(int salvo, int gate);

   int getMaxDataSize(int salvo, int gate);

   /**
    * Each reader takes one entry, chosen by index, from the max data of the given salvo and gate.
    */
   float extractMaxValue(int salvo, int gate, ByteBuffer byteb, int index);

   int extractMaxSampleIndex(int salvo, int gate, ByteBuffer byteb, int index);

   boolean extractMaxValidity(int salvo, int gate, ByteBuffer byteb, int index);

   boolean extractMaxNotDetected(int salvo, int gate, ByteBuffer byteb, int index);

   boolean extractMaxSynchroLoss(int salvo, int gate, ByteBuffer byteb, int index);

}
