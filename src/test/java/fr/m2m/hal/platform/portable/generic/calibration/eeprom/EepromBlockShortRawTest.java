/*
 * Builds a 1024-byte block of 510 shorts followed by a CRC32 of their bytes, and serves it through
 * a DataProvider whose readEprom copies the start of that block into the reader's buffer. It then
 * checks that EepromBlockShortRaw accepts the intact block, and that it refuses a copy with one
 * changed byte.
 */
package fr.m2m.hal.platform.portable.generic.calibration.eeprom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;

import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.controller.DataProvider;

/**
 * A calibration table read from the device's eeprom.
 */
public class EepromBlockShortRawTest {

	/** A full block: 510 table values, then the CRC of their bytes. */
	private static ByteBuffer fullBlock() {
		// 1024 bytes hold 510 shorts (1020 bytes) plus a 4-byte CRC, and native order applies to
		// both.
		ByteBuffer block = ByteBuffer.allocate(1024).order(ByteOrder.nativeOrder());
		for (int i = 0; i < 510; i++) {
			// Values run 1 to 510, so index 509 holds 510, as asserted below.
			block.putShort((short) (i + 1));
		}
		CRC32 crc = new CRC32();
		// The CRC covers only the 1020 value bytes, not its own slot.
		crc.update(block.array(), 0, 1020);
		// The buffer's position is 1020 after the loop, so the CRC fills bytes 1020 to 1023.
		return block.putInt((int) crc.getValue());
	}

	private static EepromBlockShortRaw blockOn(ByteBuffer content) {
		return new EepromBlockShortRaw(new DataProvider(EnumPlatform.GEKKO.ordinal(), 0) {
			@Override
			public boolean readEprom(int eepId, ByteBuffer values, int offset, int count) {
				// The offset is ignored and count bytes are taken from the start of content;
				// clear() then resets position and limit for the caller.
				values.put(content.array(), 0, count).clear();
				return true;
			}
		}, 1, 1024, 1024);
	}

	@Test
	public void aFullBlockIsReadAndACorruptedOneRefused() {
		EepromBlockShortRaw block = blockOn(fullBlock());
		assertTrue(block.read());
		assertEquals(510, block.getData()[509]);

		ByteBuffer corrupted = fullBlock();
		// Byte 3 is the high or low half of the second short, whichever the byte order makes it,
		// so the stored CRC no longer matches.
		corrupted.put(3, (byte) 7);
		block = blockOn(corrupted);
		assertFalse(block.read());
		// A failed read leaves the block unmarked as read.
		assertFalse(block.hasBeenRead());
	}
}
