/*
 * Parses one version-10 TFM shot that starts at the buffer's current position, and records its
 * counts, its presence flags and the offset and size of each sub-block relative to the shot start.
 * Instances come only from characterizeShot, whose getters then return the recorded values. The
 * extract methods read values from a buffer whose index 0 must be the start of the matching block
 * (gain, pixel or echo). An absent block gets Integer.MIN_VALUE as both address and size, and the
 * statistics, saturation, duration and H/V status features are reported absent or throw.
 */
package fr.m2m.hal.access.frame.v10;

import fr.m2m.hal.access.frame.EDataFormat;
import fr.m2m.hal.access.frame.dataSlot.IAtfmShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IFmcShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IGateShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.ITfmShotCharacteristics;

import java.nio.ByteBuffer;

/**
 * TFM shot characterizer (V10)
 */
public class TfmShotCharacterizerV10 implements ITfmShotCharacteristics
{
   /** Number of bytes in a short */
   private final static int SHORT_SIZE = 2;
   
   /** Number of bytes in an int */
   private final static int INT_SIZE = 4;
   
   /** Parse a TFM shot
    * 
    * @param bb buffer to parse
    * @return characteristics of the shot
    */
   public static ITfmShotCharacteristics characterizeShot(ByteBuffer bb)
   {
      final TfmShotCharacterizerV10 sc = new TfmShotCharacterizerV10();
      // Every read uses an absolute index, so bb.position() is never moved, and each recorded
      // address is an offset from this starting position rather than from the buffer start.
      final int originalPos = bb.position();
      int pos = originalPos;
      // Read shot fields
      sc.shotIndex = bb.getShort(pos);
      pos += SHORT_SIZE;
      sc.sampleCount = bb.getShort(pos);
      pos += SHORT_SIZE;
      
      // Gain fields
      sc.gainAddress = pos - originalPos;
      // The gain values are discarded; reading them makes getInt throw IndexOutOfBoundsException
      // if the buffer ends inside the gain block. The values are decoded later by the extractGain
      // methods.
      bb.getInt(pos);   // ana gain
      pos += INT_SIZE;
      bb.getInt(pos);   // num 1 gain
      pos += INT_SIZE;
      bb.getInt(pos);   // num 2 gain
      pos += INT_SIZE;
      // After the two header shorts, gainAddress is 4 and gainSize works out to 3 * 4 = 12 bytes.
      sc.gainSize = pos - originalPos - sc.gainAddress;

      // POC block
      final short pocFormatVersion = bb.getShort(pos);
      pos += SHORT_SIZE;
      // Only POC format version 1 is accepted, and any other value aborts parsing with
      // IllegalStateException.
      if (pocFormatVersion != 1)
         throw new IllegalStateException();
      
      // Pixel data block
      sc.columnCount = bb.getShort(pos);
      pos += SHORT_SIZE;
      sc.rowCount = bb.getShort(pos);
      pos += SHORT_SIZE;
      final short flags = bb.getShort(pos);
      pos += SHORT_SIZE;
      // Bit 0 flags pixel data, bit 1 H-echo and bit 2 V-echo, and other bits are ignored. For
      // example, flags 0x0005 gives pixel data and V-echo but no H-echo.
      sc.hasPixelData = (flags & 0x0001) == 0x0001;
      sc.hasHEcho =     (flags & 0x0002) == 0x0002;
      sc.hasVEcho =     (flags & 0x0004) == 0x0004;
      if (sc.hasPixelData)
      {
         sc.pixelDataAddress = pos - originalPos;
         // Pixel data is columnCount * rowCount 4-byte values; for example, 3 columns by 2 rows
         // gives 3 * 2 * 4 = 24 bytes.
         sc.pixelDataSize = blockSize(bb, pos, sc.columnCount, sc.rowCount, INT_SIZE);
         pos += sc.pixelDataSize;
      }
      else
      {
         // Integer.MIN_VALUE marks the block as absent, so callers must check hasPixelData before
         // using this address or size.
         sc.pixelDataAddress = Integer.MIN_VALUE;
         sc.pixelDataSize = Integer.MIN_VALUE;
      }
      
      // H-echo block
      if (sc.hasHEcho)
      {
         sc.hEchoDataAddress = pos - originalPos;
         // Each column has two 4-byte slots, a value and a row index, so 3 columns take 3 * 2 * 4
         // = 24 bytes. The blocks are laid out pixel, H-echo, V-echo, so each address depends on
         // the sizes added before it.
         sc.hEchoDataSize = blockSize(bb, pos, sc.columnCount, 2, INT_SIZE);
         pos += sc.hEchoDataSize;
      }
      else
      {
         sc.hEchoDataAddress = Integer.MIN_VALUE;
         sc.hEchoDataSize = Integer.MIN_VALUE;
      }
      
      // V-echo block
      if (sc.hasVEcho)
      {
         sc.vEchoDataAddress = pos - originalPos;
         // Each row has two 4-byte slots, a value and a column index.
         sc.vEchoDataSize = blockSize(bb, pos, sc.rowCount, 2, INT_SIZE);
         pos += sc.vEchoDataSize;
      }
      else
      {
         sc.vEchoDataAddress = Integer.MIN_VALUE;
         sc.vEchoDataSize = Integer.MIN_VALUE;
      }
      
      // Total size of the shot
      sc.shotSize = pos - originalPos;
      
      // With no optional block present, the shot is 4 header + 12 gain + 2 POC + 6 pixel header =
      // 24 bytes.
      return sc;
   }
   
