/*
 * Adds the FMC view of a shot: a length, a channel count, and per-channel signal address/size
 * pairs with a value reader.
 */
package fr.m2m.hal.access.frame.dataSlot;

import java.nio.ByteBuffer;

public interface IFmcShotCharacteristics extends IShotCharacteristics {

   int getLength();

   int getChannelCount();

   int getSignalAddress(int channel);

   int getSignalSize(int channel);

   int getSignalDataAddress(int channel);

   int getSignalDataSize(int channel);

   float extractSignalValue(int channel, ByteBuffer byteb, int sample);
}
