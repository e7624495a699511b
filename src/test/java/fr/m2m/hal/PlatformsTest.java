/*
 * Checks that the host-side builder creates the right platform class for each platform type, and
 * that AUTO resolves the type and mux from system properties. It also checks that a mux a platform
 * does not take is refused, and that sessions open on the data provider and close again. The
 * nested Device subclass answers openSession with a queue of scripted errors before it delegates
 * to DataProvider, and records the call count, slot and force flag. This is how the retry test
 * sees how many attempts were made and on which flash slot. The last test pushes settings for each
 * category and reads the settings header back from the generator's buffer.
 */
package fr.m2m.hal;

import static fr.m2m.hal.HostSettings.atfm;
import static fr.m2m.hal.HostSettings.buffer;
import static fr.m2m.hal.HostSettings.calibration;
import static fr.m2m.hal.HostSettings.channels;
import static fr.m2m.hal.HostSettings.gate;
import static fr.m2m.hal.HostSettings.phasedArray;
import static fr.m2m.hal.HostSettings.platform;
import static fr.m2m.hal.HostSettings.settings;
import static fr.m2m.hal.HostSettings.tfm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import fr.hcm.client.HCMSystem;
import fr.m2m.hal.HostSettings.Salvo;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.gekko.PlatformGekko;
import fr.m2m.hal.platform.portable.generic.PlatformGenericGen1;
import fr.m2m.hal.platform.portable.generic.controller.DataProvider;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.mantis.PlatformMantis;
import fr.m2m.hal.platform.portable.salamander.PlatformSalamander;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

/**
 * The platforms, built through the builder as the host calls it, on the device stand-in.
 */
public class PlatformsTest {

	/**
	 * The device, answering the session errors given before it opens the session; it keeps the last slot asked.
	 */
	private static class Device extends DataProvider {

		/**
		 * Consumed front-first by poll, so errors come back in the order given; once the queue is
		 * empty every call goes to the real DataProvider.
		 */
		private final Deque<EDPCSessionError> errors;
		/**
		 * calls counts every attempt, failed ones included; slot holds only the slot of the latest
		 * attempt.
		 */
		int calls, slot;
		boolean force;

		/**
		 * The platform's ordinal is what DataProvider receives as its platform number.
		 */
		Device(EnumPlatform platform, EDPCSessionError... errors) {
			super(platform.ordinal(), 0);
			this.errors = new ArrayDeque<>(List.of(errors));
		}

		@Override
		public EDPCSessionError openSession(int processId, int slot, boolean force) {
			calls++;
			this.slot = slot;
			this.force = force;
			// With three queued errors the fourth call is the first to reach super, which is why
			// the Gekko case expects 4 calls.
			return errors.isEmpty() ? super.openSession(processId, slot, force) : errors.poll();
		}
	}

	/**
	 * One settings set per category; the last test expects 2 shots from the STANDARD phased array
	 * and 4 from the TFM set, and ATFM covers every other category.
	 */
	private static IFullSettingsData settingsOf(EnumFirmwareCategory category) {
		switch (category) {
		case STANDARD:
			Salvo salvo = phasedArray(2, channels(0, 8));
			salvo.gates.add(gate(1, 2, 10, true, true));
			return settings(salvo);
		case TFM:
			return settings(tfm(0, 1, 2, 3));
		default:
			return atfm(channels(0, 16));
		}
	}

