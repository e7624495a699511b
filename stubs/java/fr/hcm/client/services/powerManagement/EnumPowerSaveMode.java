package fr.hcm.client.services.powerManagement;

/**
 * Stand-in for the HCM client's power save modes (fr.hcm.client.services.powerManagement.EnumPowerSaveMode),
 * which no registry serves: no power saving, or the ultrasound part powered down.
 */
public enum EnumPowerSaveMode
{
	PSM_None,
	PSM_NoUS
}
