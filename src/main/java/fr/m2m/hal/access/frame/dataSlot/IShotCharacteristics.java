/*
 * Describes one shot: index, size, type, sample count, and optional gain, saturation and
 * statistics data, each as a has... check with an address/size pair. The extract methods read
 * values from a caller-supplied ByteBuffer. Typed views give access to gate, TFM, ATFM and FMC
 * details.
 */
package fr.m2m.hal.access.frame.dataSlot;

import java.nio.ByteBuffer;

public interface IShotCharacteristics {

   /**
    * The shot type values match one for one the typed view getters below.
    */
   enum EnumShotType {
      GATE, TFM, ATFM, FMC
   }

   int getShotIndex();

   int getShotSize();

   boolean hasGainInfo();

   int getGainDataAddress();

   int getGainDataSize();

   EnumShotType getShotType();

   int getSampleCount();

   /**
    * There is one view getter for each EnumShotType value.
    */
   IGateShotCharacteristics getGateShotCharacteristics();

   ITfmShotCharacteristics getTfmShotCharacteristics();

   IAtfmShotCharacteristics getAtfmShotCharcteristics();

   IFmcShotCharacteristics getFmcShotCharacteristics();

   boolean hasChannelSaturationData();

   int getChannelSaturationDataAddress();

   int getChannelSaturationDataSize();

   boolean hasSampleSaturationData();

   int getSampleSaturationDataAddress();

   int getSampleSaturationDataSize();

   boolean hasShotStatistics();

   int getShotStatisticsDataAddress();

   int getShotStatisticsDataSize();

   float extractGainAna(ByteBuffer byteb);

   float extractGainNum1(ByteBuffer byteb);

   float extractGainNum2(ByteBuffer byteb);

   boolean extractShotHVStatus(ByteBuffer byteb);

   float extractShotDuration(ByteBuffer byteb);
}
