/*
 * Supplies the single raw-short EEPROM block holding the power-amplifier gain calibration, read
 * through the given data provider; unlike the convolution gain, it takes no per-group index.
 */
package fr.m2m.hal.platform.portable.gekko.calibration;

import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationGainPA;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.EepromBlockShortRaw;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

public class GekkoHardwareCalibrationGainPA extends HardwareCalibrationGainPA {
    private final IDataProvider dataProvider;


    public GekkoHardwareCalibrationGainPA(IDataProvider dataProvider, File rootDir) {
        super(rootDir);
        this.dataProvider = dataProvider;
    }


    @Override
    public IEepromData createEpromBlock() {
        return new EepromBlockShortRaw(dataProvider,
                                       1, 1024, 1024);
    }
}
