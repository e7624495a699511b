/*
 * Builds the EEPROM block that stores conventional gain calibration for this board. The block is
 * read through the data provider given at construction, and only group 0 has one.
 */
package fr.m2m.hal.platform.portable.mantis.calibration;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationGainConvLegacy;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.EepromBlockShortASCII;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * Manage calibration gain for legacy conventional transducer configuration
 */
public class MantisHardwareCalibrationGainConv extends HardwareCalibrationGainConvLegacy
{

    /**
     * Kept so that each block created later reads through the same provider.
     */
    private final IDataProvider dataProvider;

    public MantisHardwareCalibrationGainConv(IDataProvider dataProvider, int groupCount, File calibrationFileRoot)
    {
        super(groupCount, calibrationFileRoot);
        this.dataProvider = dataProvider;
    }

    @Override
    public IEepromData createEpromBlock(int groupIdx)
    {
        // Only group 0 is mapped. Any other index, negative ones included, falls through to the
        // exception below.
        switch (groupIdx) {
            case 0:
                // A new ASCII short block is built on every call with the fixed arguments 1, 768
                // and 256, and nothing is cached.
                return new EepromBlockShortASCII(this.dataProvider, 1, 768, 256);
        }

        throw new HALInternalException("Invalid group conv " + groupIdx);
    }

}
