package fr.m2m.hal;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.settings.data.interfaces.base.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;

/**
 * The Class AcquisitionInformation.
 */
public class AcquisitionInformation implements IAcquisitionInformationEx {

    /** Frame firmware (FW) buffer size in bytes. */
    private final int frameFwSize;

    /** Frame software (SW) buffer size in bytes. */
    private final int frameSwSize;

    /** The salvo acquisition information. */
    private final SalvoAcquisitionInformation[] salvoAcquisitionInformation;

    /** The shot count. */
    private final int shotCount;

    /** The prf shot ut max. */
    private final double prfShotUTMax;

    /** The process trigger duration. */
    private final double processTriggerDuration;

    /** The process trigger freq max. */
    private final double processTriggerFreqMax;

    /** The process trigger duration from prf. */
    private final double processTriggerDurationFromPRF;

    /** The storage speed max. */
    private final double storageSpeedMax;

    /** The storage frame trigger freq max. */
    private final double storageFrameTriggerFreqMax;

    /** The frame trigger freq optimun. */
    private final double frameTriggerFreqOptimun;

    /** The prf optimum. */
    private final double prfOptimum;

    /** The prf min. */
    private final double prfMin;

    /** The trigger. */
    private final ITrigger trigger;

    /** The mecanichal speed max. */
    private double mecanichalSpeedMax;

