package fr.m2m.hal.access.frame.v11;

import fr.m2m.hal.access.frame.dataSlot.ADataSlotCharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;

/** Characterize an FMC data slot
 *
 */
public class DataSlotFMCCharacterizerV11 extends ADataSlotCharacterizer implements IDataSlotCharacteristics
{
   /** Parse an FMC data slot
    * 
    * @param bb buffer to parse
    * @return new data slot characterizer
    */

   public static IDataSlotCharacteristics characterizeDataSlot(ByteBuffer bb)
   {
      final DataSlotFMCCharacterizerV11 ds = new DataSlotFMCCharacterizerV11();
      final int originalPos = bb.position();
      int pos = originalPos;
      
      // Header fields
      final short totalShotCount = bb.getShort(pos);
      pos += 2;
      
      final byte salvoOffsetCount = bb.get(pos);
      pos++;
      
      // Salvo count (unused, FMC data slots have a single salvo)
      bb.get(pos);
      pos++;
      
      // Signed byte and short values above 127 or 32767 read as negative and are rejected before
      // sizing the arrays.
      if (totalShotCount < 0 || salvoOffsetCount < 0)
         throw new IllegalArgumentException();
      
      // Prepare shot indices
      ds.shotCount = totalShotCount;
      ds.shotAddress = new int[totalShotCount];
      ds.shotInfo = new IShotCharacteristics[totalShotCount];
      
      // skip offsets
      pos += salvoOffsetCount * 2;

      // Saturation fields
      ds.saturation = bb.getShort(pos);
      pos += 2;
      
      // Shots
      for (int shotIdx = 0; shotIdx < totalShotCount; shotIdx++)
      {
         // FmcShotCharacterizerV11 receives the whole buffer, so its position is set to each shot
         // start first. The position is not restored when this method returns.
         bb.position(pos);
         ds.shotInfo[shotIdx] = FmcShotCharacterizerV11.characterizeShot(bb);
         // Addresses are relative to the data slot start.
         ds.shotAddress[shotIdx] = pos - originalPos;
         pos += ds.shotInfo[shotIdx].getShotSize();
      }

      return ds;
   }
   
   
   
   
   
   private DataSlotFMCCharacterizerV11()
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
      return 1;
   }
   

   @Override
   public int getShotCount(int salvoIdx)
   {
      // salvoIdx is ignored because there is only one salvo.
      return shotCount;
   }
 
   /** Number of shots */
   private int shotCount;
   
   
   @Override
   public int getShotAddress(int salvoIdx, int shotIdx)
   {
      return shotAddress[shotIdx];
   }
   
   /** List of all shot addresses */
   private int[] shotAddress;
   
   
   @Override
   public int getShotSize(int salvoIdx, int shotIdx)
   {
      return shotInfo[shotIdx].getShotSize();
   }
   
   /** Characteristics of all shots */
   private IShotCharacteristics[] shotInfo;
   
   
   @Override
   public IShotCharacteristics getShotCharacteristics(int salvoIdx, int shotIdx)
   {
      return shotInfo[shotIdx];
   }

   

   @Override
   public boolean hasFmcData(int salvoIdx)
   {
      // FMC data is reported only for salvo 0, the single salvo.
      return salvoIdx == 0;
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
