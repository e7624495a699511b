package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkDigitizationPASetter;

/**
 * ATFM variant of the PA digitization setter. Digit delays are accepted only at 100 MHz, the digit
 * depth is written as given, and the PA sampling rate is snapped to a supported one with matching
 * IIR coefficients.
 */
public class ATFMChunkDigitizationPASetter extends ChunkDigitizationPASetter {

	/**
	 * Constructor
	 */
	public ATFMChunkDigitizationPASetter(IPlatformProperties platformProperties,
		IBufferMapper bufferMapper, Tools.EPAType type) {
		super(platformProperties, bufferMapper, type);
	}
	
	/**
	 * Exact double comparison: only 100 passes, so 99.9 throws before the base class writes
	 * anything.
	 */
	@Override
	public void set_dynamicParam_sq_digit_delay(int sequenceIndex,
			double digitStart, double samplingFrequency) {

		// Check samplingFrequency
		if(samplingFrequency != 100) {
			throw new HALInvalidValueException("samplingFrequency",samplingFrequency);
		}
		
		super.set_dynamicParam_sq_digit_delay(sequenceIndex, digitStart, samplingFrequency);
	}

	/**
	 * Same 100-only rule as the digit delay.
	 */
	@Override
	public void set_dynamicParam_pa_pipe_delay(int sequenceIndex,
			double digitStart, double samplingFrequency) {

		// Check samplingFrequency
		if(samplingFrequency != 100) {
			throw new HALInvalidValueException("samplingFrequency",samplingFrequency);
		}

		super.set_dynamicParam_pa_pipe_delay(sequenceIndex, digitStart, samplingFrequency);
	}

	/**
	 * Writes the depth unchanged at the sequence index, without calling the base implementation.
	 */
	@Override
	public void set_dynamicParam_sq_digit_depth(int sequenceIndex,
			int digitDepth) {
		bufferMapper.setUnsignedValue("sq_digit_depth",sequenceIndex, digitDepth);
	}

	/**
	 * Sampling frequency possibilities
	 */
	public enum EnumSamplingFrequency {
		/**
		 * The coefficient is 100 / f - 1: 50 MHz gives 1, 25 gives 3, 12.5 gives 7, 6.25 gives 15.
		 */
		F100MHZ(100,0),
		F50MHZ(50,1),
		F25MHZ(25,3),
		F12_5MHZ(12.5,7),
		F6_25MHZ(6.25,15);

		/**
		 * The sampling frequency in MHz
		 */
		private double samplingFrequency;

		/**
		 * The value to use for register sampling coefficient in the PA
		 */
		private int samplingCoeff;

		/**
		 * Private Constructor
		 */
		private EnumSamplingFrequency(double frequency,int coeff) {
			this.samplingFrequency = frequency;
			this.samplingCoeff = coeff;
		}

		/**
		 * Get the coeff to write in the register
		 */
		public int getSamplingCoeff() {
			return this.samplingCoeff;
		}

		/**
		 * Get the sampling frequency in MHz
		 */
		public double getSamplingFrequency() {
			return this.samplingFrequency;
		}

		/**
		 * Find the {@link EnumSamplingFrequency} corresponding to the sampling rate given in parameter
		 */
		public static EnumSamplingFrequency findBestValueFor(double sampling) {

			// Stays -1 only if no distance compares below MAX_VALUE, as with NaN or infinite
			// input; the array read below then throws.
			int enumIndex = -1;
			double currentAbsMin = Double.MAX_VALUE;
			double absCurrent;

			EnumSamplingFrequency[] vls = EnumSamplingFrequency.values();

			// Scan the values to find the closest sampling frequency to the value in parameter
			for(int idx = 0; idx < vls.length; idx++) {

				absCurrent = Math.abs(vls[idx].getSamplingFrequency() - sampling );
				// Strict comparison keeps the earlier constant on a tie, so 75 resolves to 100
				// MHz, not 50.
				if(absCurrent < currentAbsMin) {
					enumIndex = idx;
					currentAbsMin = absCurrent;
				}
			}

			EnumSamplingFrequency result = vls[enumIndex];

			// Print a warning if sample frequency is not accurate (> to 1% of the expected value)
			if(currentAbsMin > 0.01*sampling) {
				// Being over 1% off only logs; the nearest value is still used. 40 gives 50 with a
				// gap of 10, above 0.4. Negative input always warns.
				StringBuilder sb = new StringBuilder();

				sb.append("WARNING: Gap between sampling frequency expected and setted is greater than 1% ! ");
				sb.append("(Expected: ").append(sampling).append("MHz").append(" ; ");
				sb.append("Setted: ").append(result.getSamplingFrequency()).append("MHz").append(" ; ");
				sb.append("Gap: ").append(currentAbsMin).append("MHz").append(")");

				LogSettings.printLn(sb.toString());
			}
			return result;
		}
	}

	/**
	 * Set the sampling frequency digital PA (Band-Pass)
	 */
	@Override
	public void set_staticParam_gl_sampling_pa(double samplingFrequency) {


		// Select appropriate sampling frequency
		EnumSamplingFrequency sampling = EnumSamplingFrequency.findBestValueFor(samplingFrequency);

		int iir_coeff_num;
		int iir_coeff_den;

		// Each supported frequency has its own coefficient pair; a constant added without a case
		// here throws.
		switch(sampling) {
		case F100MHZ:
			iir_coeff_num = 31964; 
			iir_coeff_den = 31160; 
			break;
		case F50MHZ:
			iir_coeff_num = 31198;
			iir_coeff_den = 29628;
			break;
		case F25MHZ:
			iir_coeff_num = 29765;
			iir_coeff_den = 26763;
			break;
		case F12_5MHZ:
			iir_coeff_num = 27220;
			iir_coeff_den = 21672;
			break;
		case F6_25MHZ:
			iir_coeff_num = 22990;
			iir_coeff_den = 13212;
			break;
		default :
			throw new HALInvalidValueException("Sampling frequency",sampling.toString());
		}

		// Set the coefficient known to accept the set sampling frequency
		set_staticParam_iir_e(true);
		set_staticParam_pa_iir_coeff_num(iir_coeff_num);
		set_staticParam_pa_iir_coeff_den(iir_coeff_den);

		// Set the relative sampling register of the PA
		this.bufferMapper.setUnsignedValue("gl_sampling_pa", 0, sampling.getSamplingCoeff());

	}

	private void set_staticParam_pa_iir_coeff_num(int value) {
		this.bufferMapper.setUnsignedValue("pa_iir_coeff_num", 0, value);
	}

	private void set_staticParam_pa_iir_coeff_den(int value) {
		this.bufferMapper.setUnsignedValue("pa_iir_coeff_den", 0, value);
	}
}
