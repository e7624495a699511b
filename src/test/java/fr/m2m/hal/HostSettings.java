/*
 * Builds the fixtures the tests share: platforms made through the builder and cached per type, and
 * small implementations of the settings interfaces for a generator to read. Channel numbers from
 * channels() pass through transducer(), which maps element index i to platform channel i on both
 * emission and reception; conventional(), phasedArray(), tfm() and atfm() build on that mapping,
 * and settings() wraps salvoes into one generic acquisition. Partial settings (prf, gain, ut)
 * carry a salvo index for a generator that is already configured. exported() turns a generator's
 * text export into a name@offset map, and changed() compares two such maps. The static block sets
 * its system property when the class is initialised, so before any platform is built here.
 */
package fr.m2m.hal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.settings.data.implementations.base.ATimeslotBase;
import fr.m2m.hal.settings.data.implementations.base.SalvoTFM;
import fr.m2m.hal.settings.data.implementations.base.TimeslotTFM;
import fr.m2m.hal.settings.data.implementations.base.TransducerEmission;
import fr.m2m.hal.settings.data.implementations.base.TransducerReception;
import fr.m2m.hal.settings.data.implementations.overwritter.base.ASalvoTFMOverwritter;
import fr.m2m.hal.settings.data.interfaces.base.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.base.IATFMZone;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.base.IFIR;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;

/**
 * What the host does for the tests: builds the platforms from the shipped folders, and its settings (its own
 * implementations of the settings interfaces the project leaves to it).
 */
public final class HostSettings {

	/**
	 * A relative path, so it resolves against the working directory of the test run; build()
	 * passes it as the firmware folder.
	 */
	public static final File FIRMWARE = new File("firmware");

	/**
	 * One platform per type, filled by platform() and read only under its lock; build() does not
	 * use it, so each call there makes a new platform.
	 */
	private static final Map<EnumPlatform, IPlatform> BUILT = new EnumMap<>(EnumPlatform.class);

	static {
		// the CPU board revision a platform on the hardware reads
		System.setProperty("hal.cpuRevision", "0");
	}

	private HostSettings() {
	}

	/**
	 * Dropping "_EMU" lets an emulated type share the folder of its hardware type; the first
	 * character stays as it is and the rest is lowercased, so a type named ABC_EMU gives ABC and
	 * then the folder calibration/Abc.
	 */
	public static File calibration(EnumPlatform type) {
		String name = type.name().replace("_EMU", "");
		return new File("calibration", name.charAt(0) + name.substring(1).toLowerCase());
	}

	/**
	 * After "_EMU" is dropped, GEKKO maps to MUX_64x64 and MANTIS to MUX_16x64; every other type
	 * falls through to MUX_64x128.
	 */
	public static EnumMuxUS mux(EnumPlatform type) {
		String name = type.name().replace("_EMU", "");
		return name.equals("GEKKO") ? EnumMuxUS.MUX_64x64 : name.equals("MANTIS") ? EnumMuxUS.MUX_16x64 : EnumMuxUS.MUX_64x128;
	}

	/**
	 * A new platform, built through the builder as the host does.
	 */
	public static IPlatform build(EnumPlatform type, EnumMuxUS mux, File calibration) {
		// The same calibration folder goes to two parameters of createPlatform, and the last
		// argument is left empty.
		return new CaptureHALPlatformPortableBuilder().createPlatform(FIRMWARE, calibration, calibration, type, mux, Optional.empty());
	}

	/**
	 * The platform of this type, built once for the tests (Salamander's start-up takes a second).
	 */
	public static synchronized IPlatform platform(EnumPlatform type) {
		// computeIfAbsent runs build only on the first request for a type, and synchronized makes
		// concurrent callers get the same instance; if build throws, no entry is stored, so the
		// next call tries again.
		return BUILT.computeIfAbsent(type, t -> build(t, mux(t), calibration(t)));
	}

	/**
	 * The settings buffer of the loaded firmware.
	 */
	public static IBufferMapper buffer(ISettingsGenerator generator) {
		// The ATFM generator exposes its mapper through its setter; any other generator is cast to
		// the generic generator and its setter to the buffer writer, so a generator of another
		// kind fails with a ClassCastException.
		if (generator instanceof GekkoGenericFwATFMSettingsGenerator) {
			return ((GekkoGenericFwATFMSettingsGenerator<?>) generator).getSetter().getBufferMapper();
		}
		return ((GekkoGenericFwGenericSettingsBufferWriter) ((GekkoGenericFwGenericSettingsGenerator<?, ?>) generator).getSetter()).getBufferMapperSupport();
	}

