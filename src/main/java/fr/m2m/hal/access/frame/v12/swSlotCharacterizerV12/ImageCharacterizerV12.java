/*
 * Measures the layout of one image in a ByteBuffer. Header flags say which of three optional
 * sections follow: pixel data, horizontal echoes and vertical echoes. characterizeImage walks the
 * header and then each present section in that fixed order, recording where it starts and how long
 * it is. Each section's length comes from the row and column counts and the format word at its
 * start. The extract methods decode single values from a buffer whose offset 0 is the start of the
 * relevant section, using the recorded formats and counts.
 */
package fr.m2m.hal.access.frame.v12.swSlotCharacterizerV12;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.EDataFormat;
import fr.m2m.hal.access.frame.swSlot.IImageCharacteristics;

import java.nio.ByteBuffer;

public class ImageCharacterizerV12 extends ACharacterizer implements IImageCharacteristics {

	private int				imageId;
	private int				columnCount;
	private int				rowCount;
	private boolean		hasPixelData;
	private boolean		hasHEcho;
	private boolean		hasVEcho;
	private EDataFormat	pixelDataFormat;
	private EDataFormat	hEchoValueDataFormat;
	private EDataFormat	hEchoIndexDataFormat;
	private EDataFormat	vEchoValueDataFormat;
	private EDataFormat	vEchoIndexDataFormat;
	private int				pixelDataAddress;
	private int				pixelDataSize;
	private int				hEchoDataAddress;
	private int				hEchoDataSize;
	private int				vEchoDataAddress;
	private int				vEchoDataSize;
	private int				imageSize;
	private int				imageStatisticsDataAddress;
	private int				imageStatisticsDataSize;

	public static IImageCharacteristics characterizeImage(ByteBuffer bb) {
		ImageCharacterizerV12 imageInfo = new ImageCharacterizerV12();
		// Section addresses below are recorded relative to this start.
		int imageAddress = bb.position();
		{// --- Image Header ---
			int index = imageAddress;
			imageInfo.imageId = bb.getShort(index);
			index += 2;
			imageInfo.columnCount = bb.getShort(index);
			index += 2;
			imageInfo.rowCount = bb.getShort(index);
			index += 2;

			// Bit 0 flags pixel data, bit 1 horizontal echoes and bit 2 vertical echoes; other
			// bits are not read. Example: flags 0x0005 give pixel data and V-echo but no H-echo.
			short imageFlags = bb.getShort(index);
			index += 2;
			imageInfo.hasPixelData = ((imageFlags & (1 << 0)) == (1 << 0));
			imageInfo.hasHEcho = ((imageFlags & (1 << 1)) == (1 << 1));
			imageInfo.hasVEcho = ((imageFlags & (1 << 2)) == (1 << 2));

			// The 2-byte statistics word follows the four header shorts, at offset 8.
			imageInfo.imageStatisticsDataAddress = index - imageAddress;
			index += 2;
			imageInfo.imageStatisticsDataSize = index - imageInfo.imageStatisticsDataAddress;

			// --- Pixel Data ---
			if (imageInfo.hasPixelData) {
				imageInfo.pixelDataAddress = index - imageAddress;

				imageInfo.pixelDataFormat = EDataFormat.getDataFormat(bb.getShort(index));
				index += 2;
				// The pixel block is a format word followed by columnCount times rowCount values.
				// Example: 4 columns, 3 rows and a 2-byte format give 2 + 24 = 26 bytes.
				index += imageInfo.columnCount * imageInfo.rowCount
						* imageInfo.pixelDataFormat.getByteSize();

				imageInfo.pixelDataSize = index - imageInfo.pixelDataAddress;
			} else {
				// An absent section gets Integer.MIN_VALUE as both address and size, and its
				// format fields stay null.
				imageInfo.pixelDataAddress = Integer.MIN_VALUE;
				imageInfo.pixelDataSize = Integer.MIN_VALUE;
			}

			// --- H-Echo Data ---
			if (imageInfo.hasHEcho) {
				imageInfo.hEchoDataAddress = index - imageAddress;

				imageInfo.hEchoValueDataFormat = EDataFormat.getDataFormat(bb.getShort(index));
				index += 2;
				// H-echo holds one value and one index per column, and each array is preceded by
				// its own format word.
				index += imageInfo.columnCount * imageInfo.hEchoValueDataFormat.getByteSize();
				imageInfo.hEchoIndexDataFormat = EDataFormat.getDataFormat(bb.getShort(index));
				index += 2;
				index += imageInfo.columnCount * imageInfo.hEchoIndexDataFormat.getByteSize();

				imageInfo.hEchoDataSize = index - imageInfo.hEchoDataAddress;
			} else {
				imageInfo.hEchoDataAddress = Integer.MIN_VALUE;
				imageInfo.hEchoDataSize = Integer.MIN_VALUE;
			}

			// --- V-Echo Data ---
			if (imageInfo.hasVEcho) {
				imageInfo.vEchoDataAddress = index - imageAddress;

				imageInfo.vEchoValueDataFormat = EDataFormat.getDataFormat(bb.getShort(index));
				index += 2;
				// V-echo mirrors H-echo but has one entry per row.
				index += imageInfo.rowCount * imageInfo.vEchoValueDataFormat.getByteSize();
				imageInfo.vEchoIndexDataFormat = EDataFormat.getDataFormat(bb.getShort(index));
				index += 2;
				index += imageInfo.rowCount * imageInfo.vEchoIndexDataFormat.getByteSize();

				imageInfo.vEchoDataSize = index - imageInfo.vEchoDataAddress;
			} else {
				imageInfo.vEchoDataAddress = Integer.MIN_VALUE;
				imageInfo.vEchoDataSize = Integer.MIN_VALUE;
			}

			// The image size covers every present section, and the salvo parser uses it to find
			// the next image.
			imageInfo.imageSize = index - imageAddress;
		}
		return imageInfo;
	}

