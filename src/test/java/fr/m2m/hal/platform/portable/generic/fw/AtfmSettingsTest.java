/*
 * Opens an ATFM session on a GEKKO or SALAMANDER platform built by HostSettings and configures it
 * with a 16-element ATFM acquisition. It reads the resulting values back from the generator's
 * buffer mapper by parameter name and timeslot index. Frame sizes are checked from the configured
 * generator and from the platform given the same settings, so the two paths must agree. Partial
 * changes are checked by exporting the settings into the temporary folder before and after each
 * change and comparing which named values differ.
 */
package fr.m2m.hal.platform.portable.generic.fw;

import static fr.m2m.hal.HostSettings.atfm;
import static fr.m2m.hal.HostSettings.buffer;
import static fr.m2m.hal.HostSettings.changed;
import static fr.m2m.hal.HostSettings.channels;
import static fr.m2m.hal.HostSettings.exported;
import static fr.m2m.hal.HostSettings.gain;
import static fr.m2m.hal.HostSettings.platform;
import static fr.m2m.hal.HostSettings.prf;
import static fr.m2m.hal.HostSettings.ut;
import static org.junit.jupiter.api.Assertions.assertEquals;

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
import fr.m2m.hal.settings.data.implementations.base.TransducerEmission;
import fr.m2m.hal.settings.data.implementations.base.TransducerReception;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

/**
 * The ATFM firmware: an ATFM acquisition as the host gives it, through the generator of the platform's session.
 */
public class AtfmSettingsTest {

	@TempDir
	File dir;

	/**
	 * The session is opened for ATFM before the generator is fetched and configured, and the
	 * generator is fetched again for the caller.
	 */
	private static ISettingsGenerator configure(IPlatform platform, IFullSettingsDataATFM settings) {
		platform.openSession(EnumFirmwareCategory.ATFM);
		platform.getSettingsGenerator().configure(settings);
		return platform.getSettingsGenerator();
	}

	@Test
	public void anAtfmAcquisitionFillsTheBuffer() {
		// channels(0, 16) gives elements 0 to 15, so the acquisition has one timeslot per element,
		// indices 0 to 15.
		IBufferMapper buffer = buffer(configure(platform(EnumPlatform.GEKKO), atfm(channels(0, 16))));

		// one timeslot per element fired
		assertEquals(16, buffer.getUnsignedParam("sq_time_slot_number", 0));
		assertEquals(16, buffer.getUnsignedParam("ne", 0));
		// 8 x 4 mm water zone at 1 mm
		assertEquals(8, buffer.getUnsignedParam("ncrc", 0));
		assertEquals(4, buffer.getUnsignedParam("nrrc", 0));
		// 32 is the product of ncrc and nrrc, 8 x 4.
		assertEquals(32, buffer.getSignedParam("npic", 0));
		// 20 us at 100 MHz, PRF 1 kHz (periods of 10 ns), 100 ns (2.5 ns), 20 dB (0.1 dB), 50 V on the four groups
		assertEquals(2000, buffer.getUnsignedParam("sq_digit_depth", 15));
		assertEquals(100000, buffer.getUnsignedParam("sq_prf_value", 15));
		assertEquals(40, buffer.getUnsignedParam("pg_pulse_width_pa", 15));
		assertEquals(200, buffer.getUnsignedParam("daca_offset", 15));
		assertEquals(50, buffer.getUnsignedParam("hv_pulse_voltage_pa1", 0));
		assertEquals(50, buffer.getUnsignedParam("hv_pulse_voltage_pa4", 0));
		assertEquals(1024, buffer.getUnsignedParam("cg_gain_channel_ch16", 0));
		// timeslot t fires element t, all receive
		assertEquals(1 << 5, buffer.getSignedParam("pg_activ_ch_lsb", 5));
		assertEquals(0xFFFF, buffer.getSignedParam("ftp_rx_activ_ch_lsb", 5));
		assertEquals(0xFFFF, buffer.getSignedParam("sum_activ_ch_lsb", 5));
	}