    /**
     * Instantiates a new acquisition information.
     *
     * @param frameFwSize the frame FW size in bytes
     * @param frameSwSize the frame SW size in bytes
     * @param salvoCount the salvo count
     * @param shotCount the shot count
     * @param prfShotUTMax the prf shot ut max
     * @param processTriggerDuration the process trigger duration
     * @param processTriggerDurationFromPRF the process trigger duration from prf
     * @param prfMin the prf min
     * @param digitFrequencies the digit frequencies
     * @param gates the gates
     * @param storageSpeedMax the storage speed Max
     * @param trigger the trigger
     */
    public AcquisitionInformation(int frameFwSize, int frameSwSize, int salvoCount, int[] shotCount, double[] prfShotUTMax, double[] processTriggerDuration, double[] processTriggerDurationFromPRF, double[] digitFrequencies, IGate[][] gates, double storageSpeedMax, ITrigger trigger, double prfMin) {
        super();
        this.frameFwSize = frameFwSize;
        this.frameSwSize = frameSwSize;
        this.trigger = trigger;
        // Every per-salvo array must hold at least salvoCount entries, indexed by salvo. The
        // trigger must not be null, since its type is read below.
        this.salvoAcquisitionInformation = new SalvoAcquisitionInformation[salvoCount];
        int shotCountAux = 0;
        // This starts at Double.MAX_VALUE so the loop keeps the smallest per-salvo max PRF, which
        // means the slowest salvo bounds the whole acquisition. With zero salvoes it stays at
        // MAX_VALUE and every total below stays zero.
        double prfShotUTMaxAux = Double.MAX_VALUE;
        double processTriggerDurationAux = 0.0;
        double processTriggerDurationFromPRFAux = 0.0;
        for (int i = 0 ; i < salvoCount ; i++) {
            this.salvoAcquisitionInformation[i] = new SalvoAcquisitionInformation(shotCount[i], prfShotUTMax[i], processTriggerDuration[i], processTriggerDurationFromPRF[i], digitFrequencies[i], gates[i]);
            if (prfShotUTMaxAux > prfShotUTMax[i]) {
                prfShotUTMaxAux = prfShotUTMax[i];
            }
            // Shot count and both durations are totals over all salvoes, unlike the PRF, which is
            // a minimum.
            shotCountAux += shotCount[i];
            processTriggerDurationAux += processTriggerDuration[i];
            processTriggerDurationFromPRFAux += processTriggerDurationFromPRF[i];
        }
        this.shotCount = shotCountAux;
        this.prfShotUTMax = prfShotUTMaxAux;
        this.processTriggerDuration = processTriggerDurationAux;
        this.processTriggerDurationFromPRF = processTriggerDurationFromPRFAux;
        // Durations are in µs, so 1E6 over the total gives frames per second: a 250 µs total gives
        // 4000 Hz. A zero total yields Infinity rather than an exception, because this is double
        // division.
        this.processTriggerFreqMax = 1E6 / this.processTriggerDuration;
        this.storageSpeedMax = storageSpeedMax;
        // Storage speed is in Mo/s. Multiplied by 1E6 it is bytes per second, and divided by the
        // SW frame size in bytes it gives frames per second: 100 Mo/s with 50000-byte frames gives
        // 2000 Hz.
        this.storageFrameTriggerFreqMax = (this.storageSpeedMax * 1000 * 1000) / this.getFrameSize();
        // When processing already holds the frame rate below 80% of what storage allows, storage
        // is not the limit and only the PRF bound applies. Otherwise the storage frame rate also
        // caps it. For example, a 20000 Hz max PRF over 10 shots gives 2000 Hz, then lowered to
        // the storage rate if that is smaller.
        if (this.processTriggerFreqMax < this.storageFrameTriggerFreqMax * 0.80) {
            this.frameTriggerFreqOptimun = prfShotUTMaxAux / shotCountAux;
        } else {
            this.frameTriggerFreqOptimun = Math.min(prfShotUTMaxAux / shotCountAux, storageFrameTriggerFreqMax);
        }
        // The PRF is the frame rate times the shots per frame: 2000 Hz with 10 shots gives 20000
        // Hz.
        this.prfOptimum = this.frameTriggerFreqOptimun * shotCountAux;
        // Only CONTINUE and TIMER are tested by name; every other trigger type takes the
        // coder-step branch.
        if (trigger.getType() == ETriggerType.CONTINUE) {
            this.prfMin = prfMin;
            this.mecanichalSpeedMax = 0.0;
        } else {
            if (trigger.getType() == ETriggerType.TIMER) {
                // The time left per shot is the timer period minus the processing time not covered
                // by firing all shots at max PRF, split over the shots. Its inverse is a PRF, kept
                // no lower than the given minimum. Example: a 1000 Hz timer (1000 µs), 600 µs of
                // processing, and 10 shots at 20000 Hz (500 µs) give (1000 - 100) / 10 = 90 µs,
                // about 11111 Hz.
                this.prfMin = Math.max(1.0 / (((1.0 / trigger.getTimerFrequency()) - ((this.processTriggerDuration / 1.0E6) - (1.0 / prfShotUTMaxAux * shotCountAux))) / shotCountAux), prfMin);
                this.mecanichalSpeedMax = 0.0;
            } else {
                this.prfMin = prfMin;
                // This is the coder step per processing duration, scaled from µs to seconds: a
                // step of 1 with 500 µs gives 2000 steps/s.
                this.mecanichalSpeedMax = (trigger.getCoderStep() / this.processTriggerDurationFromPRF) * 1E6;
            }
        }
    }

    /**
     * Gets the frame size in bytes (SW buffer size).
     */
    public int getFrameSize() {
        // Rates and the log use the SW buffer size, not the FW one.
        return this.getFrameSwSize();
    }

    /*
     * (non-Javadoc)
     * @see fr.m2m.hal.IAcquisitionInformationEx#getFrameFwSize()
     */
    @Override
    public int getFrameFwSize() {
        return this.frameFwSize;
    }

    /*
     * (non-Javadoc)
     * @see fr.m2m.hal.IAcquisitionInformationEx#getFrameSwSize()
     */
    @Override
    public int getFrameSwSize() {
        return this.frameSwSize;
    }

    /**
     * Gets the salvo count.
     *
     * @return the salvo count
     */
    public int getSalvoCount() {
        return this.salvoAcquisitionInformation.length;
    }

    /* (non-Javadoc)
     * @see fr.m2m.hal.IAcquisitionInformation#getSalvoAcquisitonInformation(int)
     */
    @Override
    public ISalvoAcquisitionInformation getSalvoAcquisitonInformation(int salvoId) {
        // The index is zero-based; an index outside 0 to getSalvoCount() - 1 throws
        // ArrayIndexOutOfBoundsException.
        return this.salvoAcquisitionInformation[salvoId];
    }

