/*
 * Computes quantized FIR filter coefficients: a sinc low-pass and a band-pass built as the
 * difference of two sinc responses. Each is normalized, scaled so its largest magnitude is 127,
 * and returned with an integer multiplier derived from that scale. The public band-pass entry
 * points fix the tap count at 64; one derives the band edges from a central frequency, the other
 * takes them directly. A fixed 64-entry table and a moving-average envelope table are also
 * provided.
 */
package fr.m2m.tools;

public class FiltreFIRUtil {
    private static final int NB_COEFF_FIR = 64;

    /**
     * Holds a coefficient table and its multiplier; the constructor stores the array reference
     * without copying it.
     */
    static public class FIRCoeff {
        public double[] coeff;
        public int firMultCoeff;

        public FIRCoeff(double[] _coeff, int _firMultCoeff) {
            this.coeff = _coeff;
            this.firMultCoeff = _firMultCoeff;
        }
    }
    
    
    /**
     * Returns a fixed 64-entry table with multiplier 130; nothing is computed.
     */
    public static FIRCoeff computeCoeffsFir_Mono100Mhz() {
    	return new FIRCoeff(new double[] { 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 
    			0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 
    			0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, -5.000000, -2.000000, 60.000000, 127.000000, 
    			77.000000, -4.000000, -12.000000, 1.000000, 1.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 
    			0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 0.000000, 
    			0.000000, 0.000000, 0.000000, 0.000000, 0.000000}, 130);
    }
    
    /**
     * Band edges come from computeDefaultFIRFreqMinMax, so _reduceMinMaxBand only changes the
     * lower edge.
     */
    public static FIRCoeff computeCoeffsFir(double _centralFrequencyMHz, double _frequencyMHz, boolean _isPhaseInvert,
            double _calibValA, double _calibValB, double _calibValC, double _calibValD, double _calibValE,
            boolean _reduceMinMaxBand) {
        return computeCoeffs_FIR_bande(_centralFrequencyMHz, _frequencyMHz, NB_COEFF_FIR, _isPhaseInvert, _calibValA,
                _calibValB, _calibValC, _calibValD, _calibValE, _reduceMinMaxBand);
    }

    public static FIRCoeff computeCoeffsFir(double _firstFrequencyMHz, double _secondFrequencyMHz, double _frequencyMHz,
            boolean _isPhaseInvert, double _calibValA, double _calibValB, double _calibValC, double _calibValD,
            double _calibValE) {
        return computeCoeffs_FIR_bande(_firstFrequencyMHz, _secondFrequencyMHz, _frequencyMHz, NB_COEFF_FIR, _isPhaseInvert,
                _calibValA, _calibValB, _calibValC, _calibValD, _calibValE);
    }

    /**
     * Builds a low-pass sinc filter with taps sin(cutoff·j)/j, the centre tap taking the limit
     * value cutoff. For 64 taps mid is 32, so j runs from -32 to 31. Dividing by the absolute sum
     * gives unit gain at zero frequency before scaling to ±127.
     */
    private static FIRCoeff computeCoeffs_FIR_bas(double _frequencey, double _frequencyMHz, int _nbCoeff) {
        int i;
        int j;
        int mid = _nbCoeff / 2;
        double cutoff = 2.0 * Math.PI * _frequencey / _frequencyMHz;
        double[] table = new double[_nbCoeff];
        double sum = 0;
        double scale;
        double max = 0;

        // calcul des coeffs
        for (i = 0, j = -mid; i < _nbCoeff; i++, j++) {
            if (i != mid) {
                table[i] = Math.sin(cutoff * j) / j;
            } else {
                table[i] = cutoff;
            }
            sum += table[i];
        }

        sum = Math.abs(sum);

        // normalisation des coeffs et aplanissement
        i = table.length;
        while (--i >= 0) {
            table[i] /= sum;
            max = Math.max(max, Math.abs(table[i]));
        }

        // mise à l'échelle des coeffs sur [-127, 127]
        scale = 127.0 / max;
        for (i = 0; i < _nbCoeff; ++i)
            table[i] *= scale;

        // The multiplier is 32767/scale minus one, truncated: a largest normalized tap of 0.25
        // gives scale 508 and (int)(64.5 - 1) = 63.
        return new FIRCoeff(table, (int) ((32767.0 / scale) - 1));
    }

    /**
     * The lower edge is the central frequency divided by 2, or by 5 when reducing the band; the
     * upper edge is always twice the central frequency. For 5 MHz this gives [2.5, 10] or [1, 10].
     */
    public static double[] computeDefaultFIRFreqMinMax(double _centralFrequencyMHz, boolean _reduceMinMaxBand) {
        double a = _reduceMinMaxBand ? 5 : 2;
        double[] aRetour = { _centralFrequencyMHz / a, _centralFrequencyMHz * 2 };
        return aRetour;
    }

