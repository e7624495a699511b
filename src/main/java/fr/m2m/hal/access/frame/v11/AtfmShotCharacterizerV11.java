package fr.m2m.hal.access.frame.v11;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;

/** Shot information (V11) for ATFM shots
 */
public class AtfmShotCharacterizerV11 extends ACharacterizer implements IAtfmShotCharacteristics
{
   /** Parse an ATFM shot
    * 
    * @param bb buffer to parse
    * @return characteristics of the shot
    */
   public static IAtfmShotCharacteristics characterizeShot(ByteBuffer bb)
   {
      // Absolute reads leave bb.position() untouched. All addresses are relative to the entry
      // position.
      final AtfmShotCharacterizerV11 sc = new AtfmShotCharacterizerV11();
      final int originalPos = bb.position();
      int pos = originalPos;
      // Read shot fields
      sc.shotIndex = bb.getShort(pos);
      pos += 2;
      sc.sampleCount = bb.getShort(pos);
      pos += 2;
      
      // Gain fields
      sc.gainAddress = pos - originalPos;
      bb.getInt(pos);   // ana gain
      pos += 4;
      bb.getInt(pos);   // num 1 gain
      pos += 4;
      bb.getInt(pos);   // num 2 gain
      pos += 4;
      sc.gainSize = pos - originalPos - sc.gainAddress;

      // POC block
      final short pocFormatVersion = bb.getShort(pos);
      pos += 2;
      // Only POC format version 2 is accepted; other values throw IllegalStateException.
      if (pocFormatVersion != 2)
         throw new IllegalStateException();

      // Shot statistics data blocks
      bb.getShort(pos);
      sc.shotStatisticsDataAddress = pos - originalPos;
      pos += 2;
      
      // Flags to know what is present
      final short flags = bb.getShort(pos);
      pos += 2;
      // Only the two echo flags change the layout. The profile pixel, profile curve and specimen
      // pixel blocks are always read.
      sc.hasProfilePixel =    (flags & 0x0001) == 0x0001;
      sc.hasProfileCurve =    (flags & 0x0002) == 0x0002;
      sc.hasSpecimenPixel =   (flags & 0x0004) == 0x0004;
      sc.hasSpecimenRowEcho =(flags & 0x0008) == 0x0008;
      sc.hasSpecimenColumnEcho =  (flags & 0x0010) == 0x0010;

      // Profile pixel block
      sc.profileColumnCount = bb.getShort(pos);
      pos += 2;
      sc.profileRowCount = bb.getShort(pos);
      pos += 2;
      sc.profilePixelDataAddress = pos - originalPos;
      // Four bytes per element, e.g. 16 columns x 10 rows x 4 = 640 bytes.
      sc.profilePixelDataSize = blockSize(bb, pos, sc.profileColumnCount, sc.profileRowCount, 4);
      pos += sc.profilePixelDataSize;
      
      // Profile curve block
      int curveCount = bb.getShort(pos);
      pos += 2;
      // One curve value per profile column is required. A mismatch throws
      // IllegalArgumentException.
      if (curveCount != sc.profileColumnCount)
      {
         throw new IllegalArgumentException();
      }
      // This float sits before the curve values and is read only as a bounds check. It is excluded
      // from the curve address and size.
      bb.getFloat(pos);
      pos += 4;
      sc.profileCurveDataAddress = pos - originalPos;
      // One 4-byte float per curve entry, e.g. 16 entries give 64 bytes.
      sc.profileCurveDataSize = blockSize(bb, pos, curveCount, 1, 4);
      pos += sc.profileCurveDataSize;
      
      // Specimen pixel block
      sc.specimenColumnCount = bb.getShort(pos);
      pos += 2;
      sc.specimenRowCount = bb.getShort(pos);
      pos += 2;
      sc.specimenPixelDataAddress = pos - originalPos;
      sc.specimenPixelDataSize = blockSize(bb, pos, sc.specimenColumnCount, sc.specimenRowCount, 4);
      pos += sc.specimenPixelDataSize;
      
      // Specimen H-echo block(s)
      if (sc.hasSpecimenColumnEcho)
      {
         sc.columnEchoDataAddress = pos - originalPos;
         // Two 4-byte slots per specimen column.
         sc.columnEchoDataSize = blockSize(bb, pos, sc.specimenColumnCount, 2, 4);
         pos += sc.columnEchoDataSize;
      }
      else
      {
         // Integer.MIN_VALUE marks an absent block. Check the matching has...() flag first.
         sc.columnEchoDataAddress = Integer.MIN_VALUE;
         sc.columnEchoDataSize = Integer.MIN_VALUE;
      }
      
      // Specimen V-echo block
      if (sc.hasSpecimenRowEcho)
      {
         sc.rowEchoDataAddress = pos - originalPos;
         sc.rowEchoDataSize = blockSize(bb, pos, sc.specimenRowCount, 2, 4);
         pos += sc.rowEchoDataSize;
      }
      else
      {
         sc.rowEchoDataAddress = Integer.MIN_VALUE;
         sc.rowEchoDataSize = Integer.MIN_VALUE;
      }
      
      // H/V status flag
      bb.getShort(pos);
      // Relative to the statistics block, not the shot start, because extractShotHVStatus indexes
      // a buffer that begins at the statistics block. E.g. statistics at 18 and status at 900
      // gives 882.
      sc.hvStatusAddress = pos - originalPos - sc.shotStatisticsDataAddress;
      pos += 2;
      
      // Includes the 2-byte status short just passed.
      sc.shotStatisticsDataSize = pos - originalPos - sc.shotStatisticsDataAddress;
      
      // Total size of the shot
      sc.shotSize = pos - originalPos;
      
      return sc;
   }
   
