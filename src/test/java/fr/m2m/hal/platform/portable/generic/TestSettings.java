package fr.m2m.hal.platform.portable.generic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import fr.m2m.hal.settings.data.implementations.base.SalvoTFM;
import fr.m2m.hal.settings.data.implementations.base.TimeslotTFM;
import fr.m2m.hal.settings.data.implementations.base.TransducerEmission;
import fr.m2m.hal.settings.data.implementations.base.TransducerReception;
import fr.m2m.hal.settings.data.implementations.overwritter.base.ASalvoTFMOverwritter;
import fr.m2m.hal.settings.data.interfaces.base.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

/**
 * Settings built as a host builds them: the project's settings classes, and the host's own where an interface has
 * none in the project.
 */
public class TestSettings {

	/**
	 * A full matrix capture of the elements, each shooting in turn and all receiving, on a 2 x 2 times of flight grid
	 * giving an 8 x 9 pixel image.
	 */
	public static SalvoTFM salvoTFM(int elementCount) {
		TransducerEmission emission = new TransducerEmission();
		TransducerReception reception = new TransducerReception();
		SalvoTFM salvo = new SalvoTFM(elementCount);
		for (int element = 0; element < elementCount; element++) {
			emission.activeChannels.add(element);
			emission.channelsMapping.put(element, element);
			reception.activeChannels.add(element);
			reception.channelsMapping.put(element, element);
		}
		for (int element = 0; element < elementCount; element++) {
			TimeslotTFM timeslot = new TimeslotTFM();
			timeslot.emissionActiveChannels.add(element);
			timeslot.receptionActiveChannels.addAll(reception.activeChannels);
			salvo.timeslots[element] = timeslot;
		}
		emission.isPhasedArray = true;
		emission.pulseTension = 50;
		emission.pulseWidth = 100;
		reception.isPhasedArray = true;
		reception.samplingFrequency = 50;
		salvo.transducerEmission = emission;
		salvo.transducerReception = reception;
		salvo.prf = 1e-3;
		salvo.samplingDepth = 20;
		salvo.tofXCount = 2;
		salvo.tofYCount = 2;
		salvo.pixelXCount = 8;
		salvo.pixelYCount = 9;
		salvo.isPixelDataEnabled = true;
		salvo.isTOFERIdentical = true;
		salvo.tof = ByteBuffer.allocate(elementCount * 4 * Double.BYTES).order(ByteOrder.nativeOrder());
		for (int i = 0; i < elementCount * 4; i++) {
			salvo.tof.putDouble(i, 5 + i * 0.1);
		}
		return salvo;
	}

	/**
	 * The salvo, enabled: its data is in the frames.
	 */
	public static ISalvoTFM enabled(ISalvoTFM salvo) {
		return new ASalvoTFMOverwritter(salvo) {
			@Override
			public boolean isEnabled() {
				return true;
			}
		};
	}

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

	public static IFullSettingsDataGeneric tfm(ISalvoBase... salvoes) {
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
				return false;
			}

			@Override
			public boolean isSaturationDetectionEnabled() {
				return false;
			}
		};
	}
}
