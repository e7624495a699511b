package fr.hcm.client;

import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;

/**
 * Stand-in for the HCM (hardware control manager) client interface (fr.hcm.client.IHCMSystem), which no registry
 * serves: the memory figures the HAL's health monitor reads, and the power save mode of the unit.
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

	/**
	 * Powers the parts of the unit down or up.
	 */
	void setPowerSaveMode(EnumPowerSaveMode powerSaveMode);
}
