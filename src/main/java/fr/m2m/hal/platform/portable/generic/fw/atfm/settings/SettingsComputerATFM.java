/*
 * Turns a full acquisition settings object into grid sizes, coordinate tables, fixed-point
 * interpolation weights and profile smoothing weights, and hands them to a buffer writer.
 * preComputeSettings derives the raw and interpolated point counts of the water and material
 * zones, checks them against fixed limits and derives the shot-block and padded frame byte sizes;
 * the static getFrameSize entry points expose that without an instance. computeSettings reuses the
 * same precomputation, runs further range checks, builds centred coordinate arrays with
 * process_coordinate and only then writes static parameters, weight tables and profile parameters
 * through the writer. The instance keeps the last shot-block size and raw sample count for the two
 * getters.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALInvalidValueRangeException;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

import org.apache.commons.math3.linear.BlockRealMatrix;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Holds the writer plus two values set by computeSettings; everything else is recomputed from the
 * settings on each call.
 */
public class SettingsComputerATFM {

    /**
     * Receives every output of computeSettings, both through its own setters and through its
     * profile-parameter writer.
     */
    private final GekkoGenericFwATFMSettingsBufferWriter bufferWriter;
    /**
     * Stays -1 until computeSettings runs; it is assigned right after preComputeSettings succeeds,
     * before the later checks in that method.
     */
    private int shotBlockSize = -1;

    /**
     * Upper limits on raw grid counts per axis and per zone (x times z), enforced in
     * preComputeSettings and again in computeSettings; the 128 limit also matches the 128-slot
     * per-column arrays filled in computeSettings.
     */
    private static final int MAXIMUM_LENGTH_RAW_X = 128;
    private static final int MAXIMUM_LENGTH_RAW_Z = 128;
    private static final int MAXIMUM_LENGTH_RAW_XZ = 4096;
    /**
     * These maxima are both validation limits and the fixed lengths of the profile arrays vxi, vzi
     * and vpe, so getProfilerBlockSize derives a constant size from them.
     */
    private static final int PROFILER_MAXIMUM_IMAGE_WIDTH = 1017;
    private static final int PROFILER_MAXIMUM_IMAGE_DEPTH = 1017;
    private static final int PROFILER_MAXIMUM_POLYNOM_RANGE = 129;

    /**
     * Raw signal sample count from the last computeSettings call; 0 until then.
     */
    private int signal_samples_raw;

    public SettingsComputerATFM(final GekkoGenericFwATFMSettingsBufferWriter bufferWriter) {
        this.bufferWriter = bufferWriter;
    }

    /**
     * Runs the full precomputation, so it throws the same range exceptions as preComputeSettings
     * for an oversized zone.
     */
    public static int getFrameSize(IFullSettingsDataATFM data) {
        return preComputeSettings(data).frameSize;
    }

    /**
     * Plain result holder for preComputeSettings: raw and interpolated point counts for both zones
     * plus the derived byte sizes.
     */
    static class SettingsATFMInformation {

        public int frameSize;
        public int shotBlockSize;

        /**
         * Raw counts are ceil(size / raw step) per axis, each at most 128, with x times z at most
         * 4096.
         */
        public int water_length_raw_x;
        public int water_length_raw_z;
        public int material_length_raw_x;
        public int material_length_raw_z;
        /**
         * Interpolated counts derived from the raw counts by length_raw_to_int; never
         * bounds-checked in preComputeSettings itself.
         */
        public int water_length_int_x;
        public int water_length_int_z;
        public int material_length_int_x;
        public int material_length_int_z;

    }

