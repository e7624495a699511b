/*
 * Gives a non-null, empty ISwSlotCharacteristics for default initialization, shared through get().
 * isEmpty returns true, getSalvoIds and getImageIds return immutable empty sets, and every has*
 * flag returns false. Every header, salvo, gain, image, statistics and data-format lookup and
 * every extract method throws UnsupportedOperationException. A caller that walks salvo ids, then
 * image ids, and tests flags before reading data gets no iterations and no exception.
 */
package fr.m2m.hal.access.frame.standard;

import fr.m2m.hal.access.frame.EDataFormat;
import fr.m2m.hal.access.frame.swSlot.ISwSlotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Set;

/**
 * Null class which can be used for default initialization.
 */
public class EmptySwSlotCharacteristics implements ISwSlotCharacteristics {
	// ------------------------------------------------------------------------
	// STATIC ATTRIBUTES
	// ------------------------------------------------------------------------

	/** Instance */
	private static final EmptySwSlotCharacteristics instance = new EmptySwSlotCharacteristics();

	/**
	 * @return an empty sw slot information.
	 */
	public static ISwSlotCharacteristics get() {
		// Returns the same static instance each time; with no instance fields, no state is shared
		// through it.
		return instance;
	}

	// ------------------------------------------------------------------------
	// ISwSlotCharacteristics : DATA SLOT ACCESSORS
	// ------------------------------------------------------------------------

	@Override
	public boolean isEmpty() {
		// Returns true; this is the first check a caller can make before any lookup.
		return true;
	}

	// -----------------------------------------------------------------------
	// ISwSlotCharacteristics : SW HEADER
	// -----------------------------------------------------------------------

	@Override
	public int getSwHeaderAddress() {
		// The header address and size both throw, and this class has no flag for the header, so
		// isEmpty() is the check that guards them.
		throw new UnsupportedOperationException();
	}

	@Override
	public int getSwHeaderSize() {
		throw new UnsupportedOperationException();
	}

	// -----------------------------------------------------------------------
	// ISwSlotCharacteristics : STATISTICS
	// -----------------------------------------------------------------------

	@Override
	public float extractFrameGenerationDuration(ByteBuffer buffer) {
		// Takes only the buffer and throws without reading or moving it; hasFrameStatistics
		// returning false lets callers skip it.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasFrameStatistics() {
		// Returns false, which guards the frame statistics address and size lookups below, both of
		// which throw.
		return false;
	}

	@Override
	public int getFrameStatisticsDataAddress() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getFrameStatisticsDataSize() {
		throw new UnsupportedOperationException();
	}

	// -----------------------------------------------------------------------
	// ISwSlotCharacteristics : SALVOES
	// -----------------------------------------------------------------------

	@Override
	public Set<Integer> getSalvoIds() {
		// Returns an immutable empty set, so looping over salvo ids never calls getSalvoSize,
		// getSalvoAddress or the per-salvo gain and image methods.
		return Collections.emptySet();
	}

	@Override
	public int getSalvoSize(int salvoIndex) {
		// Throws for any salvoIndex, including one a caller supplies without consulting
		// getSalvoIds().
		throw new UnsupportedOperationException();
	}

	@Override
	public int getSalvoAddress(int salvoIndex) {
		throw new UnsupportedOperationException();
	}

	// -----------------------------------------------------------------------
	// ISwSlotCharacteristics : GAIN DATA SECTION
	// -----------------------------------------------------------------------

	@Override
	public boolean hasGainData(int salvoIndex) {
		// Returns false for any salvo; it guards the gain data address and size lookups and the
		// three gain extractors.
		return false;
	}

	@Override
	public int getGainDataAddress(int salvoIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getGainDataSize(int salvoIndex) {
		throw new UnsupportedOperationException();
	}

	// -----------------------------------------------------------------------
	// ISwSlotCharacteristics : IMAGE DATA SECTION
	// -----------------------------------------------------------------------

	@Override
	public Set<Integer> getImageIds(int salvoIndex) {
		// Empty for any salvoIndex, so nested image loops run zero times even when a salvo index
		// is supplied directly.
		return Collections.emptySet();
	}

	@Override
	public int getImageAddress(int salvoIndex, int imageIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getImageSize(int salvoIndex, int imageIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getColumnCount(int salvoIndex, int imageIndex) {
		// Column and row counts throw rather than returning 0, so they cannot bound a pixel loop
		// on an empty slot.
		throw new UnsupportedOperationException();
	}

	@Override
	public int getRowCount(int salvoIndex, int imageIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasPixelData(int salvoIndex, int imageIndex) {
		// The pixel, HEcho, VEcho and image statistics flags all return false for any salvo/image
		// pair, and each guards the matching data lookups below.
		return false;
	}

	@Override
	public boolean hasHEcho(int salvoIndex, int imageIndex) {
		return false;
	}

	@Override
	public boolean hasVEcho(int salvoIndex, int imageIndex) {
		return false;
	}

	@Override
	public boolean hasImageStatistics(int salvoIndex, int imageIndex) {
		return false;
	}

	@Override
	public int getImageStatisticsDataAddress(int salvoIndex, int imageIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getImageStatisticsDataSize(int salvoIndex, int imageIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getPixelDataAddress(int salvoIndex, int imageIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getPixelDataSize(int salvoIndex, int imageIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public EDataFormat getPixelDataFormat(int salvoIndex, int imageIndex) {
		// The data format getters throw instead of returning an EDataFormat value, so no decoding
		// format is ever chosen for an empty slot.
		throw new UnsupportedOperationException();
	}

	@Override
	public int getHEchoDataAddress(int salvoIndex, int imageIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getHEchoDataSize(int salvoIndex, int imageIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public EDataFormat getHEchoValueDataFormat(int salvoIndex, int imageIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public EDataFormat getHEchoIndexDataFormat(int salvoIndex, int imageIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getVEchoDataAddress(int salvoIndex, int imageIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getVEchoDataSize(int salvoIndex, int imageIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public EDataFormat getVEchoValueDataFormat(int salvoIndex, int imageIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public EDataFormat getVEchoIndexDataFormat(int salvoIndex, int imageIndex) {
		throw new UnsupportedOperationException();
	}

	// -----------------------------------------------------------------------
	// ISwSlotCharacteristics : DATA EXTRACTION
	// -----------------------------------------------------------------------

	@Override
	public float extractGainAna(int salvoIndex, ByteBuffer buffer) {
		// The gain extractors throw without touching the buffer; hasGainData returns false for the
		// same salvo.
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractGainNum1(int salvoIndex, ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractGainNum2(int salvoIndex, ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean extractImageHVStatus(int salvoIndex, int imageIndex, ByteBuffer buffer) {
		// HV status and image duration throw; hasImageStatistics returns false for the same
		// salvo/image pair.
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractImageDuration(int salvoIndex, int imageIndex, ByteBuffer buffer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractPixelValue(int salvoIndex, int imageIndex, ByteBuffer buffer, int columnIndex, int rowIndex) {
		// The pixel and echo extractors throw for any column or row index, which matches the pixel
		// and echo flags returning false.
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractHEchoValue(int salvoIndex, int imageIndex, ByteBuffer buffer, int columnIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int extractHEchoRowIndex(int salvoIndex, int imageIndex, ByteBuffer buffer, int columnIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float extractVEchoValue(int salvoIndex, int imageIndex, ByteBuffer buffer, int rowIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int extractVEchoColumnIndex(int salvoIndex, int imageIndex, ByteBuffer buffer, int rowIndex) {
		throw new UnsupportedOperationException();
	}
}
