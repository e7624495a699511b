package fr.cea.impact.core.utils.maths;

import java.util.stream.IntStream;

/**
 * Stand-in for the CEA IMPACT maths helpers (fr.cea.impact.core.utils.maths.MathUtil), which no registry serves.
 */
public class MathUtil
{
	/**
	 * @return 0, 1, ..., n-1.
	 */
	public static Iterable<Integer> count(int n)
	{
		return () -> IntStream.range(0, n).iterator();
	}
}