    /**
     * Computes the raw counts, checks them, derives interpolated counts, then the shot-block size
     * from those and the frame size from the shot-block size; each step needs the one before it.
     */
    public static SettingsATFMInformation preComputeSettings(IFullSettingsDataATFM data) {

        SettingsATFMInformation extendedSettings = new SettingsATFMInformation();

        // Rounds up so the grid covers the whole zone: size 20 with step 0.5 gives 40, step 0.3
        // gives ceil(66.7) = 67. A zero step gives Infinity, which the int cast turns into
        // Integer.MAX_VALUE, so the check below throws.
        extendedSettings.water_length_raw_x = (int) Math.ceil(data.getWaterZone().getSizeX() / data.getWaterZone().getRawStepX());
        if (extendedSettings.water_length_raw_x > MAXIMUM_LENGTH_RAW_X) {
            throw new HALInvalidValueRangeException("water_length_raw_x", extendedSettings.water_length_raw_x, 1, MAXIMUM_LENGTH_RAW_X);
        }

        extendedSettings.water_length_raw_z = (int) Math.ceil(data.getWaterZone().getSizeZ() / data.getWaterZone().getRawStepZ());
        if (extendedSettings.water_length_raw_z > MAXIMUM_LENGTH_RAW_Z) {
            throw new HALInvalidValueRangeException("water_length_raw_z", extendedSettings.water_length_raw_z, 1, MAXIMUM_LENGTH_RAW_Z);
        }

        // Each axis may pass alone while the product does not: 128 by 64 gives 8192, above 4096.
        if (extendedSettings.water_length_raw_x * extendedSettings.water_length_raw_z > MAXIMUM_LENGTH_RAW_XZ) {
            throw new HALInvalidValueRangeException("water_length_raw_xz", extendedSettings.water_length_raw_x * extendedSettings.water_length_raw_z, 1, MAXIMUM_LENGTH_RAW_XZ);
        }

        extendedSettings.material_length_raw_x = (int) Math.ceil(data.getMaterialZone().getSizeX() / data.getMaterialZone().getRawStepX());
        if (extendedSettings.material_length_raw_x > MAXIMUM_LENGTH_RAW_X) {
            throw new HALInvalidValueRangeException("material_length_raw_x", extendedSettings.material_length_raw_x, 1, MAXIMUM_LENGTH_RAW_X);
        }

        extendedSettings.material_length_raw_z = (int) Math.ceil(data.getMaterialZone().getSizeZ() / data.getMaterialZone().getRawStepZ());
        if (extendedSettings.material_length_raw_z > MAXIMUM_LENGTH_RAW_Z) {
            throw new HALInvalidValueRangeException("material_length_raw_z", extendedSettings.material_length_raw_z, 1, MAXIMUM_LENGTH_RAW_Z);
        }

        if (extendedSettings.material_length_raw_x * extendedSettings.material_length_raw_z > MAXIMUM_LENGTH_RAW_XZ) {
            throw new HALInvalidValueRangeException("material_length_raw_xz", extendedSettings.material_length_raw_x * extendedSettings.material_length_raw_z, 1, MAXIMUM_LENGTH_RAW_XZ);
        }

        // Water and material zones each have their own interpolation factor per axis, so the four
        // interpolated counts are independent.
        extendedSettings.water_length_int_x = length_raw_to_int(data.getWaterZone().getInterpolationX(), extendedSettings.water_length_raw_x);
        extendedSettings.water_length_int_z = length_raw_to_int(data.getWaterZone().getInterpolationZ(), extendedSettings.water_length_raw_z);
        extendedSettings.material_length_int_x = length_raw_to_int(data.getMaterialZone().getInterpolationX(), extendedSettings.material_length_raw_x);
        extendedSettings.material_length_int_z = length_raw_to_int(data.getMaterialZone().getInterpolationZ(), extendedSettings.material_length_raw_z);

        // Compute values
        extendedSettings.shotBlockSize = computeShotBlockSize(
                extendedSettings.water_length_int_x,
                extendedSettings.water_length_int_z,
                extendedSettings.material_length_int_x,
                extendedSettings.material_length_int_z
        );

        // Frame size depends only on the shot-block size, which in turn depends only on the
        // interpolated counts.
        extendedSettings.frameSize = getFrameSize(extendedSettings.shotBlockSize);

        return extendedSettings;

    }

    /**
     * Adds fixed byte counts around the shot block and rounds up to a multiple of 8: a shot block
     * of 11738 gives 76 + 11738 + 4 + 2 = 11820, and 11820 % 8 = 4, so 4 bytes of padding give
     * 11824.
     */
    private static int getFrameSize(int shotBlockSize) {

        int frameSize = 76;
        frameSize += shotBlockSize;
        frameSize += 4;
        frameSize += 2;

        // pad the frame to a multiple of 8 bytes
        if (frameSize % 8 != 0) {
            frameSize += (8 - (frameSize % 8));
        }

        return frameSize;
    }


    /**
     * Places interpolation - 1 new points in each gap between raw points and keeps the last raw
     * point: raw 10 with factor 4 gives 4 * 9 + 1 = 37. The cast truncates, so a non-integer
     * factor rounds down.
     */
    private static int length_raw_to_int(double interpolation, double length_raw) {
        return (int) (interpolation * (length_raw - 1)) + 1;
    }

    /**
     * A has one row per profile point and one column per polynomial term, so the result has one
     * row per term and one column per point; row n holds the weights that, dotted with a profile,
     * give the least-squares estimate of coefficient n.
     */
    private static double[][] getProfile_to_polynom(double[][] geometric_matrix) {
        // from profile to polynom: least squares pseudo-inverse (A^T A)^-1 A^T
        // geometric_matrix[y][x]
        RealMatrix A = new BlockRealMatrix(geometric_matrix);
        RealMatrix A_trans = A.transpose();
        // The inversion fails if A^T A is singular, as happens when there are more polynomial
        // terms than points.
        RealMatrix inverse = MatrixUtils.inverse(A_trans.multiply(A));
        return inverse.multiply(A_trans).getData();
    }

