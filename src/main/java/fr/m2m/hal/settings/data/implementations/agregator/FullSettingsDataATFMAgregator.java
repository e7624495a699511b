/*
 * Presents a full ATFM settings object with some of its values overridden by later partial
 * settings. The constructor copies the trigger, the coder, the transducer emission and reception,
 * the PRF and three gains from the original. setPartialSettings replaces those copies by group,
 * and their getters return the copies. Every other getter reads the original settings on each
 * call, so those values never change through this class.
 */
package fr.m2m.hal.settings.data.implementations.agregator;

import fr.m2m.hal.settings.data.interfaces.agregator.IFullSettingsDataATFMAgregator;
import fr.m2m.hal.settings.data.interfaces.base.IATFMZone;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsTransducerEmission;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;

/**
 * The ATFM settings a generator was configured with, changed by the partial settings given since.
 */
public class FullSettingsDataATFMAgregator implements IFullSettingsDataATFMAgregator {

    /**
     * The original settings, read at construction and by the getters of the values that no partial
     * settings can change.
     */
    private final IFullSettingsDataATFM settings;
    /**
     * Overridable values, starting from the original settings and replaced only by
     * setPartialSettings.
     */
    private ITrigger trigger;
    private ICoder coder;
    private ITransducerEmission transducerEmission;
    private ITransducerReception transducerReception;
    private double prf;
    private double analogicGainOnElementaryChannel;
    private double firstNumericGainOnSum;
    private double secondNumericGainOnSum;

    public FullSettingsDataATFMAgregator(IFullSettingsDataATFM settings) {
        this.settings = settings;
        trigger = settings.getTrigger();
        coder = settings.getCoder();
        transducerEmission = settings.getTransducerEmission();
        transducerReception = settings.getTransducerReception();
        prf = settings.getPRF();
        analogicGainOnElementaryChannel = settings.getAnalogicGainOnElementaryChannel();
        firstNumericGainOnSum = settings.getFirstNumericGainOnSum();
        secondNumericGainOnSum = settings.getSecondNumericGainOnSum();
    }

    @Override
    public void setPartialSettings(IPartialSettingsGeneratorData partialSettings) {
        // The checks are independent, so one partial object implementing several interfaces
        // updates each matching group. For example, an object that is both IPartialSettingsPRF and
        // IPartialSettingsGain sets prf and the three gains and keeps the trigger. A null or
        // unmatched object changes nothing.
        if (partialSettings instanceof IPartialSettingsAcquisitionTrigger) {
            // The trigger and the coder always change together, even when only one of them
            // differs.
            trigger = ((IPartialSettingsAcquisitionTrigger) partialSettings).getTrigger();
            coder = ((IPartialSettingsAcquisitionTrigger) partialSettings).getCoder();
        }
        if (partialSettings instanceof IPartialSettingsPRF) {
            prf = ((IPartialSettingsPRF) partialSettings).getPRF();
        }
        if (partialSettings instanceof IPartialSettingsTransducerEmission) {
            transducerEmission = ((IPartialSettingsTransducerEmission) partialSettings).getTransducerEmission();
        }
        if (partialSettings instanceof IPartialSettingsUT) {
            // Only the reception transducer comes from UT partial settings; the emission one is
            // set separately above.
            transducerReception = ((IPartialSettingsUT) partialSettings).getTransducerReception();
        }
        if (partialSettings instanceof IPartialSettingsGain) {
            IPartialSettingsGain gain = (IPartialSettingsGain) partialSettings;
            // The three gains are replaced together; the profile numeric gain stays the
            // original's.
            analogicGainOnElementaryChannel = gain.getAnalogicGainOnElementaryChannel();
            firstNumericGainOnSum = gain.getFirstNumericGainOnSum();
            secondNumericGainOnSum = gain.getSecondNumericGainOnSum();
        }
    }

    @Override
    public ITrigger getTrigger() {
        // The last trigger given, or the original's when no acquisition trigger partial settings
        // came.
        return trigger;
    }

    @Override
    public ICoder getCoder() {
        return coder;
    }

    @Override
    public ICoderSimu getCoderSimu() {
        // Read from the original settings, since no partial settings change the simulated coder.
        return settings.getCoderSimu();
    }

    @Override
    public ITransducerEmission getTransducerEmission() {
        return transducerEmission;
    }

    @Override
    public ITransducerReception getTransducerReception() {
        return transducerReception;
    }

    @Override
    public ITransducerCalibration getTransducerCalibration() {
        return settings.getTransducerCalibration();
    }

    @Override
    public double getPRF() {
        // The PRF of the last IPartialSettingsPRF given, else the original's.
        return prf;
    }

    @Override
    public double getSamplingDelay() {
        // The sampling delay and depth are always those of the original settings.
        return settings.getSamplingDelay();
    }

    @Override
    public double getSamplingDepth() {
        return settings.getSamplingDepth();
    }

    @Override
    public double getAnalogicGainOnElementaryChannel() {
        return analogicGainOnElementaryChannel;
    }

    @Override
    public double getFirstNumericGainOnSum() {
        return firstNumericGainOnSum;
    }

    @Override
    public double getSecondNumericGainOnSum() {
        return secondNumericGainOnSum;
    }

    /**
     * The profile gain, interpolation, transducer geometry, profiler parameters and both zones all
     * come straight from the original settings.
     */
    @Override
    public double getNumericGainOnSumOfProfil() {
        return settings.getNumericGainOnSumOfProfil();
    }

    @Override
    public double getSignalInterpolation() {
        return settings.getSignalInterpolation();
    }

    @Override
    public double getTransducerPitch() {
        return settings.getTransducerPitch();
    }

    @Override
    public double getTransducerTilt() {
        return settings.getTransducerTilt();
    }

    @Override
    public double getProfilerAmplitudeThreshold() {
        return settings.getProfilerAmplitudeThreshold();
    }

    @Override
    public double getProfilerBypassDepth() {
        return settings.getProfilerBypassDepth();
    }

    @Override
    public int getProfilerPolynomRange() {
        return settings.getProfilerPolynomRange();
    }

    @Override
    public int getProfilerPolynomeOrder() {
        return settings.getProfilerPolynomeOrder();
    }

    @Override
    public IATFMZone getWaterZone() {
        return settings.getWaterZone();
    }

    @Override
    public IATFMZone getMaterialZone() {
        return settings.getMaterialZone();
    }
}