    private static FIRCoeff computeCoeffs_FIR_bande(double _centralFrequencyMHz, double _frequencyMHz, int _nbCoeff,
            boolean _isPhaseInvert, double _calibValA, double _calibValB, double _calibValC, double _calibValD,
            double _calibValE, boolean _reduceMinMaxBand) {
        double[] aFreqs = computeDefaultFIRFreqMinMax(_centralFrequencyMHz, _reduceMinMaxBand);
        return computeCoeffs_FIR_bande(aFreqs[0], aFreqs[1], _frequencyMHz, _nbCoeff, _isPhaseInvert, _calibValA,
                _calibValB, _calibValC, _calibValD, _calibValE);
    }

    /**
     * Taps are (sin(wh·j) - sin(wl·j))/j, with wh - wl at the centre. Here wl and wh are the band
     * edges as radians per sample at sampling rate _frequencyMHz. The loop also sums each tap's
     * phasor at the band centre (fh+fl)/2, so the response there can be normalized to magnitude 1.
     */
    private static FIRCoeff computeCoeffs_FIR_bande(double _frequencyMinMHz, double _frequencyMaxMHz,
            double _frequencyMHz, int _nbCoeff, boolean _isPhaseInvert, double _calibValA, double _calibValB,
            double _calibValC, double _calibValD, double _calibValE) {
        int i, j;
        int mid = _nbCoeff / 2;

        double[] table = new double[_nbCoeff];
        double fl = _frequencyMinMHz * 1e6;
        double fh = _frequencyMaxMHz * 1e6;
        double fc = _frequencyMHz * 1e6;
        double wl = 2.0 * Math.PI * fl / fc;
        double wh = 2.0 * Math.PI * fh / fc;
        double frDp = 0;
        double fiDp = 0;
        double scale;
        double tmp;
        double max = 0;

        // calcul des coeffs
        for (j = -mid, i = 0; i < _nbCoeff; i++, j++) {
            if (i != mid) {
                tmp = (Math.sin(wh * j) - Math.sin(wl * j)) / j;
            } else {
                tmp = wh - wl;
            }

            table[i] = tmp;

            // réponse au centre de la bande
            tmp = -Math.PI * i * (fh + fl) / fc;
            frDp += table[i] * Math.cos(tmp);
            fiDp += table[i] * Math.sin(tmp);
        }

        // calcul de l'amplitude normalisée
        double dpfinal = Math.sqrt(frDp * frDp + fiDp * fiDp);

        // normalisation des coeffs et aplanissement
        i = table.length;
        while (--i >= 0) {
            table[i] /= dpfinal;

            // fenêtrage cosinus généralisé

            if (_isPhaseInvert) {
                table[i] *= _calibValA
                        - _calibValB * Math.cos(2 * Math.PI * i / (double) (_nbCoeff - 1))
                        + _calibValC * Math.cos(4 * Math.PI * i / (double) (_nbCoeff - 1))
                        - _calibValD * Math.cos(6 * Math.PI * i / (double) (_nbCoeff - 1))
                        + _calibValE * Math.cos(8 * Math.PI * i / (double) (_nbCoeff - 1));
            }

            max = Math.max(max, Math.abs(table[i]));
        }

        // mise à l'échelle des coeffs sur [-127, 127]
        scale = 127.0 / max;
        for (i = 0; i < _nbCoeff; ++i)
            table[i] *= scale;

        // The multiplier is 32767/scale minus 0.5, truncated: with max 0.5, scale is 254,
        // 32767/254 ≈ 129.0, giving 128.
        return new FIRCoeff(table, (int) (32767.0 / scale - 0.5));
    }

    /**
     * Returns a moving-average table: the last k entries are 1/k and the rest are 0, with k =
     * (int)(_frequencyHz/_time). For 64 entries and k = 4, indices 0-59 are 0 and 60-63 are 0.25;
     * k = 0 leaves every entry 0.
     */
    private double[] computeCoeffs_enveloppe(double _time, double _frequencyHz, int _nbCoeff) {
        int i;
        double[] table = new double[_nbCoeff];

        // calcul des coeffs
        int k = (int) (_frequencyHz / _time);

        for (i = _nbCoeff - k - 1; i >= 0; i--) {
            table[i] = 0;
        }

        for (i = _nbCoeff - k; i < _nbCoeff; i++) {
            table[i] = 1.0 / k;
        }

        return table;
    }
}