    /**
     * Builds the least-squares design matrix for point_number equally spaced samples and returns
     * the weights for the constant term only. Because x is centred on the window middle, that
     * constant term is the fitted value at the centre sample, so the result is a smoothing kernel
     * of length point_number.
     */
    private static double[] process_profiler_polynom_coefficients(int poly_order, int point_number) {

        double mean = (point_number - 1) / 2.0;
        // Standard deviation of the indices 0..N-1, so x is centred and scaled to unit spread: N =
        // 5 gives mean 2 and sigma sqrt(24 / 12) ≈ 1.414, mapping indices to about -1.41..1.41.
        // Keeping x near 1 stops high powers from growing and worsening the inversion.
        double sigma = Math.sqrt((point_number * point_number - 1.0) / 12.0);
        double[][] geometric_matrix = new double[point_number][poly_order];
        for (int k = 0; k < point_number; k++) {
            double x = k;
            x = (x - mean) / sigma;
            for (int n = 0; n < poly_order; n++) {
                // Column n holds x to the power n, so column 0 is all ones and poly_order columns
                // mean a polynomial of degree poly_order - 1.
                geometric_matrix[k][n] = Math.pow(x, n);
            }
        }
        double[][] coeffs = getProfile_to_polynom(geometric_matrix);
        double[] polynom_coeffs = new double[point_number];
        for (int k = 0; k < point_number; k++) {
            // Row 0 of the pseudo-inverse is the weight vector for the x^0 coefficient.
            polynom_coeffs[k] = coeffs[0][k];
        }
        return polynom_coeffs;
    }