	@Test
	public void acquisitionInformationGivesTheFrameSizeOfTheImages() {
		IPlatform gekko = platform(EnumPlatform.GEKKO);
		IFullSettingsDataATFM settings = atfm(channels(0, 16));
		ISettingsGenerator generator = configure(gekko, settings);

		// Both sources must give the same sizes.
		for (IAcquisitionInformationEx info : new IAcquisitionInformationEx[] {(IAcquisitionInformationEx) generator.getAcquisitionInformation(),
				(IAcquisitionInformationEx) gekko.getAcquisitionInformation(EnumFirmwareCategory.ATFM, settings)}) {
			// header 76, shot block 34 + water 8 x 4 x 4 + 6 + 8 x 4 + 4 + material 8 x 4 x 4 + 8 x 8 + 4 x 8 + 2, footer 6
			assertEquals(512, info.getFrameFwSize());
			assertEquals(512, info.getFrameSwSize());
		}
		IBufferMapper buffer = buffer(generator);
		assertEquals(512, buffer.getSignedParam("size_frame_lossless", 0));
		assertEquals(430, buffer.getSignedParam("size_shot_lossless", 0));
	}

	@Test
	public void aPartialGainPrfOrTransducerChangesOnlyItsValues() throws IOException {
		IFullSettingsDataATFM settings = atfm(channels(0, 16));
		ISettingsGenerator generator = configure(platform(EnumPlatform.GEKKO), settings);
		IBufferMapper buffer = buffer(generator);
		// Baseline export that each later change is compared with.
		Map<String, String> configured = exported(generator, dir);

		// Salvo 0 at 12 dB gives 120 in 0.1 dB steps, and only the two gain values change.
		generator.configurePartial(gain(0, 12, 6, 0));
		Map<String, String> gained = exported(generator, dir);
		assertEquals(Set.of("daca_offset", "daca_offset_db"), changed(configured, gained));
		assertEquals(120, buffer.getUnsignedParam("daca_offset", 15));

		// The PRF is given in MHz: 0.5e-3 MHz is 500 Hz, a 2 ms period, 200000 periods of 10 ns.
		generator.configurePartial(prf(0, 0.5e-3));
		Map<String, String> slower = exported(generator, dir);
		assertEquals(Set.of("sq_prf_value"), changed(gained, slower));
		assertEquals(200000, buffer.getUnsignedParam("sq_prf_value", 15));

		// the same probe at 60 V, 200 ns, 250 Hz, receiving on its first 8 elements: each of the 16 shots takes the new PRF
		TransducerEmission emission = new TransducerEmission();
		TransducerReception reception = new TransducerReception();
		for (int element = 0; element < 16; element++) {
			emission.activeChannels.add(element);
			emission.channelsMapping.put(element, element);
			if (element < 8) {
				reception.activeChannels.add(element);
				reception.channelsMapping.put(element, element);
			}
		}
		emission.isPhasedArray = true;
		emission.pulseTension = 60;
		emission.pulseWidth = 200;
		reception.isPhasedArray = true;
		// 0.25e-3 MHz is 250 Hz, or 4 ms / 10 ns = 400000; 200 ns / 2.5 ns gives 80 for the pulse
		// width.
		generator.configurePartial(ut(0, 0.25e-3, emission, reception));
		assertEquals(Set.of("sq_prf_value", "pg_pulse_width_pa", "hv_pulse_voltage_pa1", "hv_pulse_voltage_pa2", "hv_pulse_voltage_pa3",
				"hv_pulse_voltage_pa4"), changed(slower, exported(generator, dir)));
		assertEquals(400000, buffer.getUnsignedParam("sq_prf_value", 15));
		assertEquals(80, buffer.getUnsignedParam("pg_pulse_width_pa", 15));
		assertEquals(60, buffer.getUnsignedParam("hv_pulse_voltage_pa1", 0));
	}

	@Test
	public void salamanderSplitsThePulseVoltageOnItsPolaritiesAndFiresOn128Channels() {
		// channels(64, 16) places the elements on channels 64 to 79.
		IBufferMapper buffer = buffer(configure(platform(EnumPlatform.SALAMANDER), atfm(channels(64, 16))));
		// The 50 V pulse is split into 25 V on each of the first two groups.
		assertEquals(25, buffer.getUnsignedParam("hv_pulse_voltage_pa1", 0));
		assertEquals(25, buffer.getUnsignedParam("hv_pulse_voltage_pa2", 0));
		// Timeslot 5 fires channel 69, which sets bit 5 of the lsb1 word while the lsb word stays
		// empty; the mux marks channels 64 to 79 in lsb1.
		assertEquals(0, buffer.getSignedParam("pg_activ_ch_lsb", 5));
		assertEquals(1 << 5, buffer.getSignedParam("pg_activ_ch_lsb1", 5));
		assertEquals(0xFFFF, buffer.getSignedParam("sum_activ_ch_lsb", 5));
		assertEquals(0xFFFF, buffer.getSignedParam("pg_mux_ch_lsb1", 5));
		assertEquals(0, buffer.getSignedParam("pg_mux_ch_lsb", 5));
	}
}
