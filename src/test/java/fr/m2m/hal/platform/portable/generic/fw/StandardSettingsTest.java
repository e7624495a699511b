/*
 * Builds settings with the HostSettings helpers, opens a STANDARD session and configures its
 * generator, then reads values back from the buffer mapper by name and timeslot. It checks that
 * partial gain and PRF changes alter only their own exported values. It checks which settings the
 * generator refuses, and the frame size and shot counts from both the generator and the platform.
 * It also checks the exported files, and how MANTIS and SALAMANDER map channels onto mux entries.
 */
package fr.m2m.hal.platform.portable.generic.fw;

import static fr.m2m.hal.HostSettings.buffer;
import static fr.m2m.hal.HostSettings.changed;
import static fr.m2m.hal.HostSettings.channels;
import static fr.m2m.hal.HostSettings.conventional;
import static fr.m2m.hal.HostSettings.exported;
import static fr.m2m.hal.HostSettings.gain;
import static fr.m2m.hal.HostSettings.gate;
import static fr.m2m.hal.HostSettings.phasedArray;
import static fr.m2m.hal.HostSettings.platform;
import static fr.m2m.hal.HostSettings.prf;
import static fr.m2m.hal.HostSettings.settings;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.m2m.hal.HostSettings.Salvo;
import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.IPlatform;
import fr.m2m.hal.ISettingsGenerator;
import fr.m2m.hal.exceptions.HALInvalidMuxValueException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

/**
 * The standard firmware: settings as the host gives them, through the generator of the platform's session.
 */
public class StandardSettingsTest {

	@TempDir
	File dir;

	/** Salvo 0: conventional on CV1, a gate recording signal and peak; salvo 1: 8 elements on channels 8-15, 2 timeslots. */
	private static IFullSettingsDataGeneric twoSalvoes() {
		// Salvo 0 takes timeslot 0, and the two phased-array timeslots of salvo 1 are timeslots 1
		// and 2, giving 3 timeslots in all.
		Salvo conventional = conventional(0);
		conventional.gates.add(gate(1, 5, 10, true, true));
		Salvo phasedArray = phasedArray(2, channels(8, 8));
		// 0.5e-3 MHz is 500 Hz: 2 ms / 10 ns = 200000, asserted at timeslot 2.
		phasedArray.prf = 0.5e-3;
		// 30 dB gives 300 in 0.1 dB steps, asserted at timeslot 1.
		phasedArray.analogicGain = 30;
		// A start of 4 us and a width of 8 us give w1_width 801 at 100 MHz, one more than the 800
		// samples, as the 10 us gate gives 1001.
		phasedArray.gates.add(gate(2, 4, 8, true, false));
		return settings(conventional, phasedArray);
	}

	/**
	 * The session is opened for STANDARD before the generator is fetched and configured.
	 */
	private static ISettingsGenerator configure(IPlatform platform, IFullSettingsDataGeneric settings) {
		platform.openSession(EnumFirmwareCategory.STANDARD);
		platform.getSettingsGenerator().configure(settings);
		return platform.getSettingsGenerator();
	}