   /** Size of a block of count1 * count2 elements starting at pos, checked against the buffer */
   private static int blockSize(ByteBuffer bb, int pos, int count1, int count2, int elementSize)
   {
      // Multiplying as long keeps a product of two shorts and 4 from overflowing int. Counts are
      // sign-extended shorts, so values above 32767 arrive negative and are rejected.
      final long size = (long) count1 * count2 * elementSize;
      if (count1 < 0 || count2 < 0 || size > (long) bb.limit() - pos)
         throw new IllegalArgumentException();
      // The cast cannot overflow because size has just been bounded by limit minus pos.
      return (int) size;
   }
   
   
   
   
   /**
    * Private so that every instance is built and filled by characterizeShot.
    */
   private TfmShotCharacterizerV10()
   {
      // Empty by design
   }
 
   @Override
   public int getShotIndex()
   {
      return shotIndex;
   }
   
   /** Size of current shot data structure (whole block) */
   private int shotSize;
   
   @Override
   public int getShotSize()
   {
      return shotSize;
   }
   
   /** Shot index */
   private int shotIndex;
   
   @Override
   public boolean hasGainInfo()
   {
      // Version 10 shots always carry the 12-byte gain block.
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
      return IShotCharacteristics.EnumShotType.TFM;
   }
   
   @Override
   public IGateShotCharacteristics getGateShotCharacteristics()
   {
      // Only the TFM view is answered, and the gate, ATFM and FMC views throw.
      throw new UnsupportedOperationException();
   }
   
   @Override
   public ITfmShotCharacteristics getTfmShotCharacteristics()
   {
      return this;
   }
   
   @Override
   public IAtfmShotCharacteristics getAtfmShotCharcteristics()
   {
      throw new UnsupportedOperationException();
   }
   
   @Override
   public IFmcShotCharacteristics getFmcShotCharacteristics()
   {
      throw new UnsupportedOperationException();
   }
   
   @Override
   public int getColumnCount()
   {
      return columnCount;
   }
   
   /** Column count */
   private int columnCount;

   @Override
   public int getRowCount()
   {
      return rowCount;
   }
   
   /** Row count */
   private int rowCount;

   @Override
   public boolean hasPixelData()
   {
      return hasPixelData;
   }
   
   /** TRUE if pixel data present */
   private boolean hasPixelData;
   

   @Override
   public int getPixelDataAddress()
   {
      return pixelDataAddress;
   }
   
   /** Address of pixel data */
   private int pixelDataAddress;