    /**
     * Gets the shot count.
     *
     * @return the shot count
     */
    public int getShotCount() {
        return this.shotCount;
    }

    /**
     * Gets the prf shot ut max.
     *
     * @return the prf shot ut max
     */
    public double getPRFShotUTMax() {
        return this.prfShotUTMax;
    }

    /**
     * Gets the process trigger duration.
     *
     * @return the process trigger duration
     */
    public double getProcessTriggerDuration() {
        return this.processTriggerDuration;
    }

    /**
     * Gets the process trigger duration from prf.
     *
     * @return the process trigger duration from prf
     */
    public double getProcessTriggerDurationFromPRF() {
        return this.processTriggerDurationFromPRF;
    }

    /**
     * Gets the process trigger freq max.
     *
     * @return the process trigger freq max
     */
    private double getProcessTriggerFreqMax() {
        return this.processTriggerFreqMax;
    }

    /**
     * Gets the storage speed max.
     *
     * @return the storage speed max
     */
    private double getStorageSpeedMax() {
        return this.storageSpeedMax;
    }

    /**
     * Gets the storage frame trigger max.
     *
     * @return the storage frame trigger max
     */
    private double getStorageFrameTriggerFreqMax() {
        return this.storageFrameTriggerFreqMax;
    }

    /**
     * Gets the frame trigger freq optimun.
     *
     * @return the frame trigger freq optimun
     */
    private double getFrameTriggerFreqOptimun() {
        return this.frameTriggerFreqOptimun;
    }

    /**
     * Gets the prf optimum.
     *
     * @return the prf optimum
     */
    public double getPRFOptimum() {
        return this.prfOptimum;
    }

    /**
     * Gets the Frame Trigger min prf.
     *
     * @return the prf min
     */
    public double getPRFMin() {
        return this.prfMin;
    }

