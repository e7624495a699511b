package fr.hcm.client;

import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the HCM (hardware control manager) client (fr.hcm.client.HCMSystem), which no registry serves:
 * reports this machine's free memory and swap, read from /proc/meminfo. As the paging file of the system the HCM
 * runs on backs its physical memory, the paging file space available counts the available memory and the free swap.
 * This machine has no power to switch: the power save mode asked is only reported.
 */
public class HCMSystem implements IHCMSystem
{
	private static final Path MEMINFO = Paths.get("/proc/meminfo");

	private boolean initialized = false;

	public boolean isFullyInitialized()
	{
		return initialized;
	}

	public void initialize()
	{
		initialized = Files.isReadable(MEMINFO);
	}

	@Override
	public long getAvailablePhysicalMemorySize()
	{
		return readMemInfo("MemAvailable");
	}

	@Override
	public long getAvailablePagingFileSize()
	{
		return readMemInfo("MemAvailable") + readMemInfo("SwapFree");
	}

	@Override
	public void setPowerSaveMode(EnumPowerSaveMode powerSaveMode)
	{
		System.out.println("HCM power save mode: " + powerSaveMode);
	}

	/**
	 * @return the value in KB of a /proc/meminfo entry.
	 */
	private static long readMemInfo(String name)
	{
		try
		{
			for (String line : Files.readAllLines(MEMINFO))
				if (line.startsWith(name + ":"))
					return Long.parseLong(line.replaceAll("[^0-9]", ""));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		throw new IllegalStateException(name + " not found in " + MEMINFO);
	}
}