	@Test
	public void eachPlatformTypeIsBuiltAndAMuxItDoesNotTakeIsRefused() {
		// The emulated types must build the same class as their hardware types; Map.of allows at
		// most ten pairs, and six are used here.
		Map<EnumPlatform, Class<?>> types = Map.of(EnumPlatform.GEKKO, PlatformGekko.class, EnumPlatform.GEKKO_EMU, PlatformGekko.class,
				EnumPlatform.MANTIS, PlatformMantis.class, EnumPlatform.MANTIS_EMU, PlatformMantis.class,
				EnumPlatform.SALAMANDER, PlatformSalamander.class, EnumPlatform.SALAMANDER_EMU, PlatformSalamander.class);
		// The type name is passed as the assertion message so a failure names the entry that
		// broke.
		types.forEach((type, expected) -> {
			IPlatform platform = platform(type);
			assertEquals(expected, platform.getClass(), type.name());
			assertEquals(type, platform.getPlatform());
		});

		// AUTO: the unit says what it is
		System.setProperty("hal.platform", "MANTIS");
		System.setProperty("hal.muxUS", "MUX_16x64");
		// The properties are cleared in finally so a failing assertion cannot leak them into later
		// builds in the same JVM.
		try {
			IPlatform auto = HostSettings.build(EnumPlatform.AUTO, EnumMuxUS.MUX_AUTO, calibration(EnumPlatform.MANTIS));
			assertEquals(EnumPlatform.MANTIS, auto.getPlatform());
			assertEquals(16, auto.getProperties().getCountOfPAChannelReceptionMax());
		} finally {
			System.clearProperty("hal.platform");
			System.clearProperty("hal.muxUS");
		}

		// Each of these pairs is a mux its platform does not take, and build must throw rather
		// than return a platform.
		assertThrows(HALInternalException.class, () -> HostSettings.build(EnumPlatform.GEKKO, EnumMuxUS.MUX_16x64, calibration(EnumPlatform.GEKKO)));
		assertThrows(HALInternalException.class, () -> HostSettings.build(EnumPlatform.MANTIS, EnumMuxUS.MUX_64x64, calibration(EnumPlatform.MANTIS)));
		assertThrows(HALInternalException.class,
				() -> HostSettings.build(EnumPlatform.SALAMANDER, EnumMuxUS.MUX_16x64, calibration(EnumPlatform.SALAMANDER)));
	}

	@Test
	public void aSessionOpensOnTheDeviceWithItsFirmwareAndCloses() {
		// Only the hardware types are looped; each gets a fresh platform, so a session left open
		// by one cannot affect the next.
		for (EnumPlatform type : List.of(EnumPlatform.GEKKO, EnumPlatform.MANTIS, EnumPlatform.SALAMANDER)) {
			IPlatform platform = platform(type);
			IDataProvider device = ((PlatformGenericGen1) platform).getDataProvider();
			platform.openSession(EnumFirmwareCategory.TFM);
			assertTrue(device.isSessionOpened(), type.name());
			assertEquals(EnumFirmwareCategory.TFM, platform.getFirmwareCategory());
			assertNotNull(platform.getProperties().getTFMPlatformProperties());

			// After close, the firmware category returns to null and asking for the settings
			// generator throws, so callers must reopen before configuring.
			platform.closeSession();
			assertFalse(device.isSessionOpened(), type.name());
			assertNull(platform.getFirmwareCategory());
			assertThrows(HALInternalException.class, platform::getSettingsGenerator);
		}
		// MANTIS refuses ATFM, which is why it is also missing from the category map in the last
		// test.
		assertThrows(HALUnsupportedOperationException.class, () -> platform(EnumPlatform.MANTIS).openSession(EnumFirmwareCategory.ATFM));
	}

	@Test
	public void fpgaErrorsAreRetriedUntilTheSessionOpensOnTheSlotOfTheFirmware() {
		Device gekkoDevice = new Device(EnumPlatform.GEKKO, IDataProvider.EDPCSessionError.DPC_Session_FPGAError,
				IDataProvider.EDPCSessionError.DPC_Session_FPGA_DDRError, IDataProvider.EDPCSessionError.DPC_Session_GenericError);
		// The anonymous subclass overrides createDataProvider so the platform talks to the
		// scripted device instead of building its own.
		IPlatform gekko = new PlatformGekko(HostSettings.FIRMWARE, calibration(EnumPlatform.GEKKO), EnumMuxUS.MUX_64x64, false, new HCMSystem()) {
			@Override
			public IDataProvider createDataProvider(int platformId, int cpuRevision) {
				return gekkoDevice;
			}
		};
		// FPGAError, FPGA_DDRError and GenericError are each retried: three failures plus the
		// successful fourth call give 4 calls, with force set.
		gekko.openSession(EnumFirmwareCategory.STANDARD);
		assertEquals(4, gekkoDevice.calls);
		assertTrue(gekkoDevice.force);
		// the stand-in's flash holds category k in slot k; the STANDARD firmware is category 2
		assertEquals(2, gekkoDevice.slot);
		assertTrue(gekkoDevice.isSessionOpened());

		// emulated: no K7 start-up, slot 0
		Device salamanderDevice = new Device(EnumPlatform.SALAMANDER_EMU, IDataProvider.EDPCSessionError.DPC_Session_FPGAError);
		IPlatform salamander = new PlatformSalamander(HostSettings.FIRMWARE, calibration(EnumPlatform.SALAMANDER), EnumMuxUS.MUX_64x128, true,
				new HCMSystem()) {
			@Override
			public IDataProvider createDataProvider(int platformId, int cpuRevision) {
				return salamanderDevice;
			}
		};
		salamander.openSession(EnumFirmwareCategory.TFM);
		assertEquals(2, salamanderDevice.calls);
		assertEquals(0, salamanderDevice.slot);

		// the first try and 20 more fail: the session does not open
		IDataProvider.EDPCSessionError[] errors = new IDataProvider.EDPCSessionError[21];
		Arrays.fill(errors, IDataProvider.EDPCSessionError.DPC_Session_FPGAError);
		Device mantisDevice = new Device(EnumPlatform.MANTIS, errors);
		IPlatform mantis = new PlatformMantis(HostSettings.FIRMWARE, calibration(EnumPlatform.MANTIS), EnumMuxUS.MUX_16x64, false, new HCMSystem()) {
			@Override
			public IDataProvider createDataProvider(int platformId, int cpuRevision) {
				return mantisDevice;
			}
		};
		assertThrows(HALInternalException.class, () -> mantis.openSession(EnumFirmwareCategory.TFM));
		assertEquals(21, mantisDevice.calls);
		assertEquals(3, mantisDevice.slot);
		assertNull(mantis.getFirmwareCategory());
	}

