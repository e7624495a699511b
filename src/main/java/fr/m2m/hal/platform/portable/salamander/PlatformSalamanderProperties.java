/*
 * Supplies Salamander platform properties: the emulation flag picks the reported platform, fixed
 * channel pairs define conversion crosstalk, and a sensor revision maps to a temperature cut
 * value.
 */
package fr.m2m.hal.platform.portable.salamander;

import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGenericProperties;

public class PlatformSalamanderProperties extends PlatformGekkoGenericProperties
{
	public PlatformSalamanderProperties(EnumMuxUS muxUS, boolean emulationMode)
	{
		super(emulationMode,muxUS);
	}

	public boolean hasConvCrossTalk(int fwCrossTalkChannel, int targetChannel)
	{
		// Symmetric: pairs 1–2 and 3–4 in either order return true, while any other pair,
		// including a channel with itself, returns false.
		return  (fwCrossTalkChannel == 1 && targetChannel == 2) ||
				(fwCrossTalkChannel == 2 && targetChannel == 1) ||
				(fwCrossTalkChannel == 3 && targetChannel == 4) ||
				(fwCrossTalkChannel == 4 && targetChannel == 3) ;
	}

	@Override
	public EnumPlatform getPlatform()
	{
		return useEmulation()?EnumPlatform.SALAMANDER_EMU:EnumPlatform.SALAMANDER;
	}

	@Override
	public double convertTemperatureCutSensorRevision(int temperatureCutRevision)
	{
		double toRet = 0.0;

		// Revision 0 gives 60.0 and revision 1 gives 80.0; any other revision throws.
		switch(temperatureCutRevision)
		{
			case 0:
				toRet = 60.0;
				break;
			case 1:
				toRet = 80.0;
				break;
			default:
				throw new HALUnsupportedOperationException();
		}

		return toRet;
	}
}
