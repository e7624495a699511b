/*
 * Extends the shot description with a TFM image: row and column counts, pixel data location and
 * format, and optional horizontal and vertical echo data with readers.
 */
package fr.m2m.hal.access.frame.dataSlot;

import fr.m2m.hal.access.frame.EDataFormat;

import java.nio.ByteBuffer;

public interface ITfmShotCharacteristics extends IShotCharacteristics {

   int getColumnCount();

   int getRowCount();

   int getPixelDataAddress();

   int getPixelDataSize();

   boolean hasPixelData();

   EDataFormat getPixelDataFormat();

   boolean hasHEcho();

   boolean hasVEcho();

   int getVEchoDataAddress();

   int getVEchoDataSize();

   int getHEchoDataAddress();

   int getHEchoDataSize();

   /**
    * Pixels are read by row and column, in the grid given by getRowCount and getColumnCount.
    */
   float extractPixelValue(ByteBuffer byteb, int row, int col);

   /**
    * Echoes are read by echoIndex; an H echo reports a row index and a V echo reports a column
    * index.
    */
   float extractHEchoValue(ByteBuffer byteb, int echoIndex);

   int extractHEchoRowIndex(ByteBuffer byteb, int echoIndex);

   float extractVEchoValue(ByteBuffer byteb, int echoIndex);

   int extractVEchoColumnIndex(ByteBuffer byteb, int echoIndex);
}
