/*
 * Describes a software slot as a whole: whether it is empty, where its header and frame statistics
 * lie, and which salvos it holds. It also exposes, by salvo index and image index, every salvo-
 * and image-level fact found in ISalvoCharacteristics and IImageCharacteristics.
 * ASwSlotCharacterizer implements the indexed members by delegating to those two descriptions and
 * adding salvo and image addresses to their offsets.
 */
package fr.m2m.hal.access.frame.swSlot;

import fr.m2m.hal.access.frame.EDataFormat;

import java.nio.ByteBuffer;
import java.util.Set;

public interface ISwSlotCharacteristics {

	boolean isEmpty ();
	int getSwHeaderAddress ();
	int getSwHeaderSize ();

	boolean hasFrameStatistics ();
	int getFrameStatisticsDataAddress ();
	int getFrameStatisticsDataSize ();

	float extractFrameGenerationDuration (
		ByteBuffer buffer);

	Set<Integer> getSalvoIds ();

	int getSalvoSize (
		int salvoIndex);
	/**
	 * ASwSlotCharacterizer adds this base to every salvo-relative offset, so the gain, image and
	 * section addresses below share its origin.
	 */
	int getSalvoAddress (
		int salvoIndex);

	boolean hasGainData (
		int salvoIndex);
	int getGainDataAddress (
		int salvoIndex);
	int getGainDataSize (
		int salvoIndex);

	Set<Integer> getImageIds (
		int salvoIndex);

	/**
	 * In ASwSlotCharacterizer this is the salvo address plus the image offset within the salvo.
	 */
	int getImageAddress (
		int salvoIndex,
		int imageIndex);
	int getImageSize (
		int salvoIndex,
		int imageIndex);

	int getColumnCount (
		int salvoIndex,
		int imageIndex);
	int getRowCount (
		int salvoIndex,
		int imageIndex);

	boolean hasPixelData (
		int salvoIndex,
		int imageIndex);
	boolean hasHEcho (
		int salvoIndex,
		int imageIndex);
	boolean hasVEcho (
		int salvoIndex,
		int imageIndex);

	boolean hasImageStatistics (
		int salvoIndex,
		int imageIndex);
	int getImageStatisticsDataAddress (
		int salvoIndex,
		int imageIndex);
	int getImageStatisticsDataSize (
		int salvoIndex,
		int imageIndex);

	int getPixelDataAddress (
		int salvoIndex,
		int imageIndex);
	int getPixelDataSize (
		int salvoIndex,
		int imageIndex);
	EDataFormat getPixelDataFormat (
		int salvoIndex,
		int imageIndex);

	int getHEchoDataAddress (
		int salvoIndex,
		int imageIndex);
	int getHEchoDataSize (
		int salvoIndex,
		int imageIndex);
	EDataFormat getHEchoValueDataFormat (
		int salvoIndex,
		int imageIndex);
	EDataFormat getHEchoIndexDataFormat (
		int salvoIndex,
		int imageIndex);

	int getVEchoDataAddress (
		int salvoIndex,
		int imageIndex);
	int getVEchoDataSize (
		int salvoIndex,
		int imageIndex);
	EDataFormat getVEchoValueDataFormat (
		int salvoIndex,
		int imageIndex);
	EDataFormat getVEchoIndexDataFormat (
		int salvoIndex,
		int imageIndex);

	float extractGainAna (
		int salvoIndex,
		ByteBuffer buffer);
	float extractGainNum1 (
		int salvoIndex,
		ByteBuffer buffer);
	float extractGainNum2 (
		int salvoIndex,
		ByteBuffer buffer);

	boolean extractImageHVStatus (
		int salvoIndex,
		int imageIndex,
		ByteBuffer buffer);
	float extractImageDuration (
		int salvoIndex,
		int imageIndex,
		ByteBuffer buffer);

	/**
	 * Column index comes before row index, as in IImageCharacteristics.
	 */
	float extractPixelValue (
		int salvoIndex,
		int imageIndex,
		ByteBuffer buffer,
		int columnIndex,
		int rowIndex);

	/**
	 * metaIndex selects one echo entry of the image and is passed on unchanged to the image
	 * description.
	 */
	float extractHEchoValue (
		int salvoIndex,
		int imageIndex,
		ByteBuffer buffer,
		int metaIndex);
	int extractHEchoRowIndex (
		int salvoIndex,
		int imageIndex,
		ByteBuffer buffer,
		int metaIndex);

	float extractVEchoValue (
		int salvoIndex,
		int imageIndex,
		ByteBuffer buffer,
		int metaIndex);
	int extractVEchoColumnIndex (
		int salvoIndex,
		int imageIndex,
		ByteBuffer buffer,
		int metaIndex);

}
