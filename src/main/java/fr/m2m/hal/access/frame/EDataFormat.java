/*
 * Describes each numeric sample format by its bit width and a numeric index, and turns an index
 * back into its format.
 */
package fr.m2m.hal.access.frame;

public enum EDataFormat {
	UINT8(8, 0),
	UINT16(16, 1),
	UINT32(32, 2),
	UINT64(64, 3),
	INT8(8, 4),
	INT16(16, 5),
	INT32(32, 6),
	INT64(64, 7),
	FLOAT16(16, 8),
	FLOAT32(32, 9),
	FLOAT64(64, 10),
	BOOLEAN(1, 11);

	private int bitSize;
	private int index;

	private EDataFormat(int bitSize, int index) {
		this.bitSize = bitSize;
		this.index = index;
	}

	public int getBitSize() {
		return bitSize;
	}

	public int getByteSize() {
		// Integer division, so UINT16 gives 2 while BOOLEAN (1 bit) gives 0.
		return bitSize / 8;
	}

	public static EDataFormat getDataFormat(int index) {
		for (EDataFormat lDataFormat : values()) {
			if (lDataFormat.index == index) {
				return lDataFormat;
			}
		}
		// Reached for any index with no constant, such as 12.
		throw new IllegalStateException();
	}
}