	@Test
	public void aLoadedCategoryIsConfiguredPushedAndDescribedByItsAcquisitionInformation() {
		// MANTIS lists no ATFM because opening that category throws, as the session test shows.
		Map<EnumPlatform, List<EnumFirmwareCategory>> categories = Map.of(
				EnumPlatform.GEKKO, List.of(EnumFirmwareCategory.STANDARD, EnumFirmwareCategory.TFM, EnumFirmwareCategory.ATFM),
				EnumPlatform.MANTIS, List.of(EnumFirmwareCategory.STANDARD, EnumFirmwareCategory.TFM),
				EnumPlatform.SALAMANDER, List.of(EnumFirmwareCategory.STANDARD, EnumFirmwareCategory.TFM, EnumFirmwareCategory.ATFM));
		categories.forEach((type, list) -> {
			IPlatform platform = platform(type);
			for (EnumFirmwareCategory category : list) {
				String name = type + " " + category;
				IFullSettingsData settings = settingsOf(category);
				// Each category gets its own session, closed in finally, so the next openSession
				// always starts from a closed platform.
				platform.openSession(category);
				try {
					platform.getSettingsGenerator().configure(settings);
					// Settings id 7 and revision 2 are what the header check below reads back.
					platform.updateSettings((short) 7, (short) 2);

					// The information computed from the settings alone must match what the
					// generator reports for the same settings once they are configured.
					IAcquisitionInformationEx info = (IAcquisitionInformationEx) platform.getAcquisitionInformation(category, settings);
					IAcquisitionInformationEx current = (IAcquisitionInformationEx) platform.getSettingsGenerator().getAcquisitionInformation();
					assertEquals(current.getFrameFwSize(), info.getFrameFwSize(), name);
					assertEquals(current.getFrameSwSize(), info.getFrameSwSize(), name);
					assertEquals(current.getShotCount(), info.getShotCount(), name);
					if (category != EnumFirmwareCategory.ATFM) {
						assertEquals(category == EnumFirmwareCategory.STANDARD ? 2 : 4, info.getShotCount(), name);
					}
					// what the device reads in the settings sent: settings id and revision, frame size, footer address
					ByteBuffer sent = buffer(platform.getSettingsGenerator()).getBuffer().duplicate().order(ByteOrder.nativeOrder());
					// Id in the low 16 bits and revision in the high 16: 7 | 2 << 16 = 131079.
					assertEquals(7 | 2 << 16, sent.getInt(0), name);
					assertEquals(info.getFrameFwSize(), sent.getInt(4), name);
					// The footer address must be at least 76, and a 6-byte footer starting there
					// must end within the frame.
					assertTrue(sent.getInt(8) >= 76 && sent.getInt(8) + 6 <= info.getFrameFwSize(), name);
				} finally {
					platform.closeSession();
				}
			}
		});
	}
}