	/**
	 * The coder step of 1 is returned only to complete the interface; a TIMER trigger is meant to
	 * use the frequency.
	 */
	public static ITrigger timer(double frequency) {
		return new ITrigger() {
			@Override
			public ETriggerType getType() {
				return ETriggerType.TIMER;
			}

			@Override
			public double getTimerFrequency() {
				return frequency;
			}

			@Override
			public int getCoderStep() {
				return 1;
			}
		};
	}

	/**
	 * The same settings, with the channels not kept in reception mode between shots.
	 */
	public static IFullSettingsDataGeneric settings(ISalvoBase... salvoes) {
		return settings(false, salvoes);
	}

	public static IFullSettingsDataGeneric settings(boolean alwaysRx, ISalvoBase... salvoes) {
		// Every settings object gets a timer trigger at 100 Hz; the null coder, coder simulation
		// and calibrations stand for none of them. List.of builds a new unmodifiable list at each
		// call and throws if a salvo is null.
		ITrigger trigger = timer(100);
		return new IFullSettingsDataGeneric() {
			@Override
			public List<ISalvoBase> getSalvoes() {
				return List.of(salvoes);
			}

			@Override
			public ITrigger getTrigger() {
				return trigger;
			}

			@Override
			public ICoder getCoder() {
				return null;
			}

			@Override
			public ICoderSimu getCoderSimu() {
				return null;
			}

			@Override
			public List<ITransducerCalibration> getTransducerCalibrations() {
				return null;
			}

			@Override
			public boolean isAlwaysRxModeEnabled() {
				return alwaysRx;
			}

			@Override
			public boolean isSaturationDetectionEnabled() {
				return false;
			}
		};
	}

	/**
	 * A gate of the salvo, the same in every timeslot, recording its signal and/or its peak.
	 */
	public static IGate gate(int id, double start, double length, boolean signal, boolean peak) {
		// Only decimation factor 1 is offered, and the signal flag is returned whatever factor is
		// asked; the peak threshold is fixed at 50 %.
		return new IGate() {
			@Override
			public int getId() {
				return id;
			}

			@Override
			public Iterable<Integer> getDecimationFactors() {
				return List.of(1);
			}

			@Override
			public boolean isSignalEnabled(int decimationFactor) {
				return signal;
			}

			@Override
			public double getStart(int timeslot) {
				return start;
			}

			@Override
			public double getLength(int timeslot) {
				return length;
			}

			@Override
			public boolean isPeakEnabled() {
				return peak;
			}

			@Override
			public double getThreshold() {
				return 50;
			}
		};
	}

	/**
	 * A timeslot of a standard salvo, with no delays.
	 */
	public static class Timeslot extends ATimeslotBase implements ITimeslot {

		/**
		 * Public and mutable, so builders add channels directly; the reception set is inherited
		 * and filled the same way.
		 */
		public final Set<Integer> emissionActiveChannels = new TreeSet<>();

		@Override
		public Set<Integer> getEmissionActiveChannels() {
			return emissionActiveChannels;
		}

		@Override
		public double getEmissionDelay(int channel) {
			return 0;
		}

		@Override
		public double getReceptionDelay(int channel) {
			return 0;
		}
	}

	/**
	 * A salvo of the standard firmware: a transducer, its timeslots and its gates.
	 */
	public static class Salvo implements ISalvo {

		/**
		 * Public mutable fields, read by the getters at each call, so a test can change a built
		 * salvo and the next generation sees the new values.
		 */
		public final List<Timeslot> timeslots = new ArrayList<>();
		public final List<IGate> gates = new ArrayList<>();
		public final TransducerEmission emission = new TransducerEmission();
		public final TransducerReception reception = new TransducerReception();
		/** MHz */
		public double prf = 1e-3;
		/** us */
		public double samplingDelay = 2, samplingDepth = 20;
		/** dB */
		public double analogicGain = 20, firstNumericGain = 6, secondNumericGain = 0;

		@Override
		public int getTimeslotCount() {
			return timeslots.size();
		}

		@Override
		public ITimeslot getTimeslot(int index) {
			return timeslots.get(index);
		}

		@Override
		public List<IGate> getGates() {
			return gates;
		}

