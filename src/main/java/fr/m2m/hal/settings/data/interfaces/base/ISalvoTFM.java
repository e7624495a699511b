package fr.m2m.hal.settings.data.interfaces.base;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * A salvo of the TFM firmware: full matrix capture and total focusing image.
 */
public interface ISalvoTFM extends ISalvoBase {

    @Override
    ITimeslotTFM getTimeslot(int index);

    /**
     * @return the times of flight (doubles, us) of each grid, tofXCount * tofYCount per grid.
     */
    ByteBuffer getTof();

    int getTofXCount();

    int getTofYCount();

    int getPixelXCount();

    int getPixelYCount();

    /**
     * @return true when the emission fires 4 elements at once (12 dB boost).
     */
    boolean isBoostEnabled();

    boolean isEchoDynXEnabled();

    boolean isEchoDynZEnabled();

    boolean isEnabled();

    boolean isFMCEnabled();

    /**
     * @return true when the image uses several speeds of sound.
     */
    boolean isPCIEnabled();

    boolean isPixelDataEnabled();

    /**
     * @return true when emission and reception use the same times of flight.
     */
    boolean isTofERIdentical();

    ETfmEnvelopeMode getEnvelopeMode();

    float[] getEnvelopeFilterCoef();

    float[] getColummHighPassFilterCoeff();

    EFilterMode getFilterMode();

    int getTCGFirstColumn();

    List<ITCGCurve> getTCGCurves();

    /**
     * @return the time step (us) of the TCG curves.
     */
    double getDt();
}