	@Test
	public void conventionalAndPhasedArraySalvoesFillTheBuffer() {
		IBufferMapper buffer = buffer(configure(platform(EnumPlatform.GEKKO), twoSalvoes()));

		assertEquals(2, buffer.getUnsignedParam("rafales_actives_qty", 0));
		assertEquals(3, buffer.getUnsignedParam("sq_time_slot_number", 0));
		// Each salvo's value is the running count of timeslots at its end: 1 after salvo 0, and 3
		// after salvo 1.
		assertEquals(1, buffer.getUnsignedParam("indice_time_slot_max_rafale_1", 0));
		assertEquals(3, buffer.getUnsignedParam("indice_time_slot_max_rafale_2", 0));
		// PRF (periods of 10 ns), digitised samples, analog gain (0.1 dB) of each timeslot
		assertEquals(100000, buffer.getUnsignedParam("sq_prf_value", 0));
		assertEquals(200000, buffer.getUnsignedParam("sq_prf_value", 2));
		assertEquals(2001, buffer.getUnsignedParam("sq_digit_depth", 1));
		assertEquals(200, buffer.getUnsignedParam("daca_offset", 0));
		assertEquals(300, buffer.getUnsignedParam("daca_offset", 1));
		// conventional: fires CV1, receives through CV1, 100 V
		assertEquals(1, buffer.getUnsignedParam("pg_conv_activ_ch", 0));
		assertEquals(1, buffer.getUnsignedParam("sum_mux_pc", 0));
		assertEquals(100, buffer.getUnsignedParam("hv_pulse_voltage_conv", 0));
		// its gate at 5 us for 10 us at 100 MHz: a signal window and a peak gate at half the amplitude max
		assertEquals(500, buffer.getUnsignedParam("w1_start_depth", 0));
		assertEquals(1001, buffer.getUnsignedParam("w1_width", 0));
		assertEquals(1001, buffer.getUnsignedParam("hg_gate1_width", 0));
		assertEquals(16384, buffer.getSignedParam("hg_gate1_threshold_low", 0));
		assertEquals(1, buffer.getUnsignedParam("gate_number_stream", 0));
		// phased array: timeslot t fires element t (channel 8 + t), sums channels 8-15 through the PA path, 50 V on the first group
		assertEquals(1 << 8, buffer.getSignedParam("pg_activ_ch_lsb", 1));
		assertEquals(1 << 9, buffer.getSignedParam("pg_activ_ch_lsb", 2));
		// 0xFF00 is bits 8 to 15; the aperture 7 is the 8 receiving elements minus one.
		assertEquals(0xFF00, buffer.getSignedParam("sum_activ_ch_lsb", 2));
		assertEquals(7, buffer.getUnsignedParam("sum_aperture", 1));
		assertEquals(0, buffer.getUnsignedParam("sum_mux_pc", 1));
		assertEquals(50, buffer.getUnsignedParam("hv_pulse_voltage_pa1", 0));
		assertEquals(801, buffer.getUnsignedParam("w1_width", 2));
		// the calibration tables (calibration/Gekko convGain_db2lin_1-2.csv, paGain.csv)
		assertEquals(112, buffer.getUnsignedParam("conv1_gain_value_1", 0));
		assertEquals(50, buffer.getUnsignedParam("pa_gain_value_5", 0));
	}

	@Test
	public void aPartialGainOrPrfChangesOnlyItsValues() throws IOException {
		ISettingsGenerator generator = configure(platform(EnumPlatform.GEKKO), twoSalvoes());
		IBufferMapper buffer = buffer(generator);
		Map<String, String> configured = exported(generator, dir);

		// Salvo 1 at 40 dB gives 400 at timeslot 2, while timeslot 0 of salvo 0 keeps its 200.
		generator.configurePartial(gain(1, 40, 6, 0));
		Map<String, String> gained = exported(generator, dir);
		assertEquals(Set.of("daca_offset", "daca_offset_db"), changed(configured, gained));
		assertEquals(200, buffer.getUnsignedParam("daca_offset", 0));
		assertEquals(400, buffer.getUnsignedParam("daca_offset", 2));
		assertEquals(40, ((IFullSettingsDataGeneric) generator.getCurrentSettings()).getSalvoes().get(1).getAnalogicGainOnElementaryChannel());

		// The list form changes only salvo 0: 0.25e-3 MHz is 250 Hz, or 4 ms / 10 ns = 400000 at
		// timeslot 0, and timeslot 1 keeps 200000.
		generator.configurePartial(List.of(prf(0, 0.25e-3)));
		assertEquals(Set.of("sq_prf_value"), changed(gained, exported(generator, dir)));
		assertEquals(400000, buffer.getUnsignedParam("sq_prf_value", 0));
		assertEquals(200000, buffer.getUnsignedParam("sq_prf_value", 1));

		// 500 dB does not fit the 12 bits of daca_offset
		HALInvalidValueException outOfRange = assertThrows(HALInvalidValueException.class,
				() -> generator.configurePartial(gain(0, 500, 0, 0)));
		// 500 dB would be 5000, above 4095, the largest 12-bit value.
		assertTrue(outOfRange.getMessage().contains("daca_offset"), outOfRange.getMessage());
	}