		@Override
		public List<Integer> getGateIdUsedForCScan() {
			// No C-scan gates, no DAC curve, no sampling delay offset, no IIR filter and a null
			// FIR: the generator gets only gates, timing and gains to work with.
			return List.of();
		}

		@Override
		public ITCGCurve getDACCurve() {
			return null;
		}

		@Override
		public ITransducerEmission getTransducerEmission() {
			return emission;
		}

		@Override
		public ITransducerReception getTransducerReception() {
			return reception;
		}

		@Override
		public double getPRF() {
			return prf;
		}

		@Override
		public double getSamplingDelay() {
			return samplingDelay;
		}

		@Override
		public double getSamplingDelayOffset() {
			return 0;
		}

		@Override
		public double getSamplingDepth() {
			return samplingDepth;
		}

		@Override
		public double getAnalogicGainOnElementaryChannel() {
			return analogicGain;
		}

		@Override
		public double getFirstNumericGainOnSum() {
			return firstNumericGain;
		}

		@Override
		public double getSecondNumericGainOnSum() {
			return secondNumericGain;
		}

		@Override
		public boolean isIirFilterEnabled() {
			return false;
		}

		@Override
		public IFIR getFIR() {
			return null;
		}
	}

	/**
	 * Element i gets platform channel channels[i] on both sides, so emission and reception share
	 * one mapping; a repeated channel gives two elements on that channel. Pulse width is 100 ns
	 * and sampling 100 MHz; the voltage is left to the caller.
	 */
	private static void transducer(TransducerEmission emission, TransducerReception reception, boolean phasedArray, int... channels) {
		for (int element = 0; element < channels.length; element++) {
			emission.activeChannels.add(element);
			emission.channelsMapping.put(element, channels[element]);
			reception.activeChannels.add(element);
			reception.channelsMapping.put(element, channels[element]);
		}
		emission.isPhasedArray = phasedArray;
		emission.pulseWidth = 100;
		reception.isPhasedArray = phasedArray;
		reception.samplingFrequency = 100;
	}

	/**
	 * A conventional UT salvo: one element on the conventional channel, 100 V, one timeslot.
	 */
	public static Salvo conventional(int convChannel) {
		// Element 0 is the only element, mapped to convChannel, and it both fires and receives in
		// the single timeslot.
		Salvo salvo = new Salvo();
		transducer(salvo.emission, salvo.reception, false, convChannel);
		salvo.emission.pulseTension = 100;
		Timeslot timeslot = new Timeslot();
		timeslot.emissionActiveChannels.add(0);
		timeslot.receptionActiveChannels.add(0);
		salvo.timeslots.add(timeslot);
		return salvo;
	}

	/**
	 * A phased array salvo, 50 V, its elements on these channels: timeslot t fires element t and receives on all.
	 */
	public static Salvo phasedArray(int timeslotCount, int... channels) {
		// For example phasedArray(2, channels(0, 4)) makes two timeslots: the first fires element
		// 0, the second element 1, and both receive on elements 0 to 3.
		Salvo salvo = new Salvo();
		transducer(salvo.emission, salvo.reception, true, channels);
		salvo.emission.pulseTension = 50;
		for (int t = 0; t < timeslotCount; t++) {
			Timeslot timeslot = new Timeslot();
			timeslot.emissionActiveChannels.add(t);
			timeslot.receptionActiveChannels.addAll(salvo.reception.activeChannels);
			salvo.timeslots.add(timeslot);
		}
		return salvo;
	}

	/**
	 * Consecutive platform channels: channels(3, 4) gives {3, 4, 5, 6}, and a count of 0 gives an
	 * empty array.
	 */
	public static int[] channels(int first, int count) {
		int[] channels = new int[count];
		for (int i = 0; i < count; i++) {
			channels[i] = first + i;
		}
		return channels;
	}

	/**
	 * A full matrix capture on these channels (each element fires in turn, all receive) on a 2 x 2 times of flight
	 * grid and its 9 x 9 pixel image; unlike SalvoTFM, it gives its image in the frame.
	 */
	public static ISalvoTFM tfm(int... channels) {
		// With the default 2 x 2 grid the image is 9 x 9 pixels.
		return tfm(2, 2, channels);
	}

