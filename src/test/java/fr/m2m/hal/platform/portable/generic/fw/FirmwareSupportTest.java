/*
 * For each platform, builds its hardware calibration manager and checks that it initializes. For
 * each firmware category the platform lists, it loads the support from the firmware folder named
 * by createFWDirName, checks its properties and the limit of sq_prf_value, and runs the
 * calibration check against that support's generator. A second test copies the GEKKO calibration
 * files into a temporary folder with the convHT table cut short. It builds a platform on that
 * folder and expects openSession to fail, with no firmware category set.
 */
package fr.m2m.hal.platform.portable.generic.fw;

import static fr.m2m.hal.HostSettings.platform;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.m2m.hal.HostSettings;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.PlatformGenericGen1;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationManager;

/**
 * The firmware supports the platforms create on the shipped folders, and the hardware calibration of each platform
 * read from the shipped CSV files (the device stand-in has no EEPROM) and checked against them.
 */
public class FirmwareSupportTest {

	@TempDir
	Path dir;

	private static IHardwareCalibrationManager calibration(PlatformGenericGen1 platform) {
		// The manager is built on the platform's own data provider and properties.
		return platform.createHardwareCalibrationManager(platform.getDataProvider(), platform.getProperties());
	}

	private static IFirmwareGenericSupport support(PlatformGenericGen1 platform, EnumFirmwareCategory category) {
		return platform.createGekkoFWSupport(category, false, new File(HostSettings.FIRMWARE, platform.createFWDirName(category)), null,
				platform.getDataProvider());
	}

	@Test
	public void eachSupportLoadsItsFolderAndEachPlatformCalibrationPassesItsCheck() {
		// MANTIS is checked for STANDARD and TFM only; the other two platforms also cover ATFM.
		Map<EnumPlatform, List<EnumFirmwareCategory>> categories = Map.of(
				EnumPlatform.GEKKO, List.of(EnumFirmwareCategory.STANDARD, EnumFirmwareCategory.TFM, EnumFirmwareCategory.ATFM),
				EnumPlatform.MANTIS, List.of(EnumFirmwareCategory.STANDARD, EnumFirmwareCategory.TFM),
				EnumPlatform.SALAMANDER, List.of(EnumFirmwareCategory.STANDARD, EnumFirmwareCategory.TFM, EnumFirmwareCategory.ATFM));
		categories.forEach((type, list) -> {
			PlatformGenericGen1 platform = (PlatformGenericGen1) platform(type);
			IHardwareCalibrationManager calibration = calibration(platform);
			// The platform name is the failure message, so a failure names the platform.
			assertTrue(calibration.initialize(), type.name());
			for (EnumFirmwareCategory category : list) {
				IFirmwareGenericSupport support = support(platform, category);
				String name = platform.createFWDirName(category);
				// fw_auto_generated.properties, fw.properties, settings.csv
				assertEquals(0x01, support.getProperties().getFwVersion(), name);
				assertEquals(0x5634C000, support.getProperties().getFwTimestamp(), name);
				assertEquals(16777216, support.getProperties().getFrameSizeMax(), name);
				// 1 << 24 is 16777216, the same figure as the maximum frame size above.
				assertEquals(1 << 24, support.getSettingsGenerator().getSettingMaxValue("sq_prf_value"), name);
				calibration.checkCalibration(support.getSettingsGenerator());
			}
			// the high voltage tables: 1 V steps clamped to the platform's range
			assertEquals(120, calibration.linearizeConvHT(0, 120), type.name());
			assertEquals(200, calibration.linearizeConvHT(0, 230), type.name());
			// The phased-array table tops out at 50 on SALAMANDER and at 100 on the others, so 120
			// is clamped to that value.
			assertEquals(type == EnumPlatform.SALAMANDER ? 50 : 100, calibration.linearizePaHT(1, 120), type.name());
		});
	}

	@Test
	public void aCalibrationShortOfThePlatformVoltageFailsItsCheckAndTheSessionDoesNotOpen() throws IOException {
		// the conventional high voltage table of calibration/Gekko stopped at 150 V, the platform pulses up to 200 V
		for (File file : HostSettings.calibration(EnumPlatform.GEKKO).listFiles()) {
			List<String> lines = Files.readAllLines(file.toPath());
			// Only files whose names start with convHT are cut, to their first 151 lines; the
			// others are copied whole.
			Files.write(dir.resolve(file.getName()), file.getName().startsWith("convHT") ? lines.subList(0, 151) : lines);
		}
		IPlatform platform = HostSettings.build(EnumPlatform.GEKKO, HostSettings.mux(EnumPlatform.GEKKO), dir.toFile());

		HALInternalException error = assertThrows(HALInternalException.class, () -> platform.openSession(EnumFirmwareCategory.STANDARD));
		// The message shows the table's last value, 150.0, against the 200.0 V the check requires.
		assertTrue(error.getMessage().contains("Calibration HT Conv #0 max value (150.0) must be >= 200.0V"), error.getMessage());
		// A failed openSession leaves no category selected.
		assertNull(platform.getFirmwareCategory());
	}
}
