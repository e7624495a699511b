package fr.cea.impact.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the CEA IMPACT version helpers (fr.cea.impact.util.VersionTools), which no registry serves:
 * parses software versions written "major.minor.hotfix bBuild", e.g. "4.0.2 b5".
 */
public class VersionTools
{
	private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?(?:\\s*b(\\d+))?.*");

	public static VersionId getSoftwareVersionId(String version)
	{
		Matcher matcher = VERSION.matcher(version.trim());
		if (!matcher.matches())
			throw new IllegalArgumentException("Invalid software version: " + version);
		return new VersionId(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
				matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3)),
				matcher.group(4) == null ? 0 : Integer.parseInt(matcher.group(4)));
	}

	public static class VersionId
	{
		private final int major, minor, hotfix, build;

		public VersionId(int major, int minor, int hotfix, int build)
		{
			this.major = major;
			this.minor = minor;
			this.hotfix = hotfix;
			this.build = build;
		}

		public int getMajor() { return major; }

		public int getMinor() { return minor; }

		public int getHotfix() { return hotfix; }

		/**
		 * @return an id ordered as the versions are (major, then minor, hotfix and build).
		 */
		public long getId()
		{
			return ((major * 1000L + minor) * 1000L + hotfix) * 100000L + build;
		}
	}
}
