/*
 * Holds one TFM salvo's settings in mutable public fields that a caller fills in after
 * construction, and exposes them through the ISalvoTFM getters. Only the timeslot array is fixed
 * by the constructor, and its length is the timeslot count. The getters for FIR, PRF, sampling,
 * time-of-flight grid, pixel grid, flags and transducers read the fields directly. The remaining
 * getters return a constant zero, false, OFF or empty value, whatever the fields hold.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.EFilterMode;
import fr.m2m.hal.settings.data.interfaces.base.ETfmEnvelopeMode;
import fr.m2m.hal.settings.data.interfaces.base.IFIR;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * A TFM salvo held in public fields. What it has no field for is off: no gain, no boost, no TCG, no envelope
 * or filter, and no data in the frame (neither image nor FMC).
 */
public class SalvoTFM implements ISalvoTFM {

    /**
     * Defaults to an FIROff instance, so getFIR returns non-null until a caller assigns null.
     */
    public IFIR fir = new FIROff();
    /** Pulse repetition frequency (MHz). */
    public double prf;
    /** us */
    public double samplingDelay;
    /** us */
    public double samplingDepth;
    /**
     * The tofXCount by tofYCount grid sizes are independent of the pixelXCount by pixelYCount
     * sizes, and nothing here checks them against the tof buffer's length.
     */
    public int tofXCount;
    public int tofYCount;
    public int pixelXCount;
    public int pixelYCount;
    /** Times of flight (doubles, us). */
    public ByteBuffer tof;
    /**
     * These two flags and the two transducers are read back unchanged by their getters, so they
     * default to false and null.
     */
    public boolean isPixelDataEnabled;
    public boolean isTOFERIdentical;
    public ITransducerEmission transducerEmission;
    public ITransducerReception transducerReception;
    public final ITimeslotTFM[] timeslots;

    /**
     * Every slot starts null and must be assigned through the public array before getTimeslot
     * returns anything useful; a negative count throws NegativeArraySizeException.
     */
    public SalvoTFM(int timeslotCount) {
        this.timeslots = new ITimeslotTFM[timeslotCount];
    }

    @Override
    public int getTimeslotCount() {
        return timeslots.length;
    }

    @Override
    public ITimeslotTFM getTimeslot(int index) {
        // An index outside 0 to timeslotCount minus 1 throws ArrayIndexOutOfBoundsException.
        return timeslots[index];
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
        return 0;
    }

    @Override
    public double getFirstNumericGainOnSum() {
        return 0;
    }

    @Override
    public double getSecondNumericGainOnSum() {
        return 0;
    }

    @Override
    public boolean isIirFilterEnabled() {
        return false;
    }

    @Override
    public IFIR getFIR() {
        return fir;
    }

    @Override
    public ByteBuffer getTof() {
        // Returns the stored buffer reference itself, so the caller and this object share its
        // position and limit.
        return tof;
    }

    @Override
    public int getTofXCount() {
        return tofXCount;
    }

    @Override
    public int getTofYCount() {
        return tofYCount;
    }

    @Override
    public int getPixelXCount() {
        return pixelXCount;
    }

    @Override
    public int getPixelYCount() {
        return pixelYCount;
    }

    @Override
    public boolean isBoostEnabled() {
        return false;
    }

    @Override
    public boolean isEchoDynXEnabled() {
        return false;
    }

    @Override
    public boolean isEchoDynZEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        // Stays false even when timeslots, transducers or pixel data are set.
        return false;
    }

    @Override
    public boolean isFMCEnabled() {
        return false;
    }

    @Override
    public boolean isPCIEnabled() {
        return false;
    }

    @Override
    public boolean isPixelDataEnabled() {
        return isPixelDataEnabled;
    }

    @Override
    public boolean isTofERIdentical() {
        return isTOFERIdentical;
    }

    @Override
    public ETfmEnvelopeMode getEnvelopeMode() {
        return ETfmEnvelopeMode.OFF;
    }

    @Override
    public float[] getEnvelopeFilterCoef() {
        // Each call allocates a new zero-length array, so callers can never share or modify
        // coefficients through it.
        return new float[0];
    }

    @Override
    public float[] getColummHighPassFilterCoeff() {
        return new float[0];
    }

    @Override
    public EFilterMode getFilterMode() {
        return EFilterMode.OFF;
    }

    @Override
    public int getTCGFirstColumn() {
        return 0;
    }

    @Override
    public List<ITCGCurve> getTCGCurves() {
        // Collections.emptyList is immutable, so adding a curve to the returned list throws
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public double getDt() {
        return 0;
    }
}