    /**
     * Derives signal lengths, grid geometry, validation, fixed-size parameter arrays and weight
     * tables, in that order, and writes them all to bufferWriter; any range or value failure
     * throws before the first writer call.
     */
    public void computeSettings(IFullSettingsDataATFM data) {

        // Pre-Computations
        double signal_sampling_frequency = data.getTransducerReception().getSamplingFrequency();
        double signal_deci_sampling_frequency = signal_sampling_frequency / data.getSignalInterpolation();
        // With sampling frequency 100, interpolation 4 and depth 20, the decimated frequency is 25
        // and the raw count floor(20 * 25) = 500.
        int signal_samples_raw = (int) Math.floor(data.getSamplingDepth() * signal_deci_sampling_frequency);
        // Copies the local into the field read by getSignal_samples; the local shadows the field
        // for the rest of the method.
        this.signal_samples_raw = signal_samples_raw;
        // Interpolated count is the raw count times the interpolation, 4 * 500 = 2000 in the
        // example above, checked later against 4096.
        int signal_samples_int = (int) Math.floor(data.getSignalInterpolation() * signal_samples_raw);

        SettingsATFMInformation extendedSettings = preComputeSettings(data);
        // Stored before the later checks, so the getter reflects this call even if it then throws.
        shotBlockSize = extendedSettings.shotBlockSize;

        // Interpolated spacing is raw step over factor; with count interp * (raw - 1) + 1 the
        // interpolated grid spans (raw - 1) * step, the same extent as the raw grid, around the
        // same centre.
        double water_x_raw_interval = data.getWaterZone().getRawStepX() / data.getWaterZone().getInterpolationX();
        double water_z_raw_interval = data.getWaterZone().getRawStepZ() / data.getWaterZone().getInterpolationZ();
        double material_x_raw_interval = data.getMaterialZone().getRawStepX() / data.getMaterialZone().getInterpolationX();
        double material_z_raw_interval = data.getMaterialZone().getRawStepZ() / data.getMaterialZone().getInterpolationZ();
        // prc counts are raw grid points per zone, pic counts interpolated points; both are x
        // count times z count.
        int water_length_prc = extendedSettings.water_length_raw_x * extendedSettings.water_length_raw_z;
        int material_length_prc = extendedSettings.material_length_raw_x * extendedSettings.material_length_raw_z;
        int water_length_pic = extendedSettings.water_length_int_x * extendedSettings.water_length_int_z;
        int material_length_pic = extendedSettings.material_length_int_x * extendedSettings.material_length_int_z;
        // Projects the element pitch onto x and z using the tilt in degrees, so successive
        // elements lie along a line tilted by that angle.
        double transducer_x0 = data.getTransducerPitch() * Math.cos(Math.toRadians(data.getTransducerTilt()));
        double transducer_z0 = data.getTransducerPitch() * Math.sin(Math.toRadians(data.getTransducerTilt()));
        // Reciprocal of the interpolated water x spacing, written out as a static parameter and
        // also passed to set_profile.
        double idxi = 1.0 / water_x_raw_interval;
        int ncic = extendedSettings.water_length_int_x;
        // The window is measured against the interpolated water x spacing, not the raw step.
        int profiler_polynom_range_int = process_profiler_polynom_range(data.getProfilerPolynomRange(), data.getTransducerPitch(), water_x_raw_interval);
        int profiler_polynom_order = data.getProfilerPolynomeOrder();
        // Order + 1 columns, so the fitted polynomial has degree equal to the configured order;
        // the kernel length is the odd range from the line above.
        double[] profiler_polynom_coefficients = process_profiler_polynom_coefficients(profiler_polynom_order + 1, profiler_polynom_range_int);

        // Sizes are counts times fixed factors: 64 channels and 500 raw samples give 64 * 64 * 500
        // * 2 = 4096000; the two tfm sizes use 2 * 4 bytes per interpolated point.
        int atfm_size_fmc = 64 * data.getTransducerReception().getActiveChannels().size() * signal_samples_raw * 2;
        int atfm_tfm_W_size = 2 * water_length_pic * 4;
        int atfm_tfm_M_size = 2 * material_length_pic * 4;

        // Compute virtual array
        int visu_size = data.getTransducerReception().getActiveChannels().size();
        double[] virsual_array_vxe = new double[visu_size];
        double[] virsual_array_vze = new double[visu_size];
        for (int k = 0; k < visu_size; k++) {
            // Element positions are centred on 0; z uses the negated z offset, so a positive tilt
            // places later elements at more negative z.
            virsual_array_vxe[k] = process_coordinate(k, 0.0, visu_size, transducer_x0);
            virsual_array_vze[k] = process_coordinate(k, 0.0, visu_size, -transducer_z0);
        }

        // virtual_array_x_prc
        double[] virsual_array_vxprc = new double[extendedSettings.water_length_raw_x];
        for (int i = 0; i < extendedSettings.water_length_raw_x; i++) {
            // Raw grid coordinates are centred on the zone centre: 4 points with step 1 around
            // centre 0 give -1.5, -0.5, 0.5, 1.5.
            virsual_array_vxprc[i] = process_coordinate(i, data.getWaterZone().getCenterX(), extendedSettings.water_length_raw_x, data.getWaterZone().getRawStepX());
        }

        // virtual_array_z_prc
        double[] virsual_array_vzprc = new double[extendedSettings.water_length_raw_z];
        for (int i = 0; i < extendedSettings.water_length_raw_z; i++) {
            virsual_array_vzprc[i] = process_coordinate(i, data.getWaterZone().getCenterZ(), extendedSettings.water_length_raw_z, data.getWaterZone().getRawStepZ());
        }

        // virtual_array_x_prm
        double[] virsual_array_vxprm = new double[extendedSettings.material_length_raw_x];
        for (int i = 0; i < extendedSettings.material_length_raw_x; i++) {
            virsual_array_vxprm[i] = process_coordinate(i, data.getMaterialZone().getCenterX(), extendedSettings.material_length_raw_x, data.getMaterialZone().getRawStepX());
        }

        // virtual_array_z_prm
        double[] virsual_array_vzprm = new double[extendedSettings.material_length_raw_z];
        for (int i = 0; i < extendedSettings.material_length_raw_z; i++) {
            virsual_array_vzprm[i] = process_coordinate(i, data.getMaterialZone().getCenterZ(), extendedSettings.material_length_raw_z, data.getMaterialZone().getRawStepZ());
        }

        // zone_water_vxi: interpolated coordinates
        double[] zone_water_vxi = new double[extendedSettings.water_length_int_x];
        for (int i = 0; i < extendedSettings.water_length_int_x; i++) {
            // Uses the interpolated count with the interpolated spacing, so the first and last
            // values match the raw grid ends.
            zone_water_vxi[i] = process_coordinate(i, data.getWaterZone().getCenterX(), extendedSettings.water_length_int_x, water_x_raw_interval);
        }

        // zone_water_vzi: interpolated coordinates
        double[] zone_water_vzi = new double[extendedSettings.water_length_int_z];
        for (int i = 0; i < extendedSettings.water_length_int_z; i++) {
            zone_water_vzi[i] = process_coordinate(i, data.getWaterZone().getCenterZ(), extendedSettings.water_length_int_z, water_z_raw_interval);
        }

        // zone_material_vxi: interpolated coordinates
        double[] zone_material_vxi = new double[extendedSettings.material_length_int_x];
        for (int i = 0; i < extendedSettings.material_length_int_x; i++) {
            zone_material_vxi[i] = process_coordinate(i, data.getMaterialZone().getCenterX(), extendedSettings.material_length_int_x, material_x_raw_interval);
        }

        // zone_material_vzi: interpolated coordinates
        double[] zone_material_vzi = new double[extendedSettings.material_length_int_z];
        for (int i = 0; i < extendedSettings.material_length_int_z; i++) {
            zone_material_vzi[i] = process_coordinate(i, data.getMaterialZone().getCenterZ(), extendedSettings.material_length_int_z, material_z_raw_interval);
        }

        // Check size to be OK !
        if (signal_samples_int > 4096) {
            throw new HALInvalidValueRangeException("signal_samples_int", signal_samples_int, 1, 4096);
        }

        // Only 1, 2, 4 and 8 pass for each of the four factors; the largest product, 8 by 8, fills
        // exactly the 64 rows of each int_coeff table.
        if (data.getWaterZone().getInterpolationX() != 1 && data.getWaterZone().getInterpolationX() != 2 && data.getWaterZone().getInterpolationX() != 4 && data.getWaterZone().getInterpolationX() != 8) {
            throw new HALInvalidValueException("Water interpolation coefficient X", data.getWaterZone().getInterpolationX());
        }

        if (data.getWaterZone().getInterpolationZ() != 1 && data.getWaterZone().getInterpolationZ() != 2 && data.getWaterZone().getInterpolationZ() != 4 && data.getWaterZone().getInterpolationZ() != 8) {
            throw new HALInvalidValueException("Water interpolation coefficient Z", data.getWaterZone().getInterpolationZ());
        }

        if (data.getMaterialZone().getInterpolationX() != 1 && data.getMaterialZone().getInterpolationX() != 2 && data.getMaterialZone().getInterpolationX() != 4 && data.getMaterialZone().getInterpolationX() != 8) {
            throw new HALInvalidValueException("Material interpolation coefficient X", data.getMaterialZone().getInterpolationX());
        }

        if (data.getMaterialZone().getInterpolationZ() != 1 && data.getMaterialZone().getInterpolationZ() != 2 && data.getMaterialZone().getInterpolationZ() != 4 && data.getMaterialZone().getInterpolationZ() != 8) {
            throw new HALInvalidValueException("Material interpolation coefficient Z", data.getMaterialZone().getInterpolationZ());
        }

        if (extendedSettings.water_length_raw_x > MAXIMUM_LENGTH_RAW_X) {
            throw new HALInvalidValueRangeException("water_length_raw_x", extendedSettings.water_length_raw_x, 1, MAXIMUM_LENGTH_RAW_X);
        }

        if (extendedSettings.water_length_raw_z > MAXIMUM_LENGTH_RAW_Z) {
            throw new HALInvalidValueRangeException("water_length_raw_z", extendedSettings.water_length_raw_z, 1, MAXIMUM_LENGTH_RAW_Z);
        }

        if (extendedSettings.material_length_raw_x > MAXIMUM_LENGTH_RAW_X) {
            throw new HALInvalidValueRangeException("material_length_raw_x", extendedSettings.material_length_raw_x, 1, MAXIMUM_LENGTH_RAW_X);
        }

        if (extendedSettings.material_length_raw_z > MAXIMUM_LENGTH_RAW_Z) {
            throw new HALInvalidValueRangeException("material_length_raw_z", extendedSettings.material_length_raw_z, 1, MAXIMUM_LENGTH_RAW_Z);
        }

        if (water_length_prc > MAXIMUM_LENGTH_RAW_XZ) {
            throw new HALInvalidValueRangeException("water_length_raw_xz", water_length_prc, 1, MAXIMUM_LENGTH_RAW_XZ);
        }

        if (material_length_prc > MAXIMUM_LENGTH_RAW_XZ) {
            throw new HALInvalidValueRangeException("material_length_raw_xz", material_length_prc, 1, MAXIMUM_LENGTH_RAW_XZ);
        }

        // These limits keep the interpolated water counts and polynomial range within the fixed
        // profile arrays copied near the end of the method.
        if (extendedSettings.water_length_int_x > PROFILER_MAXIMUM_IMAGE_WIDTH) {
            throw new HALInvalidValueRangeException("water_length_int_x", extendedSettings.water_length_int_x, 1, PROFILER_MAXIMUM_IMAGE_WIDTH);
        }

        if (extendedSettings.water_length_int_z > PROFILER_MAXIMUM_IMAGE_DEPTH) {
            throw new HALInvalidValueRangeException("water_length_int_z", extendedSettings.water_length_int_z, 1, PROFILER_MAXIMUM_IMAGE_DEPTH);
        }

        // process_profiler_polynom_range caps the window at 128 profile steps, so its odd result
        // is normally at most 129.
        if (profiler_polynom_range_int > PROFILER_MAXIMUM_POLYNOM_RANGE) {
            throw new HALInvalidValueRangeException("profiler_polynom_range", profiler_polynom_range_int, 1, PROFILER_MAXIMUM_POLYNOM_RANGE);
        }

        // Passed through as a flag. The scalars derived next go straight to the writer: liabi is
        // the interpolated water column count minus 2, xio the first interpolated water x
        // coordinate, ttt the tangent of the tilt, ivc and ivm the sampling frequency over each
        // zone's speed times 1000, dd the sampling frequency times the sampling delay.
        boolean atfm_env = data.getMaterialZone().isEnvelopEnabled();

        // compute ALL parameters & memory sizes
        // atfm_digit_depth_raw
        int atfm_digit_depth_raw = signal_samples_raw;
        // atfm_digit_depth_int
        int atfm_digit_depth_int = signal_samples_int;

        // ne
        int ne = data.getTransducerReception().getActiveChannels().size();

        // liabi
        int liabi = extendedSettings.water_length_int_x - 2;
        // xio
        double xio = zone_water_vxi[0];
        // ttt
        double ttt = Math.tan(Math.toRadians(data.getTransducerTilt()));
        // ivc
        double ivc = (signal_sampling_frequency / data.getWaterZone().getSpeed()) * 1000.0;
        // ivm
        double ivm = (signal_sampling_frequency / data.getMaterialZone().getSpeed()) * 1000.0;
        // dd
        double dd = signal_sampling_frequency * data.getSamplingDelay();
        // vde
        int[] vde = new int[64];
        // Per-channel arrays always have 64 slots; only the first active-channel-count entries are
        // filled and the rest keep Java's default 0.
        for (int i = 0; i < data.getTransducerReception().getActiveChannels().size(); i++) {
            vde[i] = i;
        }
        // vxe
        double[] vxe = new double[64];
        for (int i = 0; i < data.getTransducerReception().getActiveChannels().size(); i++) {
            vxe[i] = virsual_array_vxe[i];
        }
        // vze
        double[] vze = new double[64];
        for (int i = 0; i < data.getTransducerReception().getActiveChannels().size(); i++) {
            vze[i] = virsual_array_vze[i];
        }
        // vxprc
        double[] vxprc = new double[128];
        // Per-column arrays have 128 slots, matching MAXIMUM_LENGTH_RAW_X and _Z, so the checked
        // raw counts always fit.
        for (int i = 0; i < extendedSettings.water_length_raw_x; i++) {
            vxprc[i] = virsual_array_vxprc[i];
        }
        // vzprc
        double[] vzprc = new double[128];
        for (int i = 0; i < extendedSettings.water_length_raw_z; i++) {
            vzprc[i] = virsual_array_vzprc[i];
        }
        // vixzi
        int[] vixzi = new int[64];
        for (int i = 0; i < data.getTransducerReception().getActiveChannels().size(); i++) {
            // Converts each element x into a column index on the interpolated water grid: xio -10,
            // spacing 0.25 and element x -3 give floor(7 / 0.25) = 28.
            int index_x = (int) Math.floor(((virsual_array_vxe[i] - zone_water_vxi[0]) / water_x_raw_interval));
            int index_min = Math.max(0, index_x);
            // Clamping maps elements left of the zone to column 0 and right of it to the last
            // column.
            vixzi[i] = Math.min(index_min, extendedSettings.water_length_int_x - 1);
        }
        // vp0
        double[] vp0 = new double[64];
        for (int i = 0; i < data.getTransducerReception().getActiveChannels().size(); i++) {
            // Shifts each element's x by its z times the tilt tangent.
            vp0[i] = virsual_array_vxe[i]  - (ttt * virsual_array_vze[i]);
        }
        // vp1
        double[] vp1 = new double[64];
        for (int i = 0; i < data.getTransducerReception().getActiveChannels().size(); i++) {
            // vp1, vp2 and vp3 hold -2x, -2z and x^2 + z^2 per element, the terms that make X^2 +
            // Z^2 + vp1 * X + vp2 * Z + vp3 equal the squared distance from (X, Z) to that
            // element.
            vp1[i] = -2.0 * virsual_array_vxe[i];
        }
        // vp2
        double[] vp2 = new double[64];
        for (int i = 0; i < data.getTransducerReception().getActiveChannels().size(); i++) {
            vp2[i] = -2.0 * virsual_array_vze[i];
        }
        // vp3
        double[] vp3 = new double[64];
        for (int i = 0; i < data.getTransducerReception().getActiveChannels().size(); i++) {
            vp3[i] = Math.pow(virsual_array_vxe[i], 2) + Math.pow(virsual_array_vze[i], 2);
        }
        // vp4
        double[] vp4 = new double[128];
        for (int i = 0; i < extendedSettings.material_length_raw_x; i++) {
            // vp4, vp5, vp6a and vp6b hold the same kind of terms per material raw column and row,
            // split by axis so x and z parts can be combined for any grid point.
            vp4[i] = -2.0 * virsual_array_vxprm[i];
        }
        // vp5
        double[] vp5 = new double[128];
        for (int i = 0; i < extendedSettings.material_length_raw_z; i++) {
            vp5[i] = -2.0 * virsual_array_vzprm[i];
        }
        // vp6a
        double[] vp6a = new double[128];
        for (int i = 0; i < extendedSettings.material_length_raw_x; i++) {
            vp6a[i] = Math.pow(virsual_array_vxprm[i], 2);
        }
        // vp6b
        double[] vp6b = new double[128];
        for (int i = 0; i < extendedSettings.material_length_raw_z; i++) {
            vp6b[i] = Math.pow(virsual_array_vzprm[i], 2);
        }
        // int_coeff_w[]: bilinear weights in 16.16 fixed point
        int[][] int_coeff_w = new int[64][4];
        // One row per sub-position inside a raw cell; with factors 2 and 2 only rows 0 to 3 are
        // filled and the remaining rows stay 0.
        for (int tz = 0; tz < data.getWaterZone().getInterpolationZ(); tz++) {
            for (int tx = 0; tx < data.getWaterZone().getInterpolationX(); tx++) {
                // Row-major over the sub-positions: tz = 1, tx = 0 with an x factor of 4 gives row
                // 4.
                int index = (tz * data.getWaterZone().getInterpolationX()) + tx;
                double tmp = ((double)tx) / data.getWaterZone().getInterpolationX();
                double _1x = (1.0 - tmp);
                double x = tmp;
                tmp = ((double)tz) / data.getWaterZone().getInterpolationZ();
                double _1z = (1.0 - tmp);
                double z = tmp;
                // With factor 2 on both axes, tx = 1, tz = 0 gives x = 0.5, z = 0, so the four
                // weights are 32768, 32768, 0 and 0; the exact weights of a row always sum to
                // 65536 before rounding.
                int_coeff_w[index][0] = (int) Math.round(_1x * _1z * 65536);
                int_coeff_w[index][1] = (int) Math.round(x * _1z * 65536);
                int_coeff_w[index][2] = (int) Math.round(_1x * z * 65536);
                int_coeff_w[index][3] = (int) Math.round(x  * z * 65536);
            }
        }
        // int_coeff_m[]: bilinear weights in 16.16 fixed point
        int[][] int_coeff_m = new int[64][4];
        // Same construction as the water table, driven by the material zone's factors.
        for (int tz = 0; tz < data.getMaterialZone().getInterpolationZ(); tz++) {
            for (int tx = 0; tx < data.getMaterialZone().getInterpolationX(); tx++) {
                int index = (tz * data.getMaterialZone().getInterpolationX()) + tx;
                double tmp = ((double)tx) / data.getMaterialZone().getInterpolationX();
                double _1x = (1.0 - tmp);
                double x = tmp;
                tmp = ((double)tz) / data.getMaterialZone().getInterpolationZ();
                double _1z = (1.0 - tmp);
                double z = tmp;
                int_coeff_m[index][0] = (int) Math.round(_1x * _1z * 65536);
                int_coeff_m[index][1] = (int) Math.round(x * _1z * 65536);
                int_coeff_m[index][2] = (int) Math.round(_1x * z * 65536);
                int_coeff_m[index][3] = (int) Math.round(x  * z * 65536);
            }
        }

        // Statics parameters
        bufferWriter.set_staticParam_atfm_size_fmc(atfm_size_fmc);
        // These writes, like the one just above, run only after every check in the method has
        // passed.
        bufferWriter.set_staticParam_atfm_tfm_w_size(atfm_tfm_W_size);
        bufferWriter.set_staticParam_atfm_tfm_m_size(atfm_tfm_M_size);

        bufferWriter.set_staticParam_atfm_digit_depth_raw(atfm_digit_depth_raw);
        bufferWriter.set_staticParam_atfm_digit_depth_int(atfm_digit_depth_int);
        bufferWriter.set_staticParam_int_factor_w_x(data.getWaterZone().getInterpolationX());
        bufferWriter.set_staticParam_int_factor_w_z(data.getWaterZone().getInterpolationZ());
        bufferWriter.set_staticParam_int_factor_m_x(data.getMaterialZone().getInterpolationX());
        bufferWriter.set_staticParam_int_factor_m_z(data.getMaterialZone().getInterpolationZ());

        bufferWriter.set_staticParam_atfm_env(atfm_env);
        bufferWriter.set_staticParam_ne(ne);
        bufferWriter.set_staticParam_ncrc(extendedSettings.water_length_raw_x);
        bufferWriter.set_staticParam_nrrc(extendedSettings.water_length_raw_z);
        bufferWriter.set_staticParam_nprc(water_length_prc);
        bufferWriter.set_staticParam_ncrm(extendedSettings.material_length_raw_x);
        bufferWriter.set_staticParam_nrrm(extendedSettings.material_length_raw_z);
        bufferWriter.set_staticParam_nprm(material_length_prc);
        bufferWriter.set_staticParam_ncic(extendedSettings.water_length_int_x);
        bufferWriter.set_staticParam_nric(extendedSettings.water_length_int_z);
        bufferWriter.set_staticParam_npic(water_length_pic);
        bufferWriter.set_staticParam_ncim(extendedSettings.material_length_int_x);
        bufferWriter.set_staticParam_nrim(extendedSettings.material_length_int_z);
        bufferWriter.set_staticParam_npim(material_length_pic);
        bufferWriter.set_staticParam_liabi(liabi);
        bufferWriter.set_staticParam_xio(xio);
        bufferWriter.set_staticParam_idxi(idxi);
        bufferWriter.set_staticParam_ttt(ttt);
        bufferWriter.set_staticParam_ivc(ivc);
        bufferWriter.set_staticParam_ivm(ivm);
        bufferWriter.set_staticParam_dd(dd);

        bufferWriter.set_staticParam_vde(vde);
        bufferWriter.set_staticParam_vxe(vxe);
        bufferWriter.set_staticParam_vze(vze);
        bufferWriter.set_staticParam_vxprc(vxprc);
        bufferWriter.set_staticParam_vzprc(vzprc);
        bufferWriter.set_staticParam_vixzi(vixzi);
        bufferWriter.set_staticParam_vp0(vp0);
        bufferWriter.set_staticParam_vp1(vp1);
        bufferWriter.set_staticParam_vp2(vp2);
        bufferWriter.set_staticParam_vp3(vp3);
        bufferWriter.set_staticParam_vp4(vp4);
        bufferWriter.set_staticParam_vp5(vp5);
        bufferWriter.set_staticParam_vp6a(vp6a);
        bufferWriter.set_staticParam_vp6b(vp6b);

        // Both tables keep their fixed 64 by 4 shape whatever the interpolation factors.
        bufferWriter.set_int_coeff_w(int_coeff_w);
        bufferWriter.set_int_coeff_m(int_coeff_m);

        // Profile settings
        double profiler_amplitude_threshold_percent = data.getProfilerAmplitudeThreshold();
        // Threshold and bypass depth are passed to set_profile unchanged.
        double profiler_bypass_depth = data.getProfilerBypassDepth();
        // Copied into arrays of the fixed profiler maximum lengths; the earlier limit checks
        // guarantee each copy fits, and unused tail slots stay 0.
        double[] vxi = new double[PROFILER_MAXIMUM_IMAGE_WIDTH];
        for (int i = 0; i < extendedSettings.water_length_int_x; i++) {
            vxi[i] = zone_water_vxi[i];
        }
        double[] vzi = new double[PROFILER_MAXIMUM_IMAGE_DEPTH];
        for (int i = 0; i < extendedSettings.water_length_int_z; i++) {
            vzi[i] = zone_water_vzi[i];
        }
        double[] vpe = new double[PROFILER_MAXIMUM_POLYNOM_RANGE];
        for (int i = 0; i < profiler_polynom_coefficients.length; i++) {
            vpe[i] = profiler_polynom_coefficients[i];
        }

        // ncic and the polynomial range tell the receiver how many entries of the padded vxi and
        // vpe arrays are in use.
        bufferWriter.getProfileParamsWriter().set_profile(
                ncic, profiler_polynom_range_int,
                idxi,
                profiler_amplitude_threshold_percent,
                profiler_bypass_depth,
                vxi,
                vzi,
                vpe);

    }