   @Override
   public int getPixelDataSize()
   {
      return pixelDataSize;
   }
   
   /** Size of pixel data */
   private int pixelDataSize;   

   @Override
   public boolean hasVEcho()
   {
      return hasVEcho;
   }
   
   /** TRUE if V-echo data present */
   private boolean hasVEcho;

   @Override
   public int getVEchoDataAddress()
   {
      return vEchoDataAddress;
   }
   
   /** Address of V-echo data */
   private int vEchoDataAddress;

   @Override
   public int getVEchoDataSize()
   {
      return vEchoDataSize;
   }
   
   /** Size of V-echo data */
   private int vEchoDataSize;
   
   @Override
   public boolean hasHEcho()
   {
      return hasHEcho;
   }
   
   /** TRUE if H-echo data present */
   private boolean hasHEcho;

   @Override
   public int getHEchoDataAddress()
   {
      return hEchoDataAddress;
   }
   
   /** Address of H-echo data */
   private int hEchoDataAddress;

   @Override
   public int getHEchoDataSize()
   {
      return hEchoDataSize;
   }
   
   /** Size of H-echo data */
   private int hEchoDataSize;
   
   @Override
   public int getSampleCount()
   {
      return sampleCount;
   }
   
   /** Sample count */
   private int sampleCount;

   
   
   
   @Override
   public boolean hasShotStatistics()
   {
      // Not available in version 10
      return false;
   }
   
   @Override
   public int getShotStatisticsDataAddress()
   {
      throw new UnsupportedOperationException();
   }
   
   @Override
   public int getShotStatisticsDataSize()
   {
      throw new UnsupportedOperationException();
   }
   
   @Override
   public boolean hasChannelSaturationData()
   {
      // Not available in version 10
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
      // Not available in version 10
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
   public EDataFormat getPixelDataFormat()
   {
      // Matches the 4-byte element size used when sizing the pixel block.
      return EDataFormat.INT32;
   }
   
   @Override
   public float extractGainAna(ByteBuffer bb)
   {
      // Gains are stored as integer hundredths, so a stored 1250 yields 12.5f.
      return bb.getInt(0) / 100.0f;
   }

   @Override
   public float extractGainNum1(ByteBuffer bb)
   {
      return bb.getInt(INT_SIZE) / 100.0f;
   }

   @Override
   public float extractGainNum2(ByteBuffer bb)
   {
      return bb.getInt(2 * INT_SIZE) / 100.0f;
   }
   
   
   
 
   @Override
   public float extractPixelValue(ByteBuffer bb, int column, int row)
   {
      // Pixel data is row-major; with 3 columns, column 1 of row 2 is at (2 * 3 + 1) * 4 = 28
      // bytes.
      return bb.getInt((row * columnCount + column) *  INT_SIZE);
   }
   
   
   @Override
   public float extractHEchoValue(ByteBuffer bb, int i)
   {
      // Entry i spans 8 bytes starting at 8 * i, with the echo value in its first 4 bytes.
      return bb.getInt(2 * i *  INT_SIZE);
   }

   @Override
   public int extractHEchoRowIndex(ByteBuffer bb, int i)
   {
      // The row index is read as a short from the first two bytes of the entry's second slot; for
      // i = 1 that is offset 12.
      return bb.getShort((2 * i + 1) *  INT_SIZE);
   }
   
   
   
   @Override
   public float extractVEchoValue(ByteBuffer bb, int i)
   {
      // Uses the same 8-byte entry layout as the H-echo block.
      return bb.getInt(2 * i *  INT_SIZE);
   }

   @Override
   public int extractVEchoColumnIndex(ByteBuffer bb, int i)
   {
      return bb.getShort((2 * i + 1) *  INT_SIZE);
   }   


   @Override
   public float extractShotDuration(ByteBuffer bb)
   {
      // The version 10 shot layout carries no duration or H/V status field.
      throw new UnsupportedOperationException();
   }

   @Override
   public boolean extractShotHVStatus(ByteBuffer bb)
   {
      throw new UnsupportedOperationException();
   }
}
