/*
 * Provides the one EEPROM block for phased-array gain calibration. It is a raw short block built
 * on the data provider given to the constructor, while the calibration file root goes to the
 * parent class.
 */
package fr.m2m.hal.platform.portable.mantis.calibration;

import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationGainPA;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.EepromBlockShortRaw;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * Manage HW calibration for Phased Array transducer, gain only
 */
public class MantisHardwareCalibrationGainPA extends HardwareCalibrationGainPA
{
    private final IDataProvider dataProvider;

    public MantisHardwareCalibrationGainPA(IDataProvider dataProvider, File calibrationFileRoot)
    {
        super(calibrationFileRoot);
        this.dataProvider = dataProvider;
    }

    @Override
    public IEepromData createEpromBlock()
    {
        // Each call builds a fresh block with the same fixed arguments, so callers must not count
        // on getting the same instance twice.
        return new EepromBlockShortRaw(this.dataProvider, 1, 1024, 1024);
    }

}
