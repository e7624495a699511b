/*
 * TFM salvo that forwards every getter to the wrapped salvo on each call, so a subclass overrides
 * only what it replaces. FullSettingsDataGenericAgregator overrides PRF, transducers, gains and
 * the FMC flag; times of flight, image size, envelope and column filters, TCG curves and enable
 * flags stay with the wrapped salvo. Returned buffers and arrays are whatever the wrapped salvo
 * gives.
 */
package fr.m2m.hal.settings.data.implementations.overwritter.base;

import fr.m2m.hal.settings.data.interfaces.base.EFilterMode;
import fr.m2m.hal.settings.data.interfaces.base.ETfmEnvelopeMode;
import fr.m2m.hal.settings.data.interfaces.base.IFIR;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * A TFM salvo that gives the one it wraps, for subclasses to change some of it.
 */
public abstract class ASalvoTFMOverwritter implements ISalvoTFM {

    /**
     * Typed as ISalvoTFM so getTimeslot can return ITimeslotTFM without a cast.
     */
    private final ISalvoTFM salvo;

    public ASalvoTFMOverwritter(ISalvoTFM salvo) {
        this.salvo = salvo;
    }

    @Override
    public int getTimeslotCount() {
        return salvo.getTimeslotCount();
    }

    @Override
    public ITimeslotTFM getTimeslot(int index) {
        // The index goes through unchecked, so range rules are those of the wrapped salvo.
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
    public ByteBuffer getTof() {
        // Returned as given by the wrapped salvo; if it hands out one shared buffer, reads that
        // move its position affect later callers. Each grid holds tofXCount * tofYCount doubles,
        // e.g. 10 by 20 gives 200 doubles, 1600 bytes per grid.
        return salvo.getTof();
    }

    @Override
    public int getTofXCount() {
        // With getTofYCount this sets the size of one times-of-flight grid in getTof.
        return salvo.getTofXCount();
    }

    @Override
    public int getTofYCount() {
        return salvo.getTofYCount();
    }

    @Override
    public int getPixelXCount() {
        // Pixel counts come from the wrapped salvo unchanged, so partial settings cannot resize
        // the image.
        return salvo.getPixelXCount();
    }

    @Override
    public int getPixelYCount() {
        return salvo.getPixelYCount();
    }

    @Override
    public boolean isBoostEnabled() {
        return salvo.isBoostEnabled();
    }

    @Override
    public boolean isEchoDynXEnabled() {
        return salvo.isEchoDynXEnabled();
    }

    @Override
    public boolean isEchoDynZEnabled() {
        return salvo.isEchoDynZEnabled();
    }

    @Override
    public boolean isEnabled() {
        return salvo.isEnabled();
    }

    @Override
    public boolean isFMCEnabled() {
        // Overridden by the aggregator's TFM wrapper, where data-stream-enabled partial settings
        // change it.
        return salvo.isFMCEnabled();
    }

    @Override
    public boolean isPCIEnabled() {
        return salvo.isPCIEnabled();
    }

    @Override
    public boolean isPixelDataEnabled() {
        return salvo.isPixelDataEnabled();
    }

    @Override
    public boolean isTofERIdentical() {
        return salvo.isTofERIdentical();
    }

    @Override
    public ETfmEnvelopeMode getEnvelopeMode() {
        return salvo.getEnvelopeMode();
    }

    @Override
    public float[] getEnvelopeFilterCoef() {
        // The array reference is passed through, so edits by a caller reach the wrapped salvo's
        // array if it returns its own.
        return salvo.getEnvelopeFilterCoef();
    }

    @Override
    public float[] getColummHighPassFilterCoeff() {
        return salvo.getColummHighPassFilterCoeff();
    }

    @Override
    public EFilterMode getFilterMode() {
        return salvo.getFilterMode();
    }

    @Override
    public int getTCGFirstColumn() {
        return salvo.getTCGFirstColumn();
    }

    @Override
    public List<ITCGCurve> getTCGCurves() {
        // The list passes through as given, with its time step from getDt (us).
        return salvo.getTCGCurves();
    }

    @Override
    public double getDt() {
        return salvo.getDt();
    }
}
