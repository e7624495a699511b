/*
 * Loads the PA gain table once, from the subclass's EEPROM block when it reads successfully and
 * otherwise from paGain.csv. configureLinearizationSettings then writes the table into the chunk
 * setter's static PA gain slots. initialize must run first, because data stays null until then.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import fr.m2m.hal.platform.portable.generic.calibration.eeprom.IEepromData;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;

import java.io.File;

public abstract class HardwareCalibrationGainPA implements IHardwareCalibrationPA
{
    public abstract IEepromData createEpromBlock();

    private static String DEFAULT_CALIB_FILE_NAME = "paGain";

    private final File calibrationFileRoot;
    private short[] data;

    private boolean initialized = false;
    private boolean fromCalibration;

    public HardwareCalibrationGainPA(final File calibrationFileRoot)
    {
        this.calibrationFileRoot = calibrationFileRoot;
    }

    @Override
    public boolean initialize()
    {
        IEepromData eeprom = createEpromBlock();

        if (eeprom.read())
        {
            this.data = eeprom.getData();
            // Drives the [CALIB] or [DEFAULT] tag in toString.
            fromCalibration = true;
        } else
        {
            this.data = new DefaultCalibrationValuesShort(new File(calibrationFileRoot, DEFAULT_CALIB_FILE_NAME + ".csv")).getData();
            fromCalibration = false;
        }

        this.initialized = true;
        return initialized;
    }

    @Override
    public boolean hasBeenInitialized()
    {
        return initialized;
    }

    // -----------------------------------------------------------------------

    @Override
    public void configureLinearizationSettings(IChunkCalibrationPASetter chunkSetter)
    {
        int idx = 0;
        for (short setting : data)
            chunkSetter.set_staticParam_pa_gain_value(idx++, setting);

        // Remaining slots repeat the last table value, so a 10-value table with 16 slots fills
        // slots 10 to 15 with data[9]. This needs a non-empty table whenever slots remain.
        final int staticParamSettingsCount = chunkSetter.count_staticParam_pa_gain_values();
        for (int i = idx; i < staticParamSettingsCount; i++)
            chunkSetter.set_staticParam_pa_gain_value(i, data[data.length - 1]);
    }

    // -----------------------------------------------------------------------

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("pa gain ");
        sb.append(fromCalibration ? "[CALIB]" : "[DEFAULT]");
        sb.append(" = {");
        if (data != null)
        {
            for (short v : data)
            {
                sb.append(" ");
                sb.append(v);
            }
        }
        sb.append(" }");
        return sb.toString();
    }
}
