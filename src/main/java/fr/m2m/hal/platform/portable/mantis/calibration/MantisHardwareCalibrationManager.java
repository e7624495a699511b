/*
 * Wires the generic calibration manager to this board. The constructor declares one conventional
 * HT group and one conventional gain group to the parent. The three factory overrides then build
 * the gain-conv, gain-PA and HT-PA calibration objects from the stored data provider and
 * calibration root.
 */
package fr.m2m.hal.platform.portable.mantis.calibration;

import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationHTPAPolarized;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationManager;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationChannel;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationPA;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * Hardware calibration manager for basic Mantis board
 */
public class MantisHardwareCalibrationManager extends HardwareCalibrationManager
{
    /**
     * These group counts are handed to the parent. The gain count has to stay 1, because
     * MantisHardwareCalibrationGainConv only builds an EEPROM block for group 0 and throws for any
     * other index.
     */
    private final static int GROUP_CONV_HT_COUNT = 1;
    private final static int GROUP_CONV_GAIN_COUNT = 1;

    private final IDataProvider      dataProvider;
    private final File               calibrationFileRoot;

    public MantisHardwareCalibrationManager(IDataProvider dataProvider, IPlatformProperties platformProperties, File calibrationFileRoot)
    {
        super(GROUP_CONV_HT_COUNT, GROUP_CONV_GAIN_COUNT, calibrationFileRoot, platformProperties);
        this.dataProvider = dataProvider;
        this.calibrationFileRoot = calibrationFileRoot;
    }

    @Override
    public IHardwareCalibrationChannel createHardwareCalibrationGainConvLegacy()
    {
        // Passes the same gain group count the parent received, so the manager and the gain object
        // agree on a single group.
        return new MantisHardwareCalibrationGainConv(this.dataProvider, GROUP_CONV_GAIN_COUNT,this.calibrationFileRoot);
    }

    @Override
    public IHardwareCalibrationPA createHardwareCalibrationGainPA()
    {
        return new MantisHardwareCalibrationGainPA(this.dataProvider, this.calibrationFileRoot);
    }

    @Override
    public IHardwareCalibrationChannel createHardwareCalibrationHTPA()
    {
        // HT-PA calibration is built from the calibration root alone, so the data provider is not
        // passed to it.
        return new HardwareCalibrationHTPAPolarized(this.calibrationFileRoot);
    }

}
