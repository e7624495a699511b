/*
 * Answers per-salvo and per-image questions about a software slot. It looks up the salvo's
 * description through getSalvoCharacteristics and, for image-level questions, that salvo's image
 * description. Flags, sizes, formats and ID sets pass through unchanged. Addresses are rebuilt by
 * adding nested offsets: the salvo address in the slot, plus the image address in the salvo, plus
 * the section offset in the image. The extract methods forward the caller's buffer without
 * shifting it by any of those offsets. Slot-wide members of ISwSlotCharacteristics, including
 * getSalvoAddress, are not defined in this class.
 */
package fr.m2m.hal.access.frame.swSlot;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.EDataFormat;

import java.nio.ByteBuffer;
import java.util.Set;

public abstract class ASwSlotCharacterizer
		extends ACharacterizer
		implements ISwSlotCharacteristics {

	/**
	 * Every method below resolves the salvo through this hook on each call and keeps nothing
	 * between calls. An implementation must therefore return a description that matches
	 * getSalvoAddress for the same index.
	 */
	public abstract ISalvoCharacteristics getSalvoCharacteristics (
		int salvoIndex);

	/**
	 * 获取是否有增益信息
	 * @param salvoIndex 提炼次序的索引
	 * @return 是否有增益信息 -true：包含增益信息
	 */
	@Override
	public boolean hasGainData (
		int salvoIndex) {

		// Only the flag comes from the salvo description, so no address is involved here.
		return getSalvoCharacteristics (salvoIndex).hasGainData ();
	}

	//***************************************************************************
	@Override
	public int getGainDataAddress (
		int salvoIndex) {

		// The gain offset inside the salvo is shifted by the salvo's own address. A salvo at 200
		// whose gain block sits 8 bytes in gives 208.
		return getSalvoAddress (salvoIndex)
			+ getSalvoCharacteristics (salvoIndex)
				.getGainDataAddress ();
	}

	//***************************************************************************
	@Override
	public int getGainDataSize (
		int salvoIndex) {

		// Sizes are not offset: only the address getters add the salvo base.
		return getSalvoCharacteristics (salvoIndex).getGainDataSize ();
	}

	//***************************************************************************
	@Override
	public Set<Integer> getImageIds (
		int salvoIndex) {

		// The ID set is returned as the salvo description gives it, with no copy or filtering
		// here.
		return getSalvoCharacteristics (salvoIndex).getImageIds ();
	}

	//***************************************************************************
	@Override
	public int getImageAddress (
		int salvoIndex,
		int imageIndex) {

		// The image offset is relative to its salvo, so the salvo address is added. A salvo at 100
		// with an image 40 bytes in gives 140.
		return getSalvoAddress (salvoIndex)
			+ getSalvoCharacteristics (salvoIndex)
				.getImageAddress (imageIndex);
	}

	//***************************************************************************
	@Override
	public int getImageSize (
		int salvoIndex,
		int imageIndex) {

		// Unlike getImageAddress, the size needs no base, so it is forwarded as is.
		return getSalvoCharacteristics (salvoIndex)
			.getImageSize (imageIndex);
	}

	//***************************************************************************
	@Override
	public int getColumnCount (
		int salvoIndex,
		int imageIndex) {

		// Column and row counts come from the image description, not the salvo.
		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.getColumnCount ();
	}

	//***************************************************************************
	@Override
	public int getRowCount (
		int salvoIndex,
		int imageIndex) {

		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.getRowCount ();
	}

	//***************************************************************************
	@Override
	public boolean hasPixelData (
		int salvoIndex,
		int imageIndex) {

		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex).hasPixelData ();
	}

	//***************************************************************************
	@Override
	public boolean hasHEcho (
		int salvoIndex,
		int imageIndex) {

		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.hasHEcho ();
	}

	//***************************************************************************
	@Override
	public boolean hasVEcho (
		int salvoIndex,
		int imageIndex) {

		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.hasVEcho ();
	}

	//***************************************************************************
	@Override
	public boolean hasImageStatistics (
		int salvoIndex,
		int imageIndex) {

		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.hasImageStatistics ();
	}

	//***************************************************************************
	@Override
	public int getImageStatisticsDataAddress (
		int salvoIndex,
		int imageIndex) {

		// This is a three-level sum: salvo address, image offset in the salvo, then the statistics
		// offset in the image. Salvo 100, image 40 and statistics 12 give 152.
		// getSalvoCharacteristics is called twice, so both calls must describe the same salvo.
		return getSalvoAddress (salvoIndex)
			+ getSalvoCharacteristics (salvoIndex)
				.getImageAddress (imageIndex)
			+ getSalvoCharacteristics (salvoIndex)
				.getImageCharacteristics (imageIndex)
				.getImageStatisticsDataAddress ();
	}

	//***************************************************************************
	@Override
	public int getImageStatisticsDataSize (
		int salvoIndex,
		int imageIndex) {

		// The size stays image-relative and is returned without any base.
		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.getImageStatisticsDataSize ();
	}

	//***************************************************************************
	@Override
	public int getPixelDataAddress (
		int salvoIndex,
		int imageIndex) {

		// Pixel data uses the same three-level sum as image statistics. Salvo 100, image 40 and
		// pixels 24 into the image give 164.
		return getSalvoAddress (salvoIndex)
			+ getSalvoCharacteristics (salvoIndex)
				.getImageAddress (imageIndex)
			+ getSalvoCharacteristics (salvoIndex)
				.getImageCharacteristics (imageIndex)
				.getPixelDataAddress ();
	}

	//***************************************************************************
	@Override
	public int getPixelDataSize (
		int salvoIndex,
		int imageIndex) {

		// This size is unshifted; pair it with getPixelDataAddress to locate the block.
		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.getPixelDataSize ();
	}

	//***************************************************************************
	@Override
	public EDataFormat getPixelDataFormat (
		int salvoIndex,
		int imageIndex) {

		// The format is returned from the image description with no conversion.
		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.getPixelDataFormat ();
	}

	//***************************************************************************
	@Override
	public int getHEchoDataAddress (
		int salvoIndex,
		int imageIndex) {

		// The horizontal echo address uses the same three-level sum.
		return getSalvoAddress (salvoIndex)
			+ getSalvoCharacteristics (salvoIndex)
				.getImageAddress (imageIndex)
			+ getSalvoCharacteristics (salvoIndex)
				.getImageCharacteristics (imageIndex)
				.getHEchoDataAddress ();
	}

	//***************************************************************************
	@Override
	public int getHEchoDataSize (
		int salvoIndex,
		int imageIndex) {

		// Size only, with no base added.
		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.getHEchoDataSize ();
	}

	//***************************************************************************
	@Override
	public EDataFormat getHEchoValueDataFormat (
		int salvoIndex,
		int imageIndex) {

		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.getHEchoValueDataFormat ();
	}

	//***************************************************************************
	@Override
	public EDataFormat getHEchoIndexDataFormat (
		int salvoIndex,
		int imageIndex) {

		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.getHEchoIndexDataFormat ();
	}

	//***************************************************************************
	@Override
	public int getVEchoDataAddress (
		int salvoIndex,
		int imageIndex) {

		// The vertical echo address uses the same three-level sum.
		return getSalvoAddress (salvoIndex)
			+ getSalvoCharacteristics (salvoIndex)
				.getImageAddress (imageIndex)
			+ getSalvoCharacteristics (salvoIndex)
				.getImageCharacteristics (imageIndex)
				.getVEchoDataAddress ();
	}

	//***************************************************************************
	@Override
	public int getVEchoDataSize (
		int salvoIndex,
		int imageIndex) {

		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.getVEchoDataSize ();
	}

	//***************************************************************************
	@Override
	public EDataFormat getVEchoValueDataFormat (
		int salvoIndex,
		int imageIndex) {

		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.getVEchoValueDataFormat ();
	}

	//***************************************************************************
	@Override
	public EDataFormat getVEchoIndexDataFormat (
		int salvoIndex,
		int imageIndex) {

		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.getVEchoIndexDataFormat ();
	}

	//***************************************************************************
	@Override
	public float extractGainAna (
		int salvoIndex,
		ByteBuffer buffer) {

		// The buffer is handed on unchanged. None of the addresses computed above is applied to
		// it, so where the salvo's decoder starts reading depends only on the buffer the caller
		// passes.
		return getSalvoCharacteristics (salvoIndex)
			.extractGainAna (buffer);
	}

	//***************************************************************************
	@Override
	public float extractGainNum1 (
		int salvoIndex,
		ByteBuffer buffer) {

		return getSalvoCharacteristics (salvoIndex)
			.extractGainNum1 (buffer);
	}

	//***************************************************************************
	@Override
	public float extractGainNum2 (
		int salvoIndex,
		ByteBuffer buffer) {

		return getSalvoCharacteristics (salvoIndex)
			.extractGainNum2 (buffer);
	}

	//***************************************************************************
	@Override
	public float extractImageDuration (
		int salvoIndex,
		int imageIndex,
		ByteBuffer buffer) {

		// Image-level decoders receive the same untouched buffer through the image description.
		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.extractImageDuration (buffer);
	}

	//***************************************************************************
	@Override
	public boolean extractImageHVStatus (
		int salvoIndex,
		int imageIndex,
		ByteBuffer buffer) {

		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.extractImageHVStatus (buffer);
	}

	//***************************************************************************
	@Override
	public float extractPixelValue (
		int salvoIndex,
		int imageIndex,
		ByteBuffer buffer,
		int column,
		int row) {

		// Column then row are forwarded in that order, matching the columnIndex and rowIndex order
		// of IImageCharacteristics.
		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.extractPixelValue (buffer, column, row);
	}

	//***************************************************************************
	@Override
	public float extractHEchoValue (
		int salvoIndex,
		int imageIndex,
		ByteBuffer buffer,
		int index) {

		// The index here is the metaIndex of the image interface, passed on as is.
		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.extractHEchoValue (buffer, index);
	}

	//***************************************************************************
	@Override
	public int extractHEchoRowIndex (
		int salvoIndex,
		int imageIndex,
		ByteBuffer buffer,
		int index) {

		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.extractHEchoRowIndex (buffer, index);
	}

	//***************************************************************************
	@Override
	public float extractVEchoValue (
		int salvoIndex,
		int imageIndex,
		ByteBuffer buffer,
		int index) {

		// Vertical echoes mirror the horizontal ones, with a column index in place of a row index.
		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.extractVEchoValue (buffer, index);
	}

	//***************************************************************************
	@Override
	public int extractVEchoColumnIndex (
		int salvoIndex,
		int imageIndex,
		ByteBuffer buffer,
		int index) {

		return getSalvoCharacteristics (salvoIndex)
			.getImageCharacteristics (imageIndex)
			.extractVEchoColumnIndex (buffer, index);
	}

}
