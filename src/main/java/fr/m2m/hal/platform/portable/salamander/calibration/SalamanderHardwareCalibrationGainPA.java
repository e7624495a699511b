/*
 * Supplies phased-array gain calibration for this platform from a single EEPROM block, read
 * through the data provider given at construction. The calibration file root goes to the parent
 * class.
 */
package fr.m2m.hal.platform.portable.salamander.calibration;

import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationGainPA;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.EepromBlockShortRaw;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * PA gain calibration, read from a single EEPROM block.
 */
public class SalamanderHardwareCalibrationGainPA extends HardwareCalibrationGainPA {

    private final IDataProvider dataProvider;

    public SalamanderHardwareCalibrationGainPA(IDataProvider dataProvider, File calibrationFileRoot) {
        super(calibrationFileRoot);
        this.dataProvider = dataProvider;
    }

    @Override
    public IEepromData createEpromBlock() {
        // The block starts at 0x600 and spans 0x400. It uses the raw block type rather than the
        // ASCII type that the conv groups use.
        return new EepromBlockShortRaw(this.dataProvider, 1, 0x600, 0x400);
    }
}