    /**
     * Sums a 34-byte fixed header, 4 bytes per interpolated water point, 6 more bytes, 4 bytes per
     * water column, 4 more bytes, 4 bytes per interpolated material point, 8 bytes per material
     * column and row, and a final 2. With both zones 37 by 37 that is 46 + 5476 + 148 + 5476 + 592
     * = 11738.
     */
    private static int computeShotBlockSize(final int water_length_int_x, final int water_length_int_z, final int material_length_int_x, final int material_length_int_z) {

        // Byte size of the fixed header fields
        int blocSize = 0;
        
        blocSize += 2;
        blocSize += 1;
        blocSize += 1;
        blocSize += 2;
        blocSize += 2;
        blocSize += 2;
        blocSize += 2;
        blocSize += 4;
        blocSize += 4;
        blocSize += 4;
        blocSize += 2;
        blocSize += 2;
        blocSize += 2;
        blocSize += 2;
        blocSize += 2;

        // Water image
        blocSize += water_length_int_x * water_length_int_z * 4;

        // Fixed fields between the water image and the per-column water block.
        blocSize += 2;
        blocSize += 4;

        // One 4-byte value per interpolated water column, followed by two 2-byte fields.
        blocSize += water_length_int_x * 4;
        blocSize += 2;
        blocSize += 2;

        // Material image
        blocSize += material_length_int_x * material_length_int_z * 4;

        // 8 bytes per interpolated material column and per interpolated material row.
        blocSize += material_length_int_x * 8;
        blocSize += material_length_int_z * 8;

        blocSize += 2;

        return blocSize;
    }

