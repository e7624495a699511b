/*
 * Coordinates five hardware calibrations: legacy conventional gain, conventional gain,
 * conventional high voltage, pulser gain and pulser high voltage. initialize creates any missing
 * object, three through subclass factory methods and two directly, and then initializes each in
 * turn. refresh discards them all so they are rebuilt from the files. Every other method reads
 * these objects, so initialize must have run first. checkCalibration compares each table's range
 * with platform and settings-generator limits, gathering every failure before logging and throwing
 * once. The linearize methods delegate to the matching object and log the input and the result.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;

import java.io.File;

public abstract class HardwareCalibrationManager implements IHardwareCalibrationManager {
	private boolean initialized = false;
	private final int groupConvHTCount;
	private final int groupConvGainCount;
	private final File calibrationFileRoot;
	/**
	 * Used in software only when the platform enables legacy conventional gain calibration;
	 * otherwise calibConvGain writes its settings into the calibration chunk instead.
	 */
	private IHardwareCalibrationChannel calibConvGainLegacy;
	private IHardwareCalibrationConv calibConvGain;
	private IHardwareCalibrationChannel calibConvHT;
	private IHardwareCalibrationPA calibPAGain;
	private IHardwareCalibrationChannel calibPAHT;
	private final IPlatformProperties platformProperties;


	public HardwareCalibrationManager(int groupConvHTCount, int groupConvGainCount, File calibrationFileRoot, IPlatformProperties platformProperties) {
		this.groupConvHTCount = groupConvHTCount;
		this.groupConvGainCount = groupConvGainCount;
		this.calibrationFileRoot = calibrationFileRoot;
		this.platformProperties = platformProperties;
	}

	@Override
	public void checkCalibration(ISettingsGeneratorPortable settingsGenerator) {
		StringBuilder builder = new StringBuilder();
		// The raw table must reach at least as low as the platform minimum: with the conventional
		// table starting at 0, a platform minimum of -5 is reported while 10 passes.
		for(int i=0;i<calibConvHT.getChannelCount();i++) {
			if (platformProperties.getConvPulseTensionMin() < calibConvHT.getMinValue(i)) {
				builder.append("[ERROR] Calibration HT Conv #" + i + " min value (" + calibConvHT.getMinValue(i)+ ") must be <= " + platformProperties.getConvPulseTensionMin() + "V\n");
			}
		}
		for(int i=0;i<calibConvHT.getChannelCount();i++) {
			if (platformProperties.getConvPulseTensionMax() > calibConvHT.getMaxValue(i)) {
				builder.append("[ERROR] Calibration HT Conv #" + i + " max value (" + calibConvHT.getMaxValue(i)+ ") must be >= " + platformProperties.getConvPulseTensionMax() + "V\n");
			}
		}
		// Runs the table's own extremes through the calibration; the linearized results must stay
		// inside the platform range.
		for(int i=0;i<calibConvHT.getChannelCount();i++) {
			double val = calibConvHT.linearizeValue(i, calibConvHT.getMinValue(i));
			if (val < platformProperties.getConvPulseTensionMin()) {
				builder.append("[ERROR] Calibration HT Conv #" + i + " min linearized value (" + val + ") must be >= " + platformProperties.getConvPulseTensionMin() + "V\n");
			}
		}
		for(int i=0;i<calibConvHT.getChannelCount();i++) {
			double val = calibConvHT.linearizeValue(i, calibConvHT.getMaxValue(i));
			if (val > platformProperties.getConvPulseTensionMax()) {
				builder.append("[ERROR] Calibration HT Conv #" + i + " max value (" + val + ") must be <= " + platformProperties.getConvPulseTensionMax() + "V\n");
			}
		}
		// Generator limits apply only when the conventional HT setting is defined. Its name is
		// hv_pulse_voltage_conv1 with several channels or hv_pulse_voltage_conv with one, per
		// toString(SettingName, int).
		if(settingsGenerator.settingExists(toString(SettingName.CONV_HT, 0))) {
			double pGeneratorPulseTensionMin = settingsGenerator.getSettingMinValue(toString(SettingName.CONV_HT, 0));
			double pGeneratorPulseTensionMax = settingsGenerator.getSettingMaxValue(toString(SettingName.CONV_HT, 0));
			for (int i = 0; i < calibConvHT.getChannelCount(); i++) {
				double val = calibConvHT.linearizeValue(i, calibConvHT.getMinValue(i));
				if (val < pGeneratorPulseTensionMin) {
					builder.append("[ERROR] Calibration HT Conv #" + i + " min linearized value (" + val + ") must be >= " + pGeneratorPulseTensionMin + "V\n");
				}
			}
			for (int i = 0; i < calibConvHT.getChannelCount(); i++) {
				double val = calibConvHT.linearizeValue(i, calibConvHT.getMaxValue(i));
				if (val > pGeneratorPulseTensionMax) {
					builder.append("[ERROR] Calibration HT Conv #" + i + " max linearized value (" + val + ") must be <= " + pGeneratorPulseTensionMax + "V\n");
				}
			}
		}
		// Pulser checks use per-group platform limits, indexed by the same loop index as the
		// calibration channel.
		for(int i=0;i<calibPAHT.getChannelCount();i++) {
			if (platformProperties.getPaPulseTensionMinPerGroup(i) < calibPAHT.getMinValue(i)) {
				builder.append("[ERROR] Calibration HT PA #" + i + " min value (" + calibPAHT.getMinValue(i)+ ") must be <= " + platformProperties.getPaPulseTensionMinPerGroup(i) + "V\n");
			}
		}
		for(int i=0;i<calibPAHT.getChannelCount();i++) {
			if (platformProperties.getPaPulseTensionMaxPerGroup(i) > calibPAHT.getMaxValue(i)) {
				builder.append("[ERROR] Calibration HT PA #" + i + " max value (" + calibPAHT.getMaxValue(i)+ ") must be >= " + platformProperties.getPaPulseTensionMaxPerGroup(i) + "V\n");
			}
		}
		for(int i=0;i<calibPAHT.getChannelCount();i++) {
			double val = calibPAHT.linearizeValue(i, calibPAHT.getMinValue(i));
			if (val < platformProperties.getPaPulseTensionMinPerGroup(i)) {
				builder.append("[ERROR] Calibration HT PA #" + calibPAHT.getChannelName(i) + " min linearized value (" + val + ") must be >= " + platformProperties.getPaPulseTensionMinPerGroup(i) + "V\n");
			}
		}
		for(int i=0;i<calibPAHT.getChannelCount();i++) {
			double val = calibPAHT.linearizeValue(i, calibPAHT.getMaxValue(i));
			if (val > platformProperties.getPaPulseTensionMaxPerGroup(i)) {
				builder.append("[ERROR] Calibration HT PA #" + calibPAHT.getChannelName(i) + " max value (" + val + ") must be <= " + platformProperties.getPaPulseTensionMaxPerGroup(i) + "V\n");
			}
		}
		// Pulser generator limits are read without first checking that the setting exists; group i
		// uses hv_pulse_voltage_paN with N = i + 1.
		for(int i=0;i<calibPAHT.getChannelCount();i++) {
			double pGeneratorPulseTensionMin = settingsGenerator.getSettingMinValue(toString(SettingName.PA_HT, i));
			double val = calibPAHT.linearizeValue(i, calibPAHT.getMinValue(i));
			if (val < pGeneratorPulseTensionMin) {
				builder.append("[ERROR] Calibration HT PA #" + i + " min linearized value (" + val + ") must be >= " + pGeneratorPulseTensionMin + "V\n");
			}
		}
		for(int i=0;i<calibPAHT.getChannelCount();i++) {
			double pGeneratorPulseTensionMax = settingsGenerator.getSettingMaxValue(toString(SettingName.PA_HT, i));
			double val = calibPAHT.linearizeValue(i, calibPAHT.getMaxValue(i));
			if (val > pGeneratorPulseTensionMax) {
				builder.append("[ERROR] Calibration HT PA #" + i + " max linearized value (" + val + ") must be <= " + pGeneratorPulseTensionMax + "V\n");
			}
		}
		// Legacy gain is held to a fixed 0 to 40 dB span rather than to platform properties, and
		// it is checked even when legacy calibration is disabled.
		final double convGainDbMin = 0;
		final double convGainDbMax = 40;
		for(int i=0;i<calibConvGainLegacy.getChannelCount();i++) {
			if (convGainDbMin < calibConvGainLegacy.getMinValue(i)) {
				builder.append("[ERROR] Calibration Gain Conv #" + i + " min value (" + calibConvGainLegacy.getMinValue(i)+ ") must be <= " + convGainDbMin + "V\n");
			}
		}
		for(int i=0;i<calibConvGainLegacy.getChannelCount();i++) {
			if (convGainDbMax > calibConvGainLegacy.getMaxValue(i)) {
				builder.append("[ERROR] Calibration Gain Conv #" + i + " max value (" + calibConvGainLegacy.getMaxValue(i)+ ") must be >= " + convGainDbMax + "V\n");
			}
		}
		// The analog gain limits come from the daca_offset setting, which every legacy gain
		// channel shares.
		double convMin = settingsGenerator.getSettingMinValue(toString(SettingName.GAIN_ANA, 0));
		double convMax = settingsGenerator.getSettingMaxValue(toString(SettingName.GAIN_ANA, 0));
		for(int i=0;i<calibConvGainLegacy.getChannelCount();i++) {
			double val = calibConvGainLegacy.linearizeValue(i, calibConvGainLegacy.getMinValue(i));
			if (val < convMin) {
				builder.append("[ERROR] Calibration Gain Conv #" + i + " min linearized value (" + val + ") must be >= " + convMin + "V\n");
			}
		}
		for(int i=0;i<calibConvGainLegacy.getChannelCount();i++) {
			double val = calibConvGainLegacy.linearizeValue(i, calibConvGainLegacy.getMaxValue(i));
			if (val > convMax) {
				builder.append("[ERROR] Calibration Gain Conv #" + i + " max linearized value (" + val + ") must be <= " + convMax + "V\n");
			}
		}
		// An empty report means every check passed; otherwise the full text is logged and becomes
		// the exception message.
		String err = builder.toString();
		if(!err.isEmpty()) {
			LogSettings.printLn("\n" + err);
			throw new HALInternalException(err);
		}
	}

	public abstract IHardwareCalibrationChannel createHardwareCalibrationGainConvLegacy();
	
	public abstract IHardwareCalibrationPA createHardwareCalibrationGainPA();

	public abstract IHardwareCalibrationChannel createHardwareCalibrationHTPA();
	
	@Override
	public boolean initialize() {
		// Null checks keep objects built earlier, so a repeated initialize re-runs each object's
		// own initialize on the same instances; only refresh forces new ones.
		if(calibConvGainLegacy == null)
			calibConvGainLegacy = createHardwareCalibrationGainConvLegacy();
		if(calibConvGain == null)
			calibConvGain = new HardwareCalibrationGainConv(groupConvGainCount, calibrationFileRoot);
		if(calibConvHT == null)
			calibConvHT = new HardwareCalibrationHTConv(groupConvHTCount, calibrationFileRoot);
		if(calibPAGain == null)
			calibPAGain = createHardwareCalibrationGainPA();
		if(calibPAHT == null)
			calibPAHT = createHardwareCalibrationHTPA();
		
		// Stops at the first component that reports failure, leaving initialized false; the
		// components after it are not initialized by this call.
		if(!calibConvGainLegacy.initialize()) return false;
		if(!calibConvGain.initialize()) return false;
		if(!calibConvHT.initialize()) return false;
		if(!calibPAGain.initialize()) return false;
		if(!calibPAHT.initialize()) return false;
		initialized = true;
		return true;
	}
	
	@Override
	public boolean refresh() {
		// Cleared first so that hasBeenInitialized reports false if the rebuild fails.
		initialized = false;
		
		calibConvGainLegacy = null;
		calibConvGain = null;
		calibConvHT = null;
		calibPAGain = null;
		calibPAHT = null;
		
		return initialize();
	}
	
	@Override
	public boolean hasBeenInitialized() {
		return initialized;
	}

	@Override
	public double linearizeConvAnalogicGain(int channelIdx, double value) {
		// With legacy gain calibration off, the value passes through unchanged, and the gain
		// correction is applied instead by configureLinearizationSettings for the conventional
		// setter.
		if(platformProperties.enableGainConvCalibrationLegacy()) {
			double result = calibConvGainLegacy.linearizeValue(channelIdx, value);
			LogSettings.printLn("Conv ga=" + value + " lin=" + result);
			return result;
		}else {
			return value;
		}
	}

	@Override
	public double linearizeConvHT(int channelIdx, double value) {
		double result = calibConvHT.linearizeValue(channelIdx, value);
		LogSettings.printLn("Conv ht=" + value + " lin=" + result);
		return result;
	}

	@Override
	public double linearizePaHT(int channelIdx, double value) {
		double result = calibPAHT.linearizeValue(channelIdx, value);
		LogSettings.printLn("PA ht" + calibPAHT.getChannelName(channelIdx) + " =" + value + " lin=" + result);
		return result;
	}

	@Override
	public void configureLinearizationSettings(IChunkCalibrationPASetter setter) {
		calibPAGain.configureLinearizationSettings(setter);
	}

	@Override
	public void configureLinearizationSettings(IChunkCalibrationConvSetter setter) {
		// Mirror of linearizeConvAnalogicGain: the chunk is configured only when legacy software
		// linearization is off, so exactly one of the two corrections is in effect.
		if(!platformProperties.enableGainConvCalibrationLegacy()) {
			calibConvGain.configureLinearizationSettings(setter);
		}
	}

	@Override
	public String toString() {
		// Calls toString on every calibration object, so it needs a completed initialize;
		// otherwise the null fields raise a NullPointerException.
		StringBuilder b = new StringBuilder();
		
		b.append("-------------------------------------------------------------\n");
		b.append("|             Hardware calibration tables                   |\n");
		b.append("-------------------------------------------------------------\n");

		b.append("Calibration conv gain legacy (db2db)");
		b.append(":");
		b.append(platformProperties.enableGainConvCalibrationLegacy() ? "[ENABLE]\n" : "[DISABLED]\n");
		b.append(calibConvGainLegacy.toString());
		b.append("\n");
		b.append(calibConvGain.toString());
		b.append("\n");
		b.append(calibConvHT.toString());
		b.append("\n");
		b.append(calibPAGain.toString());
		b.append("\n");
		b.append(calibPAHT.toString());
		b.append("\n");
		b.append("-------------------------------------------------------------\n");
		b.append("-------------------------------------------------------------\n");
		
		return b.toString();
	}

	/**
	 * Settings whose generator names checkCalibration looks up through toString(SettingName, int).
	 */
	protected enum SettingName{
		GAIN_ANA, PA_HT, CONV_HT
	}

	public String toString(SettingName settingName, int idx) {
		// Names use one-based indices, so PA_HT with idx 0 gives hv_pulse_voltage_pa1, and
		// GAIN_ANA ignores idx. CONV_HT reads the channel count of calibConvHT, so initialize must
		// have created that object first.
		switch (settingName){
			case GAIN_ANA:
				return "daca_offset";
			case PA_HT:
				return "hv_pulse_voltage_pa" + (idx+1);
			case CONV_HT:
				if(calibConvHT.getChannelCount() > 1){
					return "hv_pulse_voltage_conv" + (idx+1);
				}else{
					return "hv_pulse_voltage_conv";
				}
			// Reachable only if SettingName gains a constant without a matching case.
			default:
				throw new HALUnsupportedOperationException();
		}
	}
}