    /**
     * Gets the mechanical speed max (Step/s).
     *
     * @return the mecanichal speed max
     */
    public double getMechanicalSpeedMax() {
        return this.mecanichalSpeedMax;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder strBuf = new StringBuilder();
        strBuf.append(System.lineSeparator());
        strBuf.append("----------------------------------------------------------------------------------------------");
        strBuf.append(System.lineSeparator());
        strBuf.append("Acquisition information:");
        strBuf.append(System.lineSeparator());
        // The 37-wide label plus the three-space indent lines salvo rows up with the 40-wide
        // top-level rows.
        final String STR_FORMAT40 = "%-40s = ";
        final String STR_FORMAT37 = "%-37s = ";
        strBuf.append(String.format(STR_FORMAT40, "Frame size"));
        strBuf.append(LogSettings.convertByteSizeToString(this.getFrameSize()));
        strBuf.append("B");
        strBuf.append(System.lineSeparator());

        strBuf.append(String.format(STR_FORMAT40, "Frame FW size"));
        strBuf.append(LogSettings.convertByteSizeToString(this.getFrameFwSize()));
        strBuf.append("B");
        strBuf.append(System.lineSeparator());

        strBuf.append(String.format(STR_FORMAT40, "Frame SW size"));
        strBuf.append(LogSettings.convertByteSizeToString(this.getFrameSwSize()));
        strBuf.append("B");
        strBuf.append(System.lineSeparator());

        strBuf.append(System.lineSeparator());
        strBuf.append(String.format(STR_FORMAT40, "Shot count"));
        strBuf.append(this.getShotCount());
        strBuf.append(System.lineSeparator());
        strBuf.append(String.format(STR_FORMAT40, "PRF Shot UT max"));
        strBuf.append(this.getPRFShotUTMax());
        strBuf.append(" Hz");
        strBuf.append(System.lineSeparator());

        strBuf.append(System.lineSeparator());
        strBuf.append(String.format(STR_FORMAT40, "Process trigger duration"));
        strBuf.append(this.getProcessTriggerDuration());
        strBuf.append(" µs");
        strBuf.append(System.lineSeparator());
        strBuf.append(String.format(STR_FORMAT40, "Process trigger duration (from PRF)"));
        strBuf.append(this.getProcessTriggerDurationFromPRF());
        strBuf.append(" µs");
        strBuf.append(System.lineSeparator());
        strBuf.append(String.format(STR_FORMAT40, "Process trigger freq max"));
        strBuf.append(this.getProcessTriggerFreqMax());
        strBuf.append(" Hz");
        strBuf.append(System.lineSeparator());

        strBuf.append(System.lineSeparator());
        strBuf.append(String.format(STR_FORMAT40, "Storage Speed Max"));
        strBuf.append(this.getStorageSpeedMax());
        strBuf.append(" Mo/s");
        strBuf.append(System.lineSeparator());
        strBuf.append(String.format(STR_FORMAT40, "Storage frame trigger max"));
        strBuf.append(this.getStorageFrameTriggerFreqMax());
        strBuf.append(" Hz");
        strBuf.append(System.lineSeparator());

        strBuf.append(System.lineSeparator());
        strBuf.append(String.format(STR_FORMAT40, "Frame trigger freq optimum"));
        strBuf.append(this.getFrameTriggerFreqOptimun());
        strBuf.append(" Hz");
        strBuf.append(System.lineSeparator());

        strBuf.append(System.lineSeparator());
        strBuf.append(String.format(STR_FORMAT40, "PRF Optimum"));
        strBuf.append(this.getPRFOptimum());
        strBuf.append(" Hz");
        strBuf.append(System.lineSeparator());

        strBuf.append(System.lineSeparator());
        strBuf.append(String.format(STR_FORMAT40, "Current frame trigger freq"));
        // This is printed for every trigger type, though only the TIMER branch of the constructor
        // uses it.
        strBuf.append(this.trigger.getTimerFrequency());
        strBuf.append(" Hz");
        strBuf.append(System.lineSeparator());
        strBuf.append(String.format(STR_FORMAT40, "PRF Min"));
        strBuf.append(this.getPRFMin());
        strBuf.append(" Hz");
        strBuf.append(System.lineSeparator());

        strBuf.append(String.format(STR_FORMAT40, "Mechanical speed max"));
        strBuf.append(this.getMechanicalSpeedMax());
        strBuf.append(" step/s");
        strBuf.append(System.lineSeparator());

        // With a single salvo the totals already equal that salvo's values, so details are listed
        // only for two or more.
        if (this.getSalvoCount() > 1) {
            strBuf.append(System.lineSeparator());
            strBuf.append("Salvoes details:");
            strBuf.append(System.lineSeparator());
            for (int salvoId = 0 ; salvoId < this.getSalvoCount() ; salvoId++) {
                ISalvoAcquisitionInformation salvoAcqInfo = this.getSalvoAcquisitonInformation(salvoId);
                strBuf.append("   ");
                strBuf.append(String.format(STR_FORMAT37, "Salvo id"));
                // Salvo ids are shown one-based, while getSalvoAcquisitonInformation takes the
                // zero-based index.
                strBuf.append(salvoId + 1);
                strBuf.append(System.lineSeparator());
                strBuf.append("   ");
                strBuf.append(String.format(STR_FORMAT37, "Shot count"));
                strBuf.append(salvoAcqInfo.getShotCount());
                strBuf.append(System.lineSeparator());
                strBuf.append("   ");
                strBuf.append(String.format(STR_FORMAT37, "PRF Shot UT max"));
                strBuf.append(salvoAcqInfo.getPRFShotUTMax());
                strBuf.append(" Hz");
                strBuf.append(System.lineSeparator());
                strBuf.append("   ");
                strBuf.append(String.format(STR_FORMAT37, "Process trigger duration"));
                strBuf.append(salvoAcqInfo.getProcessTriggerDuration());
                strBuf.append(" µs");
                strBuf.append(System.lineSeparator());
                strBuf.append(System.lineSeparator());
            }
        }

        strBuf.append("----------------------------------------------------------------------------------------------");
        strBuf.append(System.lineSeparator());
        return strBuf.toString();
    }
}
