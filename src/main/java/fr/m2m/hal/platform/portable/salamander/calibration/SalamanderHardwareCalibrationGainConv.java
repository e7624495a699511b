/*
 * Supplies the conventional gain calibration for this platform. Each conv group index maps to its
 * own EEPROM block, which is read through the data provider given at construction. The group count
 * and the calibration file root go to the parent class.
 */
package fr.m2m.hal.platform.portable.salamander.calibration;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationGainConvLegacy;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.EepromBlockShortASCII;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * Conventional gain calibration, one EEPROM block per conv group.
 */
public class SalamanderHardwareCalibrationGainConv extends HardwareCalibrationGainConvLegacy {

    private final IDataProvider dataProvider;

    public SalamanderHardwareCalibrationGainConv(IDataProvider dataProvider, int groupConvGainCount, File calibrationFileRoot) {
        super(groupConvGainCount, calibrationFileRoot);
        this.dataProvider = dataProvider;
    }

    @Override
    public IEepromData createEpromBlock(int groupIdx) {
        // Only groups 0 and 1 have a block. Each block is 0x100 long and starts at 0x300 or 0x500.
        // Any other index throws HALInternalException, so the group count passed to the parent
        // must not exceed 2.
        switch (groupIdx) {
        case 0:
            return new EepromBlockShortASCII(this.dataProvider, 1, 0x300, 0x100);
        case 1:
            return new EepromBlockShortASCII(this.dataProvider, 1, 0x500, 0x100);
        default:
            throw new HALInternalException("Invalid group conv " + groupIdx);
        }
    }
}
