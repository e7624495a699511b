/*
 * Builds one dB-to-dB conventional gain linearization table per group. Each group's table comes
 * from the subclass's EEPROM block when it reads successfully, and otherwise from a default CSV
 * file. Channels map to groups in pairs, and linearizeValue and getMaxValue look up that group's
 * LinearizationTool, so initialize must run before them.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;

import java.io.File;

public abstract class HardwareCalibrationGainConvLegacy implements IHardwareCalibrationChannel
{
    private final LinearizationTool[] linearizationTool;

    private static String DEFAULT_CALIB_FILE_NAME = "convGain_db2db_";

    private final File calibrationFileRoot;

    /**
     * Result array passed to LinearizationTool on each call and reassigned from its return value,
     * so one array can serve repeated calls.
     */
    private double[] cacheResult;

    /**
     * Supplies one group's EEPROM block; its read() decides whether that group's table comes from
     * calibration data or from the default file.
     */
    public abstract IEepromData createEpromBlock(final int group);

    private boolean initialized = false;
    /**
     * Overwritten for each group in initialize, so it reflects only the last group loaded.
     */
    private boolean fromCalibration;

    private final double TABLE_STEP = 1;
    private final double TABLE_PRECISION = 10;

    public HardwareCalibrationGainConvLegacy(final int groupCount, final File calibrationFileRoot)
    {
        this.calibrationFileRoot = calibrationFileRoot;
        this.linearizationTool = new LinearizationTool[groupCount];
    }

    @Override
    public boolean initialize()
    {
        for (int group = 0; group < linearizationTool.length; group++)
        {
            final short[] calibrationTab;
            IEepromData eeprom = createEpromBlock(group);
            if (eeprom.read())
            {
                calibrationTab = eeprom.getData();
                fromCalibration = true;
            } else
            {
                // The default file name follows the group's channel pair, so group 1 reads
                // convGain_db2db_3-4.csv.
                calibrationTab = new DefaultCalibrationValuesShort(new File(calibrationFileRoot, DEFAULT_CALIB_FILE_NAME + convertGroupToCh(group) + ".csv")).getData();
                fromCalibration = false;
            }
            linearizationTool[group] = new LinearizationTool(calibrationTab, TABLE_STEP, TABLE_PRECISION);
        }
        this.initialized = true;
        return initialized;
    }

    @Override
    public boolean hasBeenInitialized()
    {
        return initialized;
    }

    @Override
    public int getChannelCount()
    {
        // Two channels per group, so 2 groups give 4 channels, which getChannelName labels 1 to 4.
        return linearizationTool.length * 2;
    }

    @Override
    public String getChannelName(final int channelIdx)
    {
        return "" + (channelIdx + 1);
    }

    // -----------------------------------------------------------------------

    private String convertGroupToCh(final int group)
    {
        final int ch = group * 2 + 1;
        return "" + ch + "-" + (ch + 1);
    }

    private static int getTableIdx(final int channelIdx)
    {
        // Only channels 0 to 3 are accepted, so only the first two groups' tables can be reached,
        // however many groups were built.
        return switch (channelIdx)
                {
                    case 0, 1 -> 0;
                    case 2, 3 -> 1;
                    default -> throw new HALInternalException("Invalid conventional channel \"" + channelIdx + "\"");
                };
    }

    @Override
    public double linearizeValue(final int channelIdx, final double rawDynamicValue)
    {
        final int tableIdx = getTableIdx(channelIdx);
        cacheResult = linearizationTool[tableIdx].getValueLinearized(rawDynamicValue, cacheResult);
        // A positive second element from the tool is treated as the value lying outside the
        // calibration table and is raised as an error; otherwise the first element is the
        // linearized result.
        if (cacheResult[1] > 0)
        {
            throw new HALInternalException("Conv gain value out of calibration table! <channelIdx=" + channelIdx + ",value=" + rawDynamicValue + ">");
        }
        return cacheResult[0];
    }

    /**
     * @return the minimum value in dB that we can linearize
     */
    @Override
    public double getMinValue(int idx)
    {
        return 0;
    }

    /**
     * @return the maximum value in dB that we can linearize
     */
    @Override
    public double getMaxValue(int channelIdx)
    {
        final int tableIdx = getTableIdx(channelIdx);
        // Table entries are spaced TABLE_STEP apart starting from 0, so a 61-entry table gives a
        // maximum of 60.
        return (linearizationTool[tableIdx].getCalibrationTable().length - 1) * TABLE_STEP;
    }

    // -----------------------------------------------------------------------

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < linearizationTool.length; i++)
        {
            sb.append("conv gain (db2db) #");
            sb.append(i);
            sb.append(fromCalibration ? " [CALIB]" : " [DEFAULT]");
            sb.append(" = {");
            if (linearizationTool[i].getCalibrationTable() != null)
            {
                for (short v : linearizationTool[i].getCalibrationTable())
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