   /** Size of a block of count1 * count2 elements starting at pos, checked against the buffer */
   private static int blockSize(ByteBuffer bb, int pos, int count1, int count2, int elementSize)
   {
      final long size = (long) count1 * count2 * elementSize;
      if (count1 < 0 || count2 < 0 || size > (long) bb.limit() - pos)
         throw new IllegalArgumentException();
      return (int) size;
   }
   
   private AtfmShotCharacterizerV11()
   {
      // Empty by design
   }
   
   @Override
   public int getShotIndex()
   {
      return shotIndex;
   }
   
   /** Shot index */
   private int shotIndex;
   
   @Override
   public int getShotSize()
   {
      return shotSize;
   }
   
   /** Size of current shot data structure (whole block) */
   private int shotSize;
   
   
   @Override
   public boolean hasGainInfo()
   {
      return true;
   }
   
   @Override
   public int getGainDataAddress()
   {
      return gainAddress;
   }
   
   /** Address of gain information block */
   private int gainAddress;
   
   @Override
   public int getGainDataSize()
   {
      return gainSize;
   }
   
   /** Size of gain information block */
   private int gainSize;
   
   @Override
   public IShotCharacteristics.EnumShotType getShotType()
   {
      return IShotCharacteristics.EnumShotType.ATFM;
   }
   
   @Override
   public IGateShotCharacteristics getGateShotCharacteristics()
   {
      throw new UnsupportedOperationException();
   }
   
   @Override
   public ITfmShotCharacteristics getTfmShotCharacteristics()
   {
      // An ATFM shot exposes only its ATFM view; the other typed getters throw.
      throw new UnsupportedOperationException();
   }
   
   @Override
   public IAtfmShotCharacteristics getAtfmShotCharcteristics()
   {
      return this;
   }
   
   @Override
   public IFmcShotCharacteristics getFmcShotCharacteristics()
   {
      throw new UnsupportedOperationException();
   }
   
   @Override
   public boolean hasProfilePixelData()
   {
      return hasProfilePixel;
   }
   
   /** Presence of a profile pixel data block */
   private boolean hasProfilePixel;
   
   
   @Override
   public int getProfileColumnCount()
   {
      return profileColumnCount;
   }
   
   /** Column count of profile pixel data block */
   private int profileColumnCount;
   

   @Override
   public int getProfileRowCount()
   {
      return profileRowCount;
   }
   
   /** Row count of profile pixel data block */
   private int profileRowCount;
   

   @Override
   public int getProfilePixelDataAddress()
   {
      return profilePixelDataAddress;
   }
   
   /** Address of profile pixel data block */
   private int profilePixelDataAddress;

   
   @Override
   public int getProfilePixelDataSize()
   {
      return profilePixelDataSize;
   }
   
   /** Size of profile pixel data block */
   private int profilePixelDataSize;
   
   
   @Override
   public boolean hasProfileCurve()
   {
      return hasProfileCurve;
   }
   
   /** TRUE if there is profile curve information */
   private boolean hasProfileCurve;
   
   @Override
   public int getProfileCurveDataAddress()
   {
      return profileCurveDataAddress;
   }
   
   /** Address of profile curve information */
   private int profileCurveDataAddress;
   
   @Override
   public int getProfileCurveDataSize()
   {
      return profileCurveDataSize;
   }
   
   /** Size of profile curve information */
   private int profileCurveDataSize;
   
   
   @Override
   public boolean hasSpecimenPixelData()
   {
      return hasSpecimenPixel;
   }
   
   /** TRUE if there is a specimen pixel data block */
   private boolean hasSpecimenPixel;
   
   
   @Override
   public int getSpecimenColumnCount()
   {
      return specimenColumnCount;
   }
   
   /** Column count of specimen pixel data block */
   private int specimenColumnCount;
   
   
   @Override
   public int getSpecimenRowCount()
   {
      return specimenRowCount;
   }
   
   /** Row count of specimen pixel data block */
   private int specimenRowCount;
   

   @Override
   public int getSpecimenPixelDataAddress()
   {
      return specimenPixelDataAddress;
   }
   
   /** Address of specimen pixel data block */
   private int specimenPixelDataAddress;

   
   @Override
   public int getSpecimenPixelDataSize()
   {
      return specimenPixelDataSize;
   }
   