	/**
	 * The same on a grid of tofXCount x tofZCount times of flight, whose image has 8 pixels between two of them.
	 */
	public static ISalvoTFM tfm(int tofXCount, int tofZCount, int[] channels) {
		// One timeslot per element, each element firing in turn while all of them receive.
		SalvoTFM salvo = new SalvoTFM(channels.length);
		TransducerEmission emission = new TransducerEmission();
		TransducerReception reception = new TransducerReception();
		transducer(emission, reception, true, channels);
		emission.pulseTension = 50;
		for (int element = 0; element < channels.length; element++) {
			TimeslotTFM timeslot = new TimeslotTFM();
			timeslot.emissionActiveChannels.add(element);
			timeslot.receptionActiveChannels.addAll(reception.activeChannels);
			salvo.timeslots[element] = timeslot;
		}
		salvo.transducerEmission = emission;
		salvo.transducerReception = reception;
		salvo.prf = 1e-3;
		salvo.samplingDepth = 20;
		salvo.tofXCount = tofXCount;
		salvo.tofYCount = tofZCount;
		// Eight pixels per interval plus the closing one: a grid 3 wide gives 8 * 2 + 1 = 17
		// pixels.
		salvo.pixelXCount = 8 * (tofXCount - 1) + 1;
		salvo.pixelYCount = 8 * (tofZCount - 1) + 1;
		salvo.isPixelDataEnabled = true;
		salvo.isTOFERIdentical = true;
		// One grid of tofXCount * tofZCount doubles per element, in native byte order; with 2
		// elements on a 2 x 2 grid that is 8 values, 5.0, 5.1 up to 5.7 us.
		salvo.tof = ByteBuffer.allocate(channels.length * tofXCount * tofZCount * Double.BYTES).order(ByteOrder.nativeOrder());
		for (int i = 0; i < channels.length * tofXCount * tofZCount; i++) {
			salvo.tof.putDouble(5 + i * 0.1);
		}
		// clear() sets the position back to 0 and the limit to the capacity without erasing, so
		// readers start at the first value instead of at the end of the writes.
		salvo.tof.clear();
		// The wrapper makes isEnabled return true for this salvo.
		return new ASalvoTFMOverwritter(salvo) {
			@Override
			public boolean isEnabled() {
				return true;
			}
		};
	}

	/**
	 * Water and material zones differ only in their speed: both are 8 x 4 mm, centred at 0 and 10
	 * mm, with 1 mm steps, no interpolation and no envelope.
	 */
	private static IATFMZone zone(double speed) {
		return new IATFMZone() {
			@Override
			public double getSizeX() {
				return 8;
			}

			@Override
			public double getSizeZ() {
				return 4;
			}

			@Override
			public double getRawStepX() {
				return 1;
			}

			@Override
			public double getRawStepZ() {
				return 1;
			}

			@Override
			public double getCenterX() {
				return 0;
			}

			@Override
			public double getCenterZ() {
				return 10;
			}

			@Override
			public double getSpeed() {
				return speed;
			}

			@Override
			public int getInterpolationX() {
				return 1;
			}

			@Override
			public int getInterpolationZ() {
				return 1;
			}

			@Override
			public boolean isEnvelopEnabled() {
				return false;
			}
		};
	}

