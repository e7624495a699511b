/*
 * Holds the default db2lin conventional gain tables, one short array per channel group. initialize
 * loads them from CSV files and configureLinearizationSettings pushes them into a chunk setter.
 * initialize must run before configuration, because each group's array is null until then.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationConvSetter;

import java.io.File;

public class HardwareCalibrationGainConv implements IHardwareCalibrationConv
{
    private static String DEFAULT_CALIB_FILE_NAME = "convGain_db2lin_";

    private final File calibrationFileRoot;
    private final short[][] data;

    private boolean initialized = false;
    /**
     * Nothing in this class sets it to true, so toString tags every group [DEFAULT].
     */
    private boolean fromCalibration;

    public HardwareCalibrationGainConv(final int groupCount, final File calibrationFileRoot)
    {
        this.calibrationFileRoot = calibrationFileRoot;
        this.data = new short[groupCount][];
    }

    @Override
    public boolean initialize()
    {
        for (int group = 0; group < data.length; group++)
        {
            // The file name comes from the group index: group 0 reads convGain_db2lin_1-2.csv and
            // group 1 reads convGain_db2lin_3-4.csv.
            DefaultCalibrationValuesShort dcvs = new DefaultCalibrationValuesShort(new File(calibrationFileRoot, DEFAULT_CALIB_FILE_NAME + convertGroupToCh(group) + ".csv"));
            data[group] = dcvs.getData();
        }
        fromCalibration = false;

        this.initialized = true;
        return initialized;
    }

    @Override
    public boolean hasBeenInitialized()
    {
        return initialized;
    }

    // -----------------------------------------------------------------------

    private String convertGroupToCh(final int group)
    {
        final int ch = group * 2 + 1;
        return "" + ch + "-" + (ch + 1);
    }

    @Override
    public void configureLinearizationSettings(final IChunkCalibrationConvSetter chunkSetter)
    {
        for (int group = 0; group < data.length; group++)
        {
            int idx = 0;
            final short[] settings = data[group];

            for (short setting : settings)
                chunkSetter.set_staticParam_conv_gain_value(group, idx++, setting);

            // Slots past the loaded values repeat the group's last value, so 5 values and 8 slots
            // put the fifth value into slots 5 to 7. This needs at least one loaded value whenever
            // slots remain.
            final int staticParamSettingsCount = chunkSetter.count_staticParam_conv_gain_values(group);
            for (int i = idx; i < staticParamSettingsCount; i++)
                chunkSetter.set_staticParam_conv_gain_value(group, i, settings[settings.length - 1]);
        }
    }

    // -----------------------------------------------------------------------

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++)
        {
            sb.append("conv gain (db2lin) #");
            sb.append(i);
            sb.append(fromCalibration ? " [CALIB]" : " [DEFAULT]");
            sb.append(" = {");

            if (data[i] != null)
            {
                for (short v : data[i])
                {
                    sb.append(" ");
                    sb.append(v);
                }
            }
            sb.append(" }\n");
        }
        return sb.toString();
    }
}
