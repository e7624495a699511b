/*
 * Configures the generic hardware calibration manager for Gekko with one high-tension convolution
 * group and two gain groups, and acts as the factory for its calibration channels. The data
 * provider and calibration root are kept here because the Gekko gain channels need them to reach
 * their EEPROM blocks. The high-tension PA channel uses the generic 16-group implementation, built
 * from the root alone.
 */
package fr.m2m.hal.platform.portable.gekko.calibration;

import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationHTPAGroup16;
import fr.m2m.hal.platform.portable.generic.calibration.HardwareCalibrationManager;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationChannel;
import fr.m2m.hal.platform.portable.generic.calibration.IHardwareCalibrationPA;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

public class GekkoHardwareCalibrationManager extends HardwareCalibrationManager {
    /**
     * Both counts go to the superclass; the gain count is also passed to the convolution gain
     * channel, whose EEPROM factory accepts exactly indexes 0 and 1.
     */
    private static final int GROUP_CONV_HT_COUNT = 1;
    private static final int GROUP_CONV_GAIN_COUNT = 2;
    private final IDataProvider dataProvider;
    private final File calibrationFileRoot;


    public GekkoHardwareCalibrationManager(IDataProvider dataProvider,
                                           IPlatformProperties platformProperties,
                                           File calibrationFileRoot) {
        super(GROUP_CONV_HT_COUNT,
              GROUP_CONV_GAIN_COUNT,
              calibrationFileRoot,
              platformProperties);
        this.dataProvider = dataProvider;
        this.calibrationFileRoot = calibrationFileRoot;
    }


    @Override public IHardwareCalibrationChannel createHardwareCalibrationGainConvLegacy() {
        return new GekkoHardwareCalibrationGainConv(dataProvider, GROUP_CONV_GAIN_COUNT,
                                                    calibrationFileRoot);
    }


    @Override public IHardwareCalibrationPA createHardwareCalibrationGainPA() {
        return new GekkoHardwareCalibrationGainPA(dataProvider, calibrationFileRoot);
    }

    /**
     * Unlike the two gain channels, this one receives no data provider, only the calibration root.
     */
    @Override public IHardwareCalibrationChannel createHardwareCalibrationHTPA() {
        return new HardwareCalibrationHTPAGroup16(calibrationFileRoot);
    }
}
