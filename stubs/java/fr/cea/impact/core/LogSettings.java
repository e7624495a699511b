package fr.cea.impact.core;

/**
 * Stand-in for the CEA IMPACT core logging helper (fr.cea.impact.core.LogSettings), which no registry serves.
 * Only the members the Capture HAL calls: trace lines on the standard output, byte sizes as text and a chronometer.
 */
public class LogSettings
{
	private static final String[] UNITS = {"", "K", "M", "G", "T"};

	public static void printLn(String message)
	{
		System.out.println(message);
	}

	/**
	 * Prints a trace line naming the calling method.
	 */
	public static void printLn()
	{
		StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
		printLn(caller.getClassName() + "." + caller.getMethodName());
	}

	/**
	 * Scales a size in bytes with a unit prefix, e.g. 1572864 gives "1.5 M".
	 */
	public static String convertByteSizeToString(long size)
	{
		double value = size;
		int unit = 0;
		while (Math.abs(value) >= 1024 && unit < UNITS.length - 1)
		{
			value /= 1024;
			unit++;
		}
		return String.format(java.util.Locale.ROOT, "%.1f %s", value, UNITS[unit]);
	}

	/**
	 * Measures the time elapsed between start() and stop().
	 */
	public static class Chrono
	{
		private long startNs, stopNs;

		public void start()
		{
			startNs = stopNs = System.nanoTime();
		}

		public void stop()
		{
			stopNs = System.nanoTime();
		}

		public String getDeltaMsStr(String label)
		{
			return label + " : " + (stopNs - startNs) / 1000000 + " ms";
		}
	}
}
