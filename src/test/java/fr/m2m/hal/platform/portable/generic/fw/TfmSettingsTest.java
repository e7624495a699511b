/*
 * Opens a TFM session on GEKKO, MANTIS or SALAMANDER and configures a four-element full matrix
 * capture built by HostSettings.tfm. It reads values back from the buffer mapper by name and
 * timeslot. It checks frame sizes and shot counts from both the generator and the platform. It
 * checks partial gain and PRF changes through exported settings, and the time-of-flight files
 * written on export. On MANTIS it checks that timeslots whose channels share mux entries are
 * split.
 */
package fr.m2m.hal.platform.portable.generic.fw;

import static fr.m2m.hal.HostSettings.buffer;
import static fr.m2m.hal.HostSettings.changed;
import static fr.m2m.hal.HostSettings.exported;
import static fr.m2m.hal.HostSettings.gain;
import static fr.m2m.hal.HostSettings.platform;
import static fr.m2m.hal.HostSettings.prf;
import static fr.m2m.hal.HostSettings.settings;
import static fr.m2m.hal.HostSettings.tfm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.ISettingsGenerator;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

/**
 * The TFM firmware: a full matrix capture as the host gives it, through the generator of the platform's session.
 */
public class TfmSettingsTest {

	@TempDir
	File dir;

	/**
	 * The session is opened for TFM before the generator is fetched and configured.
	 */
	private static ISettingsGenerator configure(IPlatform platform, IFullSettingsDataGeneric settings) {
		platform.openSession(EnumFirmwareCategory.TFM);
		platform.getSettingsGenerator().configure(settings);
		return platform.getSettingsGenerator();
	}

	@Test
	public void aFullMatrixCaptureFillsTheBuffer() {
		// Four elements give four timeslots, one per emitting element.
		IBufferMapper buffer = buffer(configure(platform(EnumPlatform.GEKKO), settings(tfm(0, 1, 2, 3))));

		assertEquals(4, buffer.getUnsignedParam("sq_time_slot_number", 0));
		assertEquals(1, buffer.getUnsignedParam("tfm_img_qty", 0));
		// Timeslot 3, the last, runs at 1 kHz: 1 ms / 10 ns = 100000.
		assertEquals(100000, buffer.getUnsignedParam("sq_prf_value", 3));
		assertEquals(50, buffer.getUnsignedParam("hv_pulse_voltage_pa1", 0));
		// timeslot t fires element t, all four receive
		assertEquals(1 << 2, buffer.getSignedParam("pg_activ_ch_lsb", 2));
		assertEquals(1 << 2, buffer.getSignedParam("ftp_tx_activ_ch_lsb", 2));
		assertEquals(0xF, buffer.getSignedParam("sum_activ_ch_lsb", 2));
		assertEquals(0xF, buffer.getSignedParam("ftp_rx_activ_ch_lsb", 2));
		assertEquals(3, buffer.getUnsignedParam("sum_aperture", 2));
		// the 9 x 9 pixel image of a 2 x 2 grid
		assertEquals(9, buffer.getUnsignedParam("pixel_qty_z_ab2", 0));
		// 9 x 9 gives 81 pixels.
		assertEquals(81, buffer.getUnsignedParam("pixel_qty_ab2", 0));
	}

	@Test
	public void acquisitionInformationGivesTheFrameSizesAndShotsOfTheCapture() {
		IPlatform gekko = platform(EnumPlatform.GEKKO);
		IFullSettingsDataGeneric settings = settings(tfm(0, 1, 2, 3));
		ISettingsGenerator generator = configure(gekko, settings);

		for (IAcquisitionInformationEx info : new IAcquisitionInformationEx[] {(IAcquisitionInformationEx) generator.getAcquisitionInformation(),
				(IAcquisitionInformationEx) gekko.getAcquisitionInformation(EnumFirmwareCategory.TFM, settings)}) {
			// header 76, image block 22 + 26 + 9 x 9 x 2, footer 6 padded to 8 bytes
			assertEquals(296, info.getFrameFwSize());
			// header 76, software block 10 + 28 + 2 + 9 x 9 x 2 + 2, footer 6
			assertEquals(286, info.getFrameSwSize());
			assertEquals(4, info.getShotCount());
		}
		// The lossless frame size in the buffer matches the firmware size, not the software size.
		assertEquals(296, buffer(generator).getSignedParam("size_frame_lossless", 0));
	}