   /** Size of specimen pixel data block */
   private int specimenPixelDataSize;
   
   
   @Override
   public boolean hasSpecimenHEcho()
   {
      return hasSpecimenColumnEcho;
   }

   /** TRUE if there is column echo data */
   private boolean hasSpecimenColumnEcho;
   
   
   @Override
   public int getHEchoDataAddress()
   {
      return columnEchoDataAddress;
   }
   
   /** Address of column echo data */
   private int columnEchoDataAddress;
   

   @Override
   public int getHEchoDataSize()
   {
      return columnEchoDataSize;
   }
   
   /** Size of column echo data */
   private int columnEchoDataSize;
   
   @Override
   public boolean hasSpecimenVEcho()
   {
      return hasSpecimenRowEcho;
   }

   /** TRUE if there is row echo data */
   private boolean hasSpecimenRowEcho;
   
   
   @Override
   public int getVEchoDataAddress()
   {
      return rowEchoDataAddress;
   }
   
   /** Address of row echo data */
   private int rowEchoDataAddress;
   

   @Override
   public int getVEchoDataSize()
   {
      return rowEchoDataSize;
   }
   
   /** Size of row echo data */
   private int rowEchoDataSize;
   
   
   
   @Override
   public float extractGainAna(ByteBuffer bb)
   {
      return bb.getInt(0) / 100.0f;
   }

   @Override
   public float extractGainNum1(ByteBuffer bb)
   {
      return bb.getInt(4) / 100.0f;
   }

   @Override
   public float extractGainNum2(ByteBuffer bb)
   {
      return bb.getInt(2 * 4) / 100.0f;
   }
   

   @Override
   public int getSampleCount()
   {
      return sampleCount;
   }

   /** Sample count */
   private int sampleCount;
   
   
   @Override
   public boolean hasChannelSaturationData()
   {
      // Not available in version 11
      return false;
   }
   
   @Override
   public int getChannelSaturationDataAddress()
   {
      throw new UnsupportedOperationException();
   }
   
   @Override
   public int getChannelSaturationDataSize()
   {
      throw new UnsupportedOperationException();
   }
   
   @Override
   public boolean hasSampleSaturationData()
   {
      // Not available in version 11
      return false;
   }
   
   @Override
   public int getSampleSaturationDataAddress()
   {
      throw new UnsupportedOperationException();
   }
   
   @Override
   public int getSampleSaturationDataSize()
   {
      throw new UnsupportedOperationException();
   }
   
   
   @Override
   public boolean hasShotStatistics()
   {
      // Available in version 11
      return true;
   }
   
   @Override
   public int getShotStatisticsDataAddress()
   {
      return shotStatisticsDataAddress;
   }
   
   /** Address of shot statistics data */
   private int shotStatisticsDataAddress;
   
   
   @Override
   public int getShotStatisticsDataSize()
   {
      return shotStatisticsDataSize;
   }
   
   /** Size of shot statistics data */
   private int shotStatisticsDataSize;
   
   /** Address of H/V status flag */
   private int hvStatusAddress;
   

   @Override
   public float extractProfilePixelValue(ByteBuffer bb, int columnIdx, int rowIdx)
   {
      // Row-major. The row stride is profileColumnCount, not specimenColumnCount.
      return bb.getInt((rowIdx * profileColumnCount + columnIdx) * 4);
   }
   
   
   @Override
   public float extractProfileCurveDepth(ByteBuffer bb, int idx)
   {
      // Indices are relative to the curve data address, past the leading float.
      return bb.getFloat(idx * 4);
   }
   

   
   
   @Override
   public float extractSpecimenPixelValue(ByteBuffer bb, int colIdx, int rowIdx)
   {
      return bb.getInt((rowIdx * specimenColumnCount + colIdx) * 4);
   }
   
   
   @Override
   public float extractSpecimenHEchoValue(ByteBuffer bb, int i)
   {
      return bb.getInt(2 * i *  4);
   }

   @Override
   public int extractSpecimenHEchoRowIndex(ByteBuffer bb, int i)
   {
      // Reads only the first 2 bytes of the second 4-byte slot of pair i.
      return bb.getShort((2 * i + 1) *  4);
   }
   
   
   
   @Override
   public float extractSpecimenVEchoValue(ByteBuffer bb, int i)
   {
      return bb.getInt(2 * i *  4);
   }

   @Override
   public int extractSpecimenVEchoColumnIndex(ByteBuffer bb, int i)
   {
      return bb.getShort((2 * i + 1) *  4);
   }   
   
   
   
   @Override
   public float extractShotDuration(ByteBuffer bb)
   {
      // Index 0 is the first short of the statistics block. Dividing by 1e6 turns e.g. 5000 into
      // 0.005f.
      return bb.getShort(0) /  1.0e+6f;
   }

   

   
   @Override
   public boolean extractShotHVStatus(ByteBuffer bb)
   {
      // Only bit 0 of the status short is significant.
      return (bb.getShort(hvStatusAddress) & 0x0001) == 0x0001;
   }
}