	/**
	 * An ATFM acquisition on 16 elements on these channels: 8 x 4 mm water and material zones at 1 mm, 50 V,
	 * PRF 1 kHz, 20 us digitised at 100 MHz, gains 20 / 6 / 0 / 3 dB, channels balanced at 0 dB.
	 */
	public static IFullSettingsDataATFM atfm(int... channels) {
		TransducerEmission emission = new TransducerEmission();
		TransducerReception reception = new TransducerReception();
		transducer(emission, reception, true, channels);
		emission.pulseTension = 50;
		ITrigger trigger = timer(100);
		// Speeds of sound in m/s.
		IATFMZone water = zone(1480), material = zone(5900);
		ITransducerCalibration calibration = new ITransducerCalibration() {
			@Override
			public boolean isPhasedArray() {
				return true;
			}

			@Override
			public Set<Integer> getActiveChannels() {
				// The platform channels of the reception mapping, as a new sorted set at each
				// call, so a repeated channel appears once; channels(0, 16) gives 0 to 15.
				return new TreeSet<>(reception.channelsMapping.values());
			}

			@Override
			public double getBalancingGain(int channel) {
				return 0;
			}
		};
		// Fixed values; unlike the standard Salvo, digitising starts with no sampling delay.
		return new IFullSettingsDataATFM() {
			@Override
			public ITrigger getTrigger() {
				return trigger;
			}

			@Override
			public ICoder getCoder() {
				return null;
			}

			@Override
			public ICoderSimu getCoderSimu() {
				return null;
			}

			@Override
			public ITransducerEmission getTransducerEmission() {
				return emission;
			}

			@Override
			public ITransducerReception getTransducerReception() {
				return reception;
			}

			@Override
			public ITransducerCalibration getTransducerCalibration() {
				return calibration;
			}

			@Override
			public double getPRF() {
				return 1e-3;
			}

			@Override
			public double getSamplingDelay() {
				return 0;
			}

			@Override
			public double getSamplingDepth() {
				return 20;
			}

			@Override
			public double getAnalogicGainOnElementaryChannel() {
				return 20;
			}

			@Override
			public double getFirstNumericGainOnSum() {
				return 6;
			}

			@Override
			public double getSecondNumericGainOnSum() {
				return 0;
			}

			@Override
			public double getNumericGainOnSumOfProfil() {
				return 3;
			}

			@Override
			public double getSignalInterpolation() {
				return 1;
			}

			@Override
			public double getTransducerPitch() {
				return 0.6;
			}

			@Override
			public double getTransducerTilt() {
				return 0;
			}

			@Override
			public double getProfilerAmplitudeThreshold() {
				return 50;
			}

			@Override
			public double getProfilerBypassDepth() {
				return 1;
			}

			@Override
			public int getProfilerPolynomRange() {
				return 17;
			}

			@Override
			public int getProfilerPolynomeOrder() {
				return 2;
			}

			@Override
			public IATFMZone getWaterZone() {
				return water;
			}

			@Override
			public IATFMZone getMaterialZone() {
				return material;
			}
		};
	}

	/**
	 * Only the PRF of the salvo at salvoIdx, in MHz.
	 */
	public static IPartialSettingsPRF prf(int salvoIdx, double prf) {
		return new IPartialSettingsPRF() {
			@Override
			public int getSalvoIdx() {
				return salvoIdx;
			}

			@Override
			public double getPRF() {
				return prf;
			}
		};
	}

	/**
	 * Only the three gains, in dB, of the salvo at salvoIdx.
	 */
	public static IPartialSettingsGain gain(int salvoIdx, double analogic, double firstNumeric, double secondNumeric) {
		return new IPartialSettingsGain() {
			@Override
			public int getSalvoIdx() {
				return salvoIdx;
			}

			@Override
			public double getAnalogicGainOnElementaryChannel() {
				return analogic;
			}

			@Override
			public double getFirstNumericGainOnSum() {
				return firstNumeric;
			}

			@Override
			public double getSecondNumericGainOnSum() {
				return secondNumeric;
			}
		};
	}

	/**
	 * PRF and both transducers of one salvo together, so one call gives a generator both parts of
	 * the change.
	 */
	public static IPartialSettingsUT ut(int salvoIdx, double prf, ITransducerEmission emission, ITransducerReception reception) {
		return new IPartialSettingsUT() {
			@Override
			public int getSalvoIdx() {
				return salvoIdx;
			}

			@Override
			public double getPRF() {
				return prf;
			}

			@Override
			public ITransducerEmission getTransducerEmission() {
				return emission;
			}

			@Override
			public ITransducerReception getTransducerReception() {
				return reception;
			}
		};
	}

	/** The values of HAL_settings.txt, by name and offset in their group. */
	public static Map<String, String> exported(ISettingsGenerator generator, File dir) throws IOException {
		// The generator writes HAL_settings.txt into dir first; each line is split on ';', field 3
		// is the name, field 1 the offset and field 6 the value. A line with fewer than seven
		// fields throws, and a repeated key keeps the last value.
		generator.exportSettings(dir);
		Map<String, String> values = new TreeMap<>();
		for (String line : Files.readAllLines(new File(dir, "HAL_settings.txt").toPath())) {
			String[] fields = line.split(";");
			values.put(fields[3] + "@" + fields[1], fields[6]);
		}
		return values;
	}

	/** The names whose value changed. */
	public static Set<String> changed(Map<String, String> before, Map<String, String> after) {
		// Only keys of before are checked, so a key that exists only in after is not reported,
		// while a key missing from after counts as changed; the offset is cut off, so a name
		// changed at offsets 0 and 4 is reported once.
		Set<String> names = new TreeSet<>();
		before.forEach((key, value) -> {
			if (!value.equals(after.get(key))) {
				names.add(key.substring(0, key.indexOf('@')));
			}
		});
		return names;
	}
}
