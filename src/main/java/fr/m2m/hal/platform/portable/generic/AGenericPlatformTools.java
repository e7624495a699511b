package fr.m2m.hal.platform.portable.generic;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.NativeMethods;
import fr.m2m.tools.FiltreFIRUtil;

import java.nio.ByteBuffer;
import java.util.Set;

/**
 * 
 * provide basic features implementation for pure-Java implementation of IPlatformTools
 * 
 **/
public abstract class AGenericPlatformTools implements IPlatformTools {
	/** flag defined if we run on emulated mode or not */
	private final boolean isEmu;
	/** max supported PA channel count */
	private final int countOfPAChannelMax;
	/** max supported PA channel count for one MUX */
	private final int countOfPAChannelReceptionMax;
	/** max supported PA channel count for one DEMUX */
	private final int countOfPAChannelEmissionMax;

	public AGenericPlatformTools(boolean isEmu, int countOfPAChannelMax,
			int countOfPAChannelReceptionMax, int countOfPAChannelEmissionMax) {
		super();
		this.isEmu = isEmu;
		this.countOfPAChannelMax = countOfPAChannelMax;
		this.countOfPAChannelReceptionMax = countOfPAChannelReceptionMax;
		this.countOfPAChannelEmissionMax = countOfPAChannelEmissionMax;
		// Each reception MUX and emission DEMUX must split the channels evenly. For example, 64
		// with 16 and 32 passes, but 64 with 24 fails. A zero count throws ArithmeticException
		// here.
		if (countOfPAChannelMax % countOfPAChannelReceptionMax != 0
				|| countOfPAChannelMax % countOfPAChannelEmissionMax != 0) {
			throw new HALInternalException(
					"PA Channel Max/R/E count not supported !");
		}
	}

	@Override
	public double[] computeDefaultFIRFreqMinMax(double centralFrequency,
			boolean reduceMinMaxBand) {
		return FiltreFIRUtil.computeDefaultFIRFreqMinMax(centralFrequency,
				reduceMinMaxBand);
	}

	@Override
	public double computeCentralFrequency(double pulseWidth) {
		// Same formula as computePulseWidth, so the two are inverses: a pulse width of 100 gives
		// 5.0, and 5.0 gives back 100.
		return 1000.0 / pulseWidth / 2.0;
	}

	@Override
	public double computePulseWidth(double centralFrequency) {
		return 1000.0 / centralFrequency / 2.0;
	}

	@Override
	public ByteBuffer allocateBuffer(int maxFrameSizeInOctets) {
		// The second argument is true only outside emulated mode.
		return NativeMethods.BufferAllocate(maxFrameSizeInOctets, !this.isEmu);
	}

	@Override
	public void releaseBuffer(ByteBuffer buffer) {
		NativeMethods.BufferRelease(buffer);
	}

	@Override
	public boolean checkAperture(Set<Integer> emissionChannels,
			Set<Integer> reveptionChannels) {
		if (emissionChannels.isEmpty()
				|| emissionChannels.size() > this.countOfPAChannelMax) {
			// EC count out of range
			return false;
		}

		if (reveptionChannels.isEmpty()
				|| reveptionChannels.size() > this.countOfPAChannelMax) {
			// RC count out of range
			return false;
		}

		// RC/BRC≡ 0
		if (this.countOfPAChannelReceptionMax < this.countOfPAChannelMax
				&& !checkMux(this.countOfPAChannelReceptionMax,
						this.countOfPAChannelReceptionMax, reveptionChannels)) {
			// This is only checked when there are several MUXes. Two reception channels with the
			// same remainder modulo the per-MUX count, such as 3 and 19 for 16, are rejected.
			return false;
		}
		// EC/BEC≡ 0
		if (this.countOfPAChannelEmissionMax < this.countOfPAChannelMax
				&& !checkMux(this.countOfPAChannelEmissionMax,
						this.countOfPAChannelEmissionMax, emissionChannels)) {
			return false;
		}
		return true;
	}

	/**
	 * check {@link #checkAperture(Set, Set)} per modulo rule.
	 * 
	 * @param div
	 *            Demux/Mux
	 * @param modulo
	 *            modulo applied to the tested ChannelRanges
	 * @param setChannelRanges
	 *            {@link Integer} ChannelRanges tested
	 * @return true si test OK
	 */
	private static boolean checkMux(final int div, final int modulo,
			Set<Integer> setChannelRanges) {
		final boolean[] mux = new boolean[div];

		for (Integer CR : setChannelRanges) {
			// EC/BEC≡ 0
			// RC/BRC≡ 0
			final int act = CR % modulo;

			if (mux[act]) {
				return false;
			}
			mux[act] = true;
		}
		return true;
	}

	@Override
	public int computeDigitSampleCount(double freqSampling, double duration) {
		// Truncates the product and then adds one, so a zero duration still yields one sample; 2.5
		// at 4.0 gives 11.
		return (int) (duration * freqSampling) + 1;
	}
}