	@Test
	public void settingsTheFirmwareCannotTakeAreRefused() {
		IPlatform gekko = platform(EnumPlatform.GEKKO);
		gekko.openSession(EnumFirmwareCategory.STANDARD);
		ISettingsGenerator generator = gekko.getSettingsGenerator();

		// The session is open but nothing has been configured yet, so a partial change is refused.
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> generator.configurePartial(prf(0, 1e-3)));
		// 1 Hz does not fit the 24 bits of sq_prf_value (periods of 10 ns)
		Salvo slow = conventional(0);
		// 1e-6 MHz is 1 Hz, or 1 s / 10 ns = 100000000, above 16777215.
		slow.prf = 1e-6;
		HALInvalidValueException outOfRange = assertThrows(HALInvalidValueException.class, () -> generator.configure(settings(slow)));
		assertTrue(outOfRange.getMessage().contains("sq_prf_value"), outOfRange.getMessage());
		// the firmware streams the signal of four gates at most
		Salvo gated = conventional(0);
		// Gate ids 0 to 4 give five gates, each recording its signal.
		for (int id = 0; id < 5; id++) {
			gated.gates.add(gate(id, 1, 1, true, false));
		}
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> generator.configure(settings(gated)));
		// a phased array emission with a conventional reception
		Salvo mixed = phasedArray(1, 0);
		mixed.reception.isPhasedArray = false;
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> generator.configure(settings(mixed)));
		// one conventional pulse voltage for all the conventional salvoes
		Salvo other = conventional(1);
		// Salvo 0 keeps the default conventional voltage, 100 V, so the two salvoes disagree.
		other.emission.pulseTension = 150;
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> generator.configure(settings(conventional(0), other)));
	}

	@Test
	public void acquisitionInformationGivesTheFrameSizeAndShotsOfTheSettings() {
		IPlatform gekko = platform(EnumPlatform.GEKKO);
		IFullSettingsDataGeneric settings = twoSalvoes();
		ISettingsGenerator generator = configure(gekko, settings);
		IAcquisitionInformationEx info = (IAcquisitionInformationEx) generator.getAcquisitionInformation();

		// header 76, shots 22 + (24 + 16 + 1001 x 2 + 16 + 2) + 2 x (24 + 16 + 801 x 2 + 2), footer 6 padded to 8 bytes
		assertEquals(5456, info.getFrameFwSize());
		assertEquals(5456, info.getFrameSwSize());
		assertEquals(3, info.getShotCount());
		assertEquals(1, info.getSalvoAcquisitonInformation(0).getShotCount());
		assertEquals(2, info.getSalvoAcquisitonInformation(1).getShotCount());
		// a shot lasts twice the 2 + 20 us digitised
		assertEquals(1e6 / 44, info.getPRFShotUTMax(), 1e-6);
		IBufferMapper buffer = buffer(generator);
		assertEquals(5456, buffer.getSignedParam("size_frame_lossless", 0));
		assertEquals(5370, buffer.getSignedParam("size_shot_lossless", 0));
		// The footer starts after the header and shots: 76 + 5370 = 5446.
		assertEquals(5446, buffer.getSignedParam("addr_footer_lossless", 0));

		IAcquisitionInformationEx fromPlatform = (IAcquisitionInformationEx) gekko.getAcquisitionInformation(EnumFirmwareCategory.STANDARD, settings);
		assertEquals(5456, fromPlatform.getFrameFwSize());
		assertEquals(3, fromPlatform.getShotCount());
	}

	@Test
	public void exportSettingsWritesItsFilesTheTextListingTheValuesSet() throws IOException {
		ISettingsGenerator generator = configure(platform(EnumPlatform.GEKKO), twoSalvoes());
		generator.exportSettings(dir);

		for (String name : List.of("HAL_settings.bin", "HAL_settings.txt", "HAL_settings_lite.txt", "HAL_settings_old.txt", "HAL_settings_oldLite.txt")) {
			assertTrue(new File(dir, name).length() > 0, name);
		}
		// duplicate().clear() reads the whole capacity without moving the mapper's own position or
		// limit.
		byte[] sent = new byte[buffer(generator).getBuffer().capacity()];
		buffer(generator).getBuffer().duplicate().clear().get(sent);
		assertArrayEquals(sent, Files.readAllBytes(new File(dir, "HAL_settings.bin").toPath()));
		List<String> txt = Files.readAllLines(new File(dir, "HAL_settings.txt").toPath());
		// The txt rows end with the section, name, bit width (24 for sq_prf_value), a 0 field and
		// the value; 200000 is timeslot 1's PRF.
		assertTrue(txt.stream().anyMatch(line -> line.endsWith(";setting_dynamic;sq_prf_value;24;0;200000")), "sq_prf_value");
		assertTrue(txt.stream().anyMatch(line -> line.endsWith(";setting_dynamic;hg_gate1_width;20;0;1001")), "hg_gate1_width");
		assertTrue(txt.stream().anyMatch(line -> line.contains(";fir_set;")));
		// the lite listing leaves out the DAC curves and FIR coefficients
		List<String> lite = Files.readAllLines(new File(dir, "HAL_settings_lite.txt").toPath());
		assertFalse(lite.stream().anyMatch(line -> line.contains(";fir_set;") || line.contains(";dac_curve;")));
		assertTrue(lite.stream().anyMatch(line -> line.endsWith(";setting_dynamic;sq_prf_value;24;0;200000")));
	}

	@Test
	public void mantisSumsItsReceptionChannelsOnSixteenMuxEntries() {
		IPlatform mantis = platform(EnumPlatform.MANTIS);
		// channels(16, 16) puts the one timeslot's element 0 on channel 16, setting bit 16.
		IBufferMapper buffer = buffer(configure(mantis, settings(true, phasedArray(1, channels(16, 16)))));
		assertEquals(1 << 16, buffer.getSignedParam("pg_activ_ch_lsb", 0));
		// Reception channels 16 to 31 are summed on entries 0 to 15, hence 0xFFFF, while the mux
		// mask marks channels 16 to 31 as 0xFFFF0000.
		assertEquals(0xFFFF, buffer.getSignedParam("sum_activ_ch_lsb", 0));
		assertEquals(0xFFFF0000, buffer.getSignedParam("pg_mux_ch_lsb", 0));
		assertEquals(0, buffer.getSignedParam("pg_mux_ch_msb", 0));
		assertEquals(1, buffer.getUnsignedParam("pg_rx_override", 0));

		// channels 0 and 16 come through the same mux entry
		assertThrows(HALInvalidMuxValueException.class, () -> mantis.getSettingsGenerator().configure(settings(phasedArray(1, 0, 16))));

		// a conventional transducer firing on CV1 and receiving on CV2 is received through CV1
		Salvo pitchCatch = conventional(0);
		// Reception of element 0 is mapped to channel 1, yet the sum still goes through CV1.
		pitchCatch.reception.channelsMapping.put(0, 1);
		mantis.getSettingsGenerator().configure(settings(pitchCatch));
		assertEquals(1, buffer(mantis.getSettingsGenerator()).getUnsignedParam("sum_mux_pc", 0));
	}

	@Test
	public void salamanderFiresOn128ChannelsAndSumsThemOn64() {
		IPlatform salamander = platform(EnumPlatform.SALAMANDER);
		// Elements sit on channels 64 to 79; timeslot 1 fires channel 65, setting bit 1 of the
		// lsb1 word.
		IBufferMapper buffer = buffer(configure(salamander, settings(true, phasedArray(2, channels(64, 16)))));
		assertEquals(0, buffer.getSignedParam("pg_activ_ch_lsb", 1));
		assertEquals(1 << 1, buffer.getSignedParam("pg_activ_ch_lsb1", 1));
		assertEquals(0xFFFF, buffer.getSignedParam("sum_activ_ch_lsb", 1));
		// The mux marks channels 64 to 79 in lsb1 and leaves the lower word empty.
		assertEquals(0xFFFF, buffer.getSignedParam("pg_mux_ch_lsb1", 1));
		assertEquals(0, buffer.getSignedParam("pg_mux_ch_lsb", 1));
		assertEquals(1, buffer.getUnsignedParam("pg_rx_override", 1));
		// half of the 50 V on each polarity
		assertEquals(25, buffer.getUnsignedParam("hv_pulse_voltage_pa1", 0));
		assertEquals(25, buffer.getUnsignedParam("hv_pulse_voltage_pa2", 0));

		// channels 0 and 64 come through the same mux entry
		assertThrows(HALInvalidMuxValueException.class, () -> salamander.getSettingsGenerator().configure(settings(phasedArray(1, 0, 64))));
	}
}
