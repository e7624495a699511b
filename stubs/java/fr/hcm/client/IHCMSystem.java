package fr.hcm.client;

/**
 * Stand-in for the HCM (hardware control manager) client interface (fr.hcm.client.IHCMSystem), which no registry
 * serves: the memory figures the HAL's health monitor reads.
 */
public interface IHCMSystem
{
	/**
	 * @return the physical memory available, in KB.
	 */
	long getAvailablePhysicalMemorySize();

	/**
	 * @return the memory that can still be committed (physical memory and paging file), in KB.
	 */
	long getAvailablePagingFileSize();
}
