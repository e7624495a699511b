/*
 * Standard salvo that forwards every getter to the wrapped salvo on each call, so a subclass
 * overrides only the values it replaces; FullSettingsDataGenericAgregator overrides the PRF,
 * transducers and gains and leaves timeslots, sampling, filters, gates and the DAC curve to this
 * class.
 */
package fr.m2m.hal.settings.data.implementations.overwritter.base;

import fr.m2m.hal.settings.data.interfaces.base.IFIR;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;

import java.util.List;

/**
 * A salvo that gives the one it wraps, for subclasses to change some of it.
 */
public abstract class ASalvoOverwritter implements ISalvo {

    /**
     * Held for the wrapper's whole life and never replaced, so all forwarded values track this one
     * salvo.
     */
    private final ISalvo salvo;

    public ASalvoOverwritter(ISalvo salvo) {
        this.salvo = salvo;
    }

    @Override
    public int getTimeslotCount() {
        return salvo.getTimeslotCount();
    }

    @Override
    public ITimeslot getTimeslot(int index) {
        // The index goes through unchecked, so valid ranges and failures are those of the wrapped
        // salvo.
        return salvo.getTimeslot(index);
    }

    @Override
    public ITransducerEmission getTransducerEmission() {
        return salvo.getTransducerEmission();
    }

    @Override
    public ITransducerReception getTransducerReception() {
        return salvo.getTransducerReception();
    }

    @Override
    public double getPRF() {
        return salvo.getPRF();
    }

    @Override
    public double getSamplingDelay() {
        // Sampling values have no override in the aggregator, so they always come from the wrapped
        // salvo.
        return salvo.getSamplingDelay();
    }

    @Override
    public double getSamplingDelayOffset() {
        return salvo.getSamplingDelayOffset();
    }

    @Override
    public double getSamplingDepth() {
        return salvo.getSamplingDepth();
    }

    @Override
    public double getAnalogicGainOnElementaryChannel() {
        return salvo.getAnalogicGainOnElementaryChannel();
    }

    @Override
    public double getFirstNumericGainOnSum() {
        return salvo.getFirstNumericGainOnSum();
    }

    @Override
    public double getSecondNumericGainOnSum() {
        return salvo.getSecondNumericGainOnSum();
    }

    @Override
    public boolean isIirFilterEnabled() {
        return salvo.isIirFilterEnabled();
    }

    @Override
    public IFIR getFIR() {
        return salvo.getFIR();
    }

    @Override
    public List<IGate> getGates() {
        // Returns whatever list the wrapped salvo returns, with no gate values overridden.
        return salvo.getGates();
    }

    @Override
    public List<Integer> getGateIdUsedForCScan() {
        return salvo.getGateIdUsedForCScan();
    }

    @Override
    public ITCGCurve getDACCurve() {
        return salvo.getDACCurve();
    }
}