	@Test
	public void aPartialGainOrPrfChangesOnlyItsValues() throws IOException {
		ISettingsGenerator generator = configure(platform(EnumPlatform.GEKKO), settings(tfm(0, 1, 2, 3)));
		Map<String, String> configured = exported(generator, dir);

		// 12 dB gives 120, checked on timeslot 3, the last.
		generator.configurePartial(gain(0, 12, 0, 0));
		Map<String, String> gained = exported(generator, dir);
		assertEquals(Set.of("daca_offset", "daca_offset_db"), changed(configured, gained));
		assertEquals(120, buffer(generator).getUnsignedParam("daca_offset", 3));

		// 0.5e-3 MHz is 500 Hz, or 2 ms / 10 ns = 200000.
		generator.configurePartial(prf(0, 0.5e-3));
		assertEquals(Set.of("sq_prf_value"), changed(gained, exported(generator, dir)));
		assertEquals(200000, buffer(generator).getUnsignedParam("sq_prf_value", 3));
	}

	@Test
	public void exportSettingsAlsoWritesTheTimesOfFlight() {
		configure(platform(EnumPlatform.GEKKO), settings(tfm(0, 1, 2, 3))).exportSettings(dir);
		// Export adds three time-of-flight files to the settings files.
		for (String name : new String[] {"HAL_settings.bin", "HAL_settings.txt", "HAL_TfmTofCiva_#1.csv", "HAL_TfmTofFw_#1.csv", "HAL_TfmTof_#1.bin"}) {
			assertTrue(new File(dir, name).length() > 0, name);
		}
	}

	@Test
	public void mantisSplitsATimeslotWhoseChannelsShareMuxEntries() {
		IPlatform mantis = platform(EnumPlatform.MANTIS);
		// channels 0 and 16, 1 and 17 come through the same mux entries: each timeslot is shot twice
		IFullSettingsDataGeneric settings = settings(tfm(0, 1, 16, 17));
		ISettingsGenerator generator = configure(mantis, settings);
		IBufferMapper buffer = buffer(generator);

		// Four timeslots, each shot twice, give 8.
		assertEquals(8, buffer.getUnsignedParam("sq_time_slot_number", 0));
		// Timeslot 0 switches channels 0 and 1 (0x3) and timeslot 1 switches channels 16 and 17
		// (0x30000); in both, reception is summed on entries 0 and 1.
		assertEquals(0x3, buffer.getSignedParam("pg_mux_ch_lsb", 0));
		assertEquals(0x30000, buffer.getSignedParam("pg_mux_ch_lsb", 1));
		assertEquals(0x3, buffer.getSignedParam("sum_activ_ch_lsb", 1));
		assertEquals(0x3, buffer.getSignedParam("ftp_rx_activ_ch_lsb", 1));
		// The generator and the platform must both count the split shots.
		assertEquals(8, generator.getAcquisitionInformation().getShotCount());
		assertEquals(8, mantis.getAcquisitionInformation(EnumFirmwareCategory.TFM, settings).getShotCount());
	}

	@Test
	public void salamanderFiresOn128ChannelsAndReceivesOn64() {
		// Elements sit on channels 64 to 67; timeslot 1 fires channel 65, setting bit 1 of the
		// lsb1 word.
		IBufferMapper buffer = buffer(configure(platform(EnumPlatform.SALAMANDER), settings(tfm(64, 65, 66, 67))));
		assertEquals(0, buffer.getSignedParam("pg_activ_ch_lsb", 1));
		assertEquals(1 << 1, buffer.getSignedParam("pg_activ_ch_lsb1", 1));
		assertEquals(0xF, buffer.getSignedParam("ftp_rx_activ_ch_lsb", 1));
		assertEquals(0xF, buffer.getSignedParam("sum_activ_ch_lsb", 1));
		// The mux marks channels 64 to 67 in lsb1 (0xF), and the lower word stays empty.
		assertEquals(0xF, buffer.getSignedParam("pg_mux_ch_lsb1", 1));
		assertEquals(0, buffer.getSignedParam("pg_mux_ch_lsb", 1));
		// Half of the 50 V goes to each polarity.
		assertEquals(25, buffer.getUnsignedParam("hv_pulse_voltage_pa1", 0));
	}
}
