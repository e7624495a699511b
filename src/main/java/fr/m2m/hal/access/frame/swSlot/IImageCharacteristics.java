/*
 * Describes one image inside a salvo: which data sections it carries, its column and row counts,
 * each section's offset and size within the image, and the formats of pixel and echo values. It
 * also provides decoders that read single values from a buffer. ASwSlotCharacterizer adds these
 * offsets to the image and salvo addresses to obtain slot-level ones.
 */
package fr.m2m.hal.access.frame.swSlot;

import fr.m2m.hal.access.frame.EDataFormat;

import java.nio.ByteBuffer;

public interface IImageCharacteristics {

	int getImageSize ();

	Integer getImageId ();

	boolean hasPixelData ();
	boolean hasHEcho ();
	boolean hasVEcho ();

	int getColumnCount ();
	int getRowCount ();

	boolean hasImageStatistics ();
	int getImageStatisticsDataAddress ();
	int getImageStatisticsDataSize ();

	int getPixelDataAddress ();
	int getPixelDataSize ();
	EDataFormat getPixelDataFormat ();

	int getHEchoDataAddress ();
	int getHEchoDataSize ();
	EDataFormat getHEchoValueDataFormat ();
	EDataFormat getHEchoIndexDataFormat ();

	int getVEchoDataAddress ();
	int getVEchoDataSize ();
	EDataFormat getVEchoValueDataFormat ();
	EDataFormat getVEchoIndexDataFormat ();

	float extractImageDuration (
		ByteBuffer buffer);

	boolean extractImageHVStatus (
		ByteBuffer buffer);

	/**
	 * Column index comes before row index.
	 */
	float extractPixelValue (
		ByteBuffer buffer,
		int columnIndex,
		int rowIndex);

	float extractHEchoValue (
		ByteBuffer buffer,
		int metaIndex);

	int extractHEchoRowIndex (
		ByteBuffer buffer,
		int metaIndex);

	float extractVEchoValue (
		ByteBuffer buffer,
		int metaIndex);

	int extractVEchoColumnIndex (
		ByteBuffer buffer,
		int metaIndex);

}
