/*
 * Wraps one salvo's TFM processing in native HPDP contexts. The constructor reads the salvo's
 * envelope, filter, TCG, gain and echo-dynamic settings, builds a TCG context when curves exist,
 * then builds a working TFM context that refers to it, and keeps both handles. processTFM passes
 * frames to the working context by handle, exportContext writes that context to a log file, and
 * dispose frees both handles. A handle of 0 means no context, so after dispose, exportContext and
 * a second dispose do no native work.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.lowlevel.NativeMethods;
import fr.m2m.hal.settings.data.interfaces.base.EFilterMode;
import fr.m2m.hal.settings.data.interfaces.base.ETfmEnvelopeAlgo;
import fr.m2m.hal.settings.data.interfaces.base.ETfmEnvelopeMode;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.base.ITCGPoint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import static fr.m2m.tools.HighPerformanceDataProcessing.*;

public class SalvoTFMContext
{
    // Parameters used for TFM operations
    private long workingTFMContextId;
    /**
     * Native handle of the TCG context. It stays 0 when the salvo has no TCG curves, and that 0 is
     * the value the working context receives. dispose resets both handles to 0.
     */
    private long tcgContextId;
    private int salvoId;

    private final ETfmEnvelopeMode envelopeMode;
    /**
     * Always FIR here, whatever the salvo settings hold.
     */
    private final ETfmEnvelopeAlgo envelopeAlgo;
    private final float[] envelopeFilterCoef;
    private final float[] filterCoef;

    private final int pixelXCount;
    private final int pixelYCount;
    private final int tcgFirstColumn;
    private final List<ITCGCurve> tcgCurves;

    /**
     * Post-processing gain that the firmware TFM tools compute from the two numeric sum gains and
     * the boost and PCI flags.
     */
    private final double gainNum;

    /**
     * Bit mask built in the constructor: bit 0 for echo-dynamic X and bit 1 for echo-dynamic Z, so
     * enabling both gives 3.
     */
    private int echoDynMode = 0;

    private EFilterMode filterMode = EFilterMode.OFF;

    private boolean echoDynXEnabled = false;
    private boolean echoDynZEnabled = false;
    private boolean pixelDataEnabled = false;

    public SalvoTFMContext(final int salvoId,
                           final ISalvoTFM tfm,
                           final IFirmwareGenericSupport support)
    {
        this.salvoId = salvoId;
        this.envelopeAlgo = ETfmEnvelopeAlgo.FIR;

        this.envelopeMode = tfm.getEnvelopeMode();
        this.envelopeFilterCoef = tfm.getEnvelopeFilterCoef();

        this.pixelXCount = tfm.getPixelXCount();
        this.pixelYCount = tfm.getPixelYCount();
        this.tcgFirstColumn = tfm.getTCGFirstColumn();
        this.tcgCurves = tfm.getTCGCurves();
        this.filterMode = tfm.getFilterMode();
        this.filterCoef = tfm.getColummHighPassFilterCoeff();

        // Update salvo Gain
        this.gainNum = support.getFwTools()
                .asFwTFMTools()
                .computeTFMDigitalGains(tfm.getFirstNumericGainOnSum(),
                        tfm.getSecondNumericGainOnSum(),
                        tfm.isBoostEnabled(),
                        tfm.isPCIEnabled())
                .getPostProcessingGain();

        this.echoDynXEnabled = tfm.isEchoDynXEnabled();
        if (echoDynXEnabled)
            echoDynMode |= 1; // flag0

        this.echoDynZEnabled = tfm.isEchoDynZEnabled();
        if (echoDynZEnabled)
            echoDynMode |= 2; // flag1

        this.pixelDataEnabled = tfm.isPixelDataEnabled();

        // Add TCGs to processing engine
        if (tcgCurves.size() > 0)
        {
            // Created only when at least one curve exists; the loop below fills its curve slots
            // one index at a time.
            this.tcgContextId = HPDP_CreateTCGContext(tcgFirstColumn,
                    tcgCurves.size(),
                    tfm.getDt());

            for (int tcgIdx = 0; tcgIdx < tcgCurves.size(); tcgIdx++)
            {
                final ITCGCurve tcgCurve = tcgCurves.get(tcgIdx);
                // two doubles (gain, relative time) per point
                final ByteBuffer curveBuffer = NativeMethods.BufferAllocate(tcgCurve.getPoints().size() * 2 * 8, false);
                // The doubles are written in the platform's byte order, and the buffer holds
                // points × 2 × 8 bytes, so 3 points take 48 bytes.
                curveBuffer.order(ByteOrder.nativeOrder());

                for (int pointId = 0; pointId < tcgCurve.getPoints().size(); pointId++)
                {
                    final ITCGPoint point = tcgCurve.getPoints().get(pointId);
                    curveBuffer.putDouble(point.getGain());
                    // Times are stored relative to the curve's first point, so points at 10, 15
                    // and 30 become 0, 5 and 20.
                    final double time = point.getTime() - tcgCurve.getPoints().get(0).getTime();
                    curveBuffer.putDouble(time);
                }
                HPDP_SetTCGContextCurve(this.tcgContextId, tcgIdx, tcgCurve.getGainOffset(), tcgCurve.getPoints().size(), curveBuffer);
                // Each curve's buffer is released once that curve has been passed to the TCG
                // context.
                NativeMethods.BufferRelease(curveBuffer);
            }
        }

        // Enum settings reach native code as ordinals, so reordering the constants of
        // ETfmEnvelopeMode, ETfmEnvelopeAlgo or EFilterMode changes what the native side receives.
        this.workingTFMContextId = HPDP_CreateWorkingTFMContext(pixelXCount,
                pixelYCount,
                envelopeMode.ordinal(),
                envelopeAlgo.ordinal(),
                envelopeFilterCoef,
                filterMode.ordinal(),
                filterCoef,
                echoDynMode,
                gainNum,
                tcgContextId);
    }

    public void processTFM(final ByteBuffer inputFramePixels, final int inputframePixelOffset, final ByteBuffer outputFramePixels, int outputFramePixelOffset)
    {
        HPDP_ProcessTFM(workingTFMContextId, inputFramePixels, inputframePixelOffset, outputFramePixels, outputFramePixelOffset);
    }

    public void dispose()
    {
        // The TCG context is deleted before the working context, and zeroing each handle makes a
        // repeated dispose do nothing.
        if (tcgContextId != 0)
        {
            HPDP_DeleteTCGContext(tcgContextId);
            tcgContextId = 0;
        }

        if (workingTFMContextId != 0)
        {
            HPDP_DeleteWorkingContext(workingTFMContextId);
            workingTFMContextId = 0;
        }
    }

    public boolean exportContext(final String exportPath, final String suffixName)
    {
        if (this.workingTFMContextId != 0)
        {
            // exportPath is concatenated as given, so it needs its own trailing separator: path
            // out/, suffix pre, handle 42 and salvo 3 give out/HPDP_pre_42_salvoId_3.log.
            final String contextFile = exportPath + "HPDP_" + suffixName + "_" + workingTFMContextId + "_salvoId_" + this.salvoId + ".log";
            LogSettings.printLn(contextFile);
            final boolean bSuccess = HPDP_ExportWorkingTFMContext(this.workingTFMContextId, contextFile);
            LogSettings.printLn(contextFile + " [" + (bSuccess ? "SUCCESS" : "FAILED") + "]");
            return bSuccess;
        } else
        {
            // With no working context, for example after dispose, nothing is written and the call
            // still reports success.
            return true;
        }
    }

    public int getSalvoId()
    {
        return salvoId;
    }

    public int getPixelXCount()
    {
        return pixelXCount;
    }

    public int getPixelZCount()
    {
        // Returns the Y pixel count read from the salvo settings.
        return pixelYCount;
    }

    /**
     * Tells salvo wants ECD on first level
     */
    public boolean isEchoDynXEnabled()
    {
        return echoDynXEnabled;
    }

    /**
     * Tells salvo wants ECD on last level
     */
    public boolean isEchoDynZEnabled()
    {
        return echoDynZEnabled;
    }

    /**
     * Tells if this salvo wants all pixels.
     * If false it means salvo wants first level pixels only
     */
    public boolean isPixelDataEnabled()
    {
        return pixelDataEnabled;
    }
}