    /**
     * Returns -1 before the first computeSettings call.
     */
    public int getShotBlockSize() {
        return shotBlockSize;
    }

    /**
     * Returns the raw, not interpolated, sample count; 0 before computeSettings.
     */
    public int getSignal_samples() {
        return signal_samples_raw;
    }

    /**
     * Independent of the settings: five 4-byte fields plus 4 bytes per slot of the fixed profile
     * arrays, 20 + 4068 + 4068 + 516 = 8672.
     */
    public static int getProfilerBlockSize() {

        int profilerBlockSize = 0;
        profilerBlockSize += 4;
        profilerBlockSize += 4;
        profilerBlockSize += 4;
        profilerBlockSize += 4;
        profilerBlockSize += 4;
        profilerBlockSize += PROFILER_MAXIMUM_IMAGE_WIDTH * 4;
        profilerBlockSize += PROFILER_MAXIMUM_IMAGE_DEPTH * 4;
        profilerBlockSize += PROFILER_MAXIMUM_POLYNOM_RANGE * 4;

        return profilerBlockSize;
    }

    // Coordinate of the element at index, centred on offset
    private static double process_coordinate(int index, double offset, int aperture, double pitch) {
        // Places index positions symmetrically around offset: aperture 3, pitch 2, offset 10 gives
        // 8, 10, 12.
        return offset + (index - (aperture - 1.0) / 2.0) * pitch;
    }

    /**
     * Converts a requested window, counted in transducer pitches, into an odd number of profile
     * samples.
     */
    private int process_profiler_polynom_range(final int profiler_polynom_range, final double xe_max_pitch, final double profile_pitch) {
        // Caps the window so it never spans more than 128 profile steps: profile pitch 0.1 and
        // transducer pitch 0.6 give a cap of (int) 21.33 = 21.
        int window_int = Math.min(profiler_polynom_range, (int) (128.0 * profile_pitch / xe_max_pitch));
        double window_mm = (window_int * xe_max_pitch);
        int range_array = (int)Math.round(window_mm / profile_pitch);
        // Forces an odd count so the window has a centre sample: a requested range of 10 with
        // pitches 0.6 and 0.1 gives window 6.0, range_array 60, returned as 61; an odd 61 stays
        // 61.
        return ((range_array / 2) * 2) + 1;
    }

}
