/*
 * Describes one salvo: its size and ID, its gain block, each image's offset and size within it,
 * and each image's description by index.
 */
package fr.m2m.hal.access.frame.swSlot;

import java.nio.ByteBuffer;
import java.util.Set;

public interface ISalvoCharacteristics {

	IImageCharacteristics getImageCharacteristics (
		int imageIndex);

	int getSalvoSize ();
	Integer getSalvoId ();

	boolean hasGainData ();
	int getGainDataAddress ();
	int getGainDataSize ();

	float extractGainAna (
		ByteBuffer buffer);
	float extractGainNum1 (
		ByteBuffer buffer);
	float extractGainNum2 (
		ByteBuffer buffer);

	int getImageAddress (
		int imageIndex);
	int getImageSize (
		int imageIndex);
	Set<Integer> getImageIds ();

}
