package fr.m2m.hal.access.frame.v11;

import fr.m2m.hal.access.frame.dataSlot.ADataSlotCharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;

/** Characterize a data slot
 *
 */
public class DataSlotCharacterizerV11 extends ADataSlotCharacterizer implements IDataSlotCharacteristics
{
   /** Parse a data slot
    * 
    * @param bb buffer to parse
    * @return new data slot characterizer
    */
   public static IDataSlotCharacteristics characterizeDataSlot(ByteBuffer bb)
   {
      // Header layout: total shot count (short), salvo offset count (byte), salvo count (byte),
      // salvo offsets (shorts), saturation (short). The shots follow back to back.
      final DataSlotCharacterizerV11 ds = new DataSlotCharacterizerV11();
      final int originalPos = bb.position();
      int pos = originalPos;
      
      // Header fields
      final short totalShotCount = bb.getShort(pos);
      pos += 2;
      
      final byte salvoOffsetCount = bb.get(pos);
      pos++;
      
      final byte salvoCount = bb.get(pos);
      pos++;
      
      // byte and short are signed, so counts above 127 or 32767 read as negative. They are
      // rejected here, before they size the arrays below.
      if (totalShotCount < 0 || salvoOffsetCount < 0 || salvoCount < 0)
         throw new IllegalArgumentException();
      
      // Prepare shot indices
      ds.firstShotIndex = new int[salvoCount];
      ds.shotCount = new int[salvoCount];
      ds.shotAddress = new int[totalShotCount];
      ds.shotInfo = new IShotCharacteristics[totalShotCount];
      
      // Parse salvo offsets (very light work here, actual shot parsing is done below)
      int lastIdx = -1;
      // Each offset is one past the last shot of its salvo, e.g. offsets 3 and 7 give salvo 0 =
      // shots 0..2 (count 3) and salvo 1 = shots 3..6 (count 4).
      for (int salvoIdx = 0; salvoIdx < salvoCount; salvoIdx++)
      {
         ds.firstShotIndex[salvoIdx] = lastIdx + 1;
         // Offsets are read at fixed indices without moving pos. Only salvoCount of them are read.
         lastIdx = bb.getShort(pos + salvoIdx * 2) - 1;
         ds.shotCount[salvoIdx] = (lastIdx - ds.firstShotIndex[salvoIdx] + 1);
      }
      // The whole table of salvoOffsetCount entries is skipped, which may differ from salvoCount.
      pos += salvoOffsetCount * 2;

      // Saturation fields
      ds.saturation = bb.getShort(pos);
      pos += 2;
      
      // Shots
      ds.salvoCount = salvoCount;
      for (int shotIdx = 0; shotIdx < totalShotCount; shotIdx++)
      {
         // Addresses are relative to the data slot start.
         ds.shotAddress[shotIdx] = pos - originalPos;
         ds.shotInfo[shotIdx] = ShotCharacterizerV11.charaterizeShot(subBufferView(bb, pos), ds.saturation != 0);
         // Shots are packed back to back, so each shot must be parsed before the next address is
         // known.
         pos += ds.shotInfo[shotIdx].getShotSize();
      }

      return ds;
   }
   
   
   
   
   
   private DataSlotCharacterizerV11()
   {
      // Empty by design
   }

   
   @Override
   public boolean isEmpty()
   {
      // All data slots are valid in version 11
      return false;
   }
   
   
   @Override
   public int getSalvoCount()
   {
      return salvoCount;
   }
   
   /** Salvo count defined in the data slot header */
   private int salvoCount;
   

   @Override
   public int getShotCount(int salvoIdx)
   {
      // An out-of-range salvoIdx throws ArrayIndexOutOfBoundsException.
      return shotCount[salvoIdx];
   }
   
   /** Number of shots in each salvo */
   private int[] shotCount;
   
   @Override
   public int getShotAddress(int salvoIdx, int shotIdx)
   {
      // shotIdx counts within the salvo; firstShotIndex maps it into the flat shot arrays.
      return shotAddress[firstShotIndex[salvoIdx] + shotIdx];
   }
   
   /** List of all shot addresses (may span several salvos) */
  private int[] shotAddress;
   
   @Override
   public int getShotSize(int salvoIdx, int shotIdx)
   {
      return shotInfo[firstShotIndex[salvoIdx] + shotIdx].getShotSize();
   }
   
   /** Characteristics of all shots (may span several salvos) */
   private IShotCharacteristics[] shotInfo;
   
   /** Index of first shot of each salvo */
   private int[] firstShotIndex;



   @Override
   public IShotCharacteristics getShotCharacteristics(int salvoIdx, int shotIdx)
   {
      return shotInfo[firstShotIndex[salvoIdx] + shotIdx];
   }

   

   @Override
   public boolean hasFmcData(int salvoIdx)
   {
      // FMC data is never present in this kind of data slot
      return false;
   }




   @Override
   public boolean isSaturationEnabled(int salvoIdx, int shotIdx)
   {
      // Only the exact value 1 enables saturation.
      return saturation == 1;
   }
   
   /** Saturation flag in the header */
   private short saturation;
}
