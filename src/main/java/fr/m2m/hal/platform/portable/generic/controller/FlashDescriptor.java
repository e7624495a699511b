/*
 * Keeps a table of eight flash slots, each holding a slot type, category, version and raw
 * timestamp, and answers lookups from it. load fills the table from an IFlashDescriptorService, or
 * with placeholders in emulation mode. getSlot searches that table for a matching applicative
 * slot. The per-index getters read the same array with no bounds or null checks, so load must run
 * first: before it every entry is null and any getter throws a NullPointerException. isValidSlot
 * is the only method that tolerates a null entry.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.IFirmwareAvailableInfo;

import java.util.Arrays;

public class FlashDescriptor implements IFirmwareAvailableInfo {

	private enum SlotType {
		FALLBACK, APPLICATIVE, OTHER
	}

	private static class Slot {
		/**
		 * Shared placeholder used by load. Its type OTHER means getSlot never matches it, and its
		 * timestamp of -1 makes isValidSlot report false.
		 */
		private static Slot INVALID_SLOT = new Slot(SlotType.OTHER, 1, -1, -1,
				decodeTimestamp(-1));

		public static Slot getInvalidSlot() {
			return INVALID_SLOT;
		}

		private final SlotType type;
		private final int category;
		private final int version;
		private final int timestamp;
		private final String timestampFormatted;

		/**
		 * Constructor
		 */
		public Slot(SlotType type, int category, int version, int timestamp,
				String timestampFormatted) {
			super();
			this.type = type;
			this.category = category;
			this.version = version;
			this.timestamp = timestamp;
			this.timestampFormatted = timestampFormatted;
		}

		public SlotType getSlotType() {
			return this.type;
		}

		public int getCategory() {
			return this.category;
		}

		public int getVersion() {
			return this.version;
		}

		public int getTimestamp() {
			return this.timestamp;
		}

		public String getTimestampFormatted() {
			return this.timestampFormatted;
		}

	}

	public interface IFlashDescriptorService {
		public int getFlashVersion(int slot);

		public int getFlashTimestamp(int slot);
	}

	/**
	 * Fixed capacity: load reads exactly this many indexes, and getSlotCount reports it whether or
	 * not load has run.
	 */
	private final int SLOT_COUNT_MAX = 8;
	private final Slot[] slots = new Slot[SLOT_COUNT_MAX];
	private boolean useEmulation = false;

	@Override
	public int getSlot(int category, int version, int timestamp) {
		// In emulation the table holds only placeholders, so index 0 is returned without
		// searching.
		if (this.useEmulation) {
			return 0;
		}
		// Keeps only the low byte, the same width load stores, so 0x1234 is compared as 0x34.
		version = version & 0xFF;
		for (int i = 0; i < SLOT_COUNT_MAX; i++) {
			Slot slot = this.slots[i];
			// Only APPLICATIVE slots can match, so slot 0 (FALLBACK) is never returned; category
			// and timestamp are compared unmasked.
			if (slot.getSlotType() == SlotType.APPLICATIVE
					&& slot.getCategory() == category
					&& slot.getVersion() == version
					&& slot.getTimestamp() == timestamp) {
				return i;
			}
		}

		// Raised when no slot has all three values equal, including when the table is empty of
		// real entries.
		throw new HALInternalException("FW category=" + category + " version="
				+ version + " timestamp=" + timestamp + " not found !");
	}

	public int getSlotCount() {
		return SLOT_COUNT_MAX;
	}

	public int getVersion(int slot) {
		return this.slots[slot].getVersion();
	}

	public int getCategory(int slot) {
		return this.slots[slot].getCategory();
	}

	public int getTimestamp(int slot) {
		return this.slots[slot].getTimestamp();
	}

	public String getTimestampFormatted(int slot) {
		return this.slots[slot].getTimestampFormatted();
	}

	/**
	 * A null entry exists only before load; a timestamp of 0 or -1 marks an unused slot, and -1
	 * covers the placeholder.
	 */
	public boolean isValidSlot(int slot) {
		if (this.slots[slot] == null) {
			return false;
		} else {
			int timestamp = getTimestamp(slot);
			return timestamp != 0 && timestamp != -1;
		}
	}

	/**
	 * Return the string timestamp format "DD/MM/20YY-hh:mm:ss"
	 */
	private static String decodeTimestamp(int timestamp) {
		// Unpacks fields from high to low bits: day 5 bits, month 4, year 6, hour 5, minute 6,
		// second 6. The masks drop the sign bits that the shift copies in, so -1 gives
		// 31/15/2063-31:63:63. The "2%03d" pattern turns year 24 into 2024.
		int day = (timestamp >> 27) & 0x001F;
		int month = (timestamp >> 23) & 0x000F;
		int year = (timestamp >> 17) & 0x003F;
		int hour = (timestamp >> 12) & 0x001F;
		int minute = (timestamp >> 6) & 0x003F;
		int second = timestamp & 0x003F;

		String s = String.format("%02d/%02d/2%03d-%02d:%02d:%02d", day, month,
				year, hour, minute, second);

		return s;
	}

	/**
	 * Read version, category and timestamp of each slot from the flash
	 * descriptor service
	 */
	public void load(IFlashDescriptorService externalLoader,
			boolean useEmulation) {
		// Resets every entry first, so a load replaces all earlier data and emulation leaves only
		// placeholders.
		Arrays.fill(this.slots, Slot.getInvalidSlot());
		this.useEmulation = useEmulation;

		if (useEmulation) {
			return;
		}

		// Each index costs two service calls, version then timestamp.
		for (int index = 0; index < SLOT_COUNT_MAX; ++index) {

			int flashVersion = externalLoader.getFlashVersion(index);
			int flashTimestamp = externalLoader.getFlashTimestamp(index);

			// Index 0 becomes FALLBACK and indexes 1 to 7 become APPLICATIVE.
			SlotType type = (index == 0) ? SlotType.FALLBACK
					: ((index > 0 && index < SLOT_COUNT_MAX) ? SlotType.APPLICATIVE
							: SlotType.OTHER);

			// The version word packs the version in its low byte and the category in the next
			// byte, so 0x0312 gives category 3 and version 0x12. The upper 16 bits are ignored.
			int version = (flashVersion) & 0xFF;
			int category = (flashVersion >> 8) & 0xFF;
			String s = decodeTimestamp(flashTimestamp);
			Slot slot = new Slot(type, category, version, flashTimestamp, s);
			this.slots[index] = slot;
		}
	}

}