	// ----- IImageCharacteristics -------------------------------------------
	@Override
	public Integer getImageId() {
		return imageId;
	}

	@Override
	public int getImageSize() {
		return imageSize;
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public boolean hasPixelData() {
		return hasPixelData;
	}

	@Override
	public boolean hasHEcho() {
		return hasHEcho;
	}

	@Override
	public boolean hasVEcho() {
		return hasVEcho;
	}

	@Override
	public boolean hasImageStatistics() {
		return true;
	}

	@Override
	public int getImageStatisticsDataAddress() {
		return imageStatisticsDataAddress;
	}

	@Override
	public int getImageStatisticsDataSize() {
		return imageStatisticsDataSize;
	}

	@Override
	public int getPixelDataAddress() {
		return pixelDataAddress;
	}

	@Override
	public int getPixelDataSize() {
		return pixelDataSize;
	}

	@Override
	public EDataFormat getPixelDataFormat() {
		return pixelDataFormat;
	}

	@Override
	public int getHEchoDataAddress() {
		return hEchoDataAddress;
	}

	@Override
	public int getHEchoDataSize() {
		return hEchoDataSize;
	}

	@Override
	public EDataFormat getHEchoValueDataFormat() {
		return hEchoValueDataFormat;
	}

	@Override
	public EDataFormat getHEchoIndexDataFormat() {
		return hEchoIndexDataFormat;
	}

	@Override
	public int getVEchoDataAddress() {
		return vEchoDataAddress;
	}

	@Override
	public int getVEchoDataSize() {
		return vEchoDataSize;
	}

	@Override
	public EDataFormat getVEchoValueDataFormat() {
		return vEchoValueDataFormat;
	}

	@Override
	public EDataFormat getVEchoIndexDataFormat() {
		return vEchoIndexDataFormat;
	}

	@Override
	public float extractImageDuration(ByteBuffer bb) {
		// Uses the same encoding as shot durations: the low 15 bits are divided by 1,000,000, and
		// the top bit is the HV status.
		return (short) ((bb.getShort(0)) & 0x7FFF) / 1000000.f;
	}

	@Override
	public boolean extractImageHVStatus(ByteBuffer bb) {
		return ((bb.getShort(0)) & 0x8000) == 0x8000;
	}

	@Override
	public float extractPixelValue(ByteBuffer bb, int columnIndex, int rowIndex) {
		// Pixels are row-major after the 2-byte format word. Column 1, row 2 of a 4-column image
		// with 2-byte values sits at 2 + 9 × 2 = 20. Only INT16 and INT32 are decoded; other
		// formats throw.
		switch (pixelDataFormat) {
		case INT16:
			return bb.getShort(
					2 + (rowIndex * columnCount + columnIndex) * pixelDataFormat.getByteSize());
		case INT32:
			return bb.getInt(
					2 + (rowIndex * columnCount + columnIndex) * pixelDataFormat.getByteSize());
		default:
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public float extractHEchoValue(ByteBuffer bb, int columnIndex) {
		switch (hEchoValueDataFormat) {
		case INT16:
			return bb.getShort(2 + columnIndex * hEchoValueDataFormat.getByteSize());
		case INT32:
			return bb.getInt(2 + columnIndex * hEchoValueDataFormat.getByteSize());
		default:
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public int extractHEchoRowIndex(ByteBuffer bb, int columnIndex) {
		// The index array starts after the format word and the columnCount values, and has its own
		// 2-byte format word, hence the extra 2. Only INT16 indices are decoded.
		int indexBaseIndex = 2 + columnCount * hEchoValueDataFormat.getByteSize();
		switch (hEchoIndexDataFormat) {
		case INT16:
			return bb.getShort(
					indexBaseIndex + 2 + columnIndex * hEchoIndexDataFormat.getByteSize());
		default:
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public float extractVEchoValue(ByteBuffer bb, int rowIndex) {
		switch (vEchoValueDataFormat) {
		case INT16:
			return bb.getShort(2 + rowIndex * vEchoValueDataFormat.getByteSize());
		case INT32:
			return bb.getInt(2 + rowIndex * vEchoValueDataFormat.getByteSize());
		default:
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public int extractVEchoColumnIndex(ByteBuffer bb, int rowIndex) {
		// Same layout as the H-echo index, with rowCount values ahead of the index array.
		int indexBaseIndex = 2 + rowCount * vEchoValueDataFormat.getByteSize();
		switch (vEchoIndexDataFormat) {
		case INT16:
			return bb.getShort(
					indexBaseIndex + 2 + rowIndex * vEchoIndexDataFormat.getByteSize());
		default:
			throw new UnsupportedOperationException();
		}
	}
}
