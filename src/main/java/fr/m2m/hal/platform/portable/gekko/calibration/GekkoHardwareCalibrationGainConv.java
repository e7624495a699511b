/*
 * Supplies the EEPROM storage for the legacy convolution-gain calibration, one short-ASCII block
 * per gain group, each read through the data provider.
 */
package fr.m2m.hal.platform.portable.gekko.calibration;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationGainConvLegacy;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.EepromBlockShortASCII;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

public class GekkoHardwareCalibrationGainConv extends HardwareCalibrationGainConvLegacy {
    private final IDataProvider dataProvider;


    public GekkoHardwareCalibrationGainConv(IDataProvider dataProvider, int groupCount, File rootDir) {
        super(groupCount, rootDir);
        this.dataProvider = dataProvider;
    }


    @Override
    public IEepromData createEpromBlock(int index) {
        // Only indexes 0 and 1 are valid, matching the two gain groups the Gekko calibration
        // manager passes as groupCount; the two blocks differ only in their second argument, and
        // any other index throws HALInternalException.
        switch (index) {
            case 0: {
                return new EepromBlockShortASCII(dataProvider,
                                                 1, 768, 256);
            }
            case 1: {
                return new EepromBlockShortASCII(dataProvider,
                                                 2, 768, 256);
            }
            default: {
                throw new HALInternalException("Invalid group conv " + index);
            }
        }
    }
}
