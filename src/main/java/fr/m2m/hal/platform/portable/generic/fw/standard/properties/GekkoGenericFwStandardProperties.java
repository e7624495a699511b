package fr.m2m.hal.platform.portable.generic.fw.standard.properties;

import fr.m2m.capture.properties.PropertiesHelper;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Holds firmware limits and calibration values read by load(); every field except frameVersion
 * keeps its default (0, 0.0 or null) until load() has run.
 */
public abstract class GekkoGenericFwStandardProperties extends PropertiesHelper implements IGekkoGenericFwStandardProperties {

    private final int frameVersion;

    private int countOfSalvoMax;
    private int countOfTimeSlotMax;
    private int frameSizeMax;

    private int digitWindowMinCapacity;
    private int digitWindowMaxCapacity;
    private int signalGateMinCapacity;
    private int signalGateMaxCapacity;
    private int signalGateCountMax;
    private int peakGateCountMax;

    private List<Integer> samplingperiodList;

    private double convPipeDelay;
    private double convOffsetEmission_A;
    private double convOffsetEmission_B;
    private double convGainAnaOffset;
    private double convGainNum1Offset;

    private double convAmplitudeMinValue;
    private double convAmplitudeMaxValue;
    private double convAmplitudeRefValue;

    private double paPipeDelay;
    private double paOffsetEmission_A;
    private double paOffsetEmission_B;
    private double paGainAnaOffset;
    private double paGainNum1Offset;

    private double paSumAmplitudeMinValue;
    private double paSumAmplitudeMaxValue;
    private double paSumAmplitudeRefValue;

    private double paElemAmplitudeMinValue;
    private double paElemAmplitudeMaxValue;
    private double paElemAmplitudeRefValue;

    private int version;
    private int timestamp;

    /**
     * These constants are the keys handed to PropertiesHelper when reading. Renaming one changes
     * which entry load() asks for.
     */
    public static enum PropertyNames {
        // Settings
        CountOfPAChannelMax,
        CountOfConvChannelMax,

        CountOfConvChannelEmissionMax,
        CountOfConvChannelReceptionMax,

        CountOfSalvoMax,
        CountOfTimeSlotMax,
        FrameSizeMax,
        StorageSpeedMax,
        StorageReservedFreeSpaceSize,

        DigitWindowMinCapacity,
        DigitWindowMaxCapacity,
        SignalGateMinCapacity,
        SignalGateMaxCapacity,
        SignalGateCountMax,
        PeakGateCountMax,

        SamplingPeriodList,

        ConvPipeDelay,
        ConvOffsetEmission_A,
        ConvOffsetEmission_B,
        ConvGainAnaOffset,
        ConvGainNum1Offset,

        ConvAmplitudeMinValue,
        ConvAmplitudeMaxValue,
        ConvAmplitudeRefValue,

        MonoERSeparatedFIRFreqMin,
        MonoERSeparatedFIRFreqMax,

        PAPipeDelay,
        PAOffsetEmission_A,

        PAOffsetEmission_B,
        PAGainAnaOffset,

        PAGainNum1Offset,
        PASumAmplitudeMinValue,
        PASumAmplitudeMaxValue,
        PASumAmplitudeRefValue,
        PAElemAmplitudeMinValue,
        PAElemAmplitudeMaxValue,
        PAElemAmplitudeRefValue,

        // Version
        VERSION,
        TIMESTAMP,
    }

    /**
     * The frame version comes from the subclass and is never read from either file.
     */
    public GekkoGenericFwStandardProperties(int frameVersion) {
        this.frameVersion = frameVersion;
    }

    @Override
    public void load(File propertiesFile, File fwFile) {

        // Entries are parsed into a local helper and copied into fields. The entries of this
        // object, which is itself a PropertiesHelper, are not filled by load().
        PropertiesHelper properties = new PropertiesHelper();
        try {
            properties.load(propertiesFile);
        }
        catch (IOException e) {
            // Any IOException on the generic file is turned into a HALInternalException, so
            // callers see one unchecked exception type for both files.
            throw new HALInternalException("Fail to load generic properties file \"" + propertiesFile.getAbsolutePath() + "\" !");
        }

        this.countOfSalvoMax = properties.getInt(PropertyNames.CountOfSalvoMax);
        this.countOfTimeSlotMax = properties.getInt(PropertyNames.CountOfTimeSlotMax);
        this.frameSizeMax = properties.getInt(PropertyNames.FrameSizeMax);

        this.digitWindowMinCapacity = properties.getInt(PropertyNames.DigitWindowMinCapacity);
        this.digitWindowMaxCapacity = properties.getInt(PropertyNames.DigitWindowMaxCapacity);
        this.signalGateMinCapacity = properties.getInt(PropertyNames.SignalGateMinCapacity);
        this.signalGateMaxCapacity = properties.getInt(PropertyNames.SignalGateMaxCapacity);
        this.signalGateCountMax = properties.getInt(PropertyNames.SignalGateCountMax);
        this.peakGateCountMax = properties.getInt(PropertyNames.PeakGateCountMax);

        // Parsed as a list of integers from a single entry.
        this.samplingperiodList = properties.getIntList(PropertyNames.SamplingPeriodList);

        this.convPipeDelay = properties.getDouble(PropertyNames.ConvPipeDelay);
        this.convOffsetEmission_A = properties.getDouble(PropertyNames.ConvOffsetEmission_A);
        this.convOffsetEmission_B = properties.getDouble(PropertyNames.ConvOffsetEmission_B);
        this.convGainAnaOffset = properties.getDouble(PropertyNames.ConvGainAnaOffset);
        this.convGainNum1Offset = properties.getDouble(PropertyNames.ConvGainNum1Offset);

        this.convAmplitudeMinValue = properties.getDouble(PropertyNames.ConvAmplitudeMinValue);
        this.convAmplitudeMaxValue = properties.getDouble(PropertyNames.ConvAmplitudeMaxValue);
        this.convAmplitudeRefValue = properties.getDouble(PropertyNames.ConvAmplitudeRefValue);

        this.paPipeDelay = properties.getDouble(PropertyNames.PAPipeDelay);
        this.paOffsetEmission_A = properties.getDouble(PropertyNames.PAOffsetEmission_A);
        this.paOffsetEmission_B = properties.getDouble(PropertyNames.PAOffsetEmission_B);
        this.paGainAnaOffset = properties.getDouble(PropertyNames.PAGainAnaOffset);
        this.paGainNum1Offset = properties.getDouble(PropertyNames.PAGainNum1Offset);

        this.paSumAmplitudeMinValue = properties.getDouble(PropertyNames.PASumAmplitudeMinValue);
        this.paSumAmplitudeMaxValue = properties.getDouble(PropertyNames.PASumAmplitudeMaxValue);
        this.paSumAmplitudeRefValue = properties.getDouble(PropertyNames.PASumAmplitudeRefValue);

        this.paElemAmplitudeMinValue = properties.getDouble(PropertyNames.PAElemAmplitudeMinValue);
        this.paElemAmplitudeMaxValue = properties.getDouble(PropertyNames.PAElemAmplitudeMaxValue);
        this.paElemAmplitudeRefValue = properties.getDouble(PropertyNames.PAElemAmplitudeRefValue);

        // Firmware version
        PropertiesHelper versionProperties = new PropertiesHelper();
        try {
            // The firmware file is handed over as a stream, while the generic file is passed as a
            // File.
            versionProperties.load(new FileInputStream(fwFile));
        }
        catch (IOException e) {
            throw new HALInternalException("Fail to load generic properties file \"" + fwFile.getAbsolutePath() + "\" !", e);
        }
        // Both firmware values are parsed as hexadecimal, so an entry of 1A gives 26.
        this.version = versionProperties.getInt(PropertyNames.VERSION, NumericFormat.HEXADECIMAL);
        this.timestamp = versionProperties.getInt(PropertyNames.TIMESTAMP, NumericFormat.HEXADECIMAL);
    }

    /**
     * Return the firmware version
     */
    @Override
    public int getFwVersion() {
        // Hex-parsed value from the firmware file. It stays 0 until load() succeeds.
        return this.version;
    }

    /**
     * Return the firmware timestamp
     */
    @Override
    public int getFwTimestamp() {
        return this.timestamp;
    }

    /**
     * Return the max salvo count
     */
    public int getCountOfSalvoMax() {
        return this.countOfSalvoMax;
    }

    /**
     * Return the max timeslot count
     */
    public int getCountOfTimeSlotMax() {
        return this.countOfTimeSlotMax;
    }

    /**
     * Return the max frame size
     */
    @Override
    public int getFrameSizeMax() {
        return this.frameSizeMax;
    }

    /**
     * Return the min capacity for a digit input window
     */
    public int getDigitWindowMinCapacity() {
        return this.digitWindowMinCapacity;
    }

    /**
     * Return the max capacity for a digit input window
     */
    public int getDigitWindowMaxCapacity() {
        return this.digitWindowMaxCapacity;
    }

    /**
     * Return the min capacity for a signal gate
     */
    public int getSignalGateMinCapacity() {
        return this.signalGateMinCapacity;
    }

    /**
     * Return the max capacity for a signal gate
     */
    public int getSignalGateMaxCapacity() {
        return this.signalGateMaxCapacity;
    }

    /**
     * Return the max count of signal gates
     */
    @Override
    public int getSignalGateCountMax() {
        return this.signalGateCountMax;
    }

    /**
     * Return the max count of peak gates
     */
    public int getPeakGateCountMax() {
        return this.peakGateCountMax;
    }

    /**
     * Return the supported list of sampling periods
     */
    public List<Integer> getSamplingPeriodList() {
        // Returns the stored list reference, not a copy.
        return this.samplingperiodList;
    }

    /**
     * Return the acquisition device pipe delay
     */
    @Override
    public double getConvPipeDelay() {
        return this.convPipeDelay;
    }

    /**
     * Return the acquisition device emission offset A
     */
    @Override
    public double getConvOffsetEmission_A() {
        return this.convOffsetEmission_A;
    }

    /**
     * Return the acquisition device emission offset B
     */
    @Override
    public double getConvOffsetEmission_B() {
        return this.convOffsetEmission_B;
    }

    /**
     * Return the acquisition device analog offset gain
     */
    public double getConvGainAnaOffset() {
        return this.convGainAnaOffset;
    }

    /**
     * Return the acquisition device Num1 offset gain
     */
    public double getConvGainNum1Offset() {
        return this.convGainNum1Offset;
    }

    /**
     * Return the acquisition device amplitude min value
     */
    @Override
    public double getConvAmplitudeMinValue() {
        return this.convAmplitudeMinValue;
    }

    /**
     * Return the acquisition device amplitude max value
     */
    @Override
    public double getConvAmplitudeMaxValue() {
        return this.convAmplitudeMaxValue;
    }

    /**
     * Return the acquisition device amplitude ref value
     */
    @Override
    public double getConvAmplitudeRefValue() {
        return this.convAmplitudeRefValue;
    }

    /**
     * Return the acquisition unit pipe delay
     */
    @Override
    public double getPAPipeDelay() {
        return this.paPipeDelay;
    }

    /**
     * Return the acquisition unit emission offset A
     */
    @Override
    public double getPAOffsetEmission_A() {
        return this.paOffsetEmission_A;
    }

    /**
     * Return the acquisition unit emission offset B
     */
    @Override
    public double getPAOffsetEmission_B() {
        return this.paOffsetEmission_B;
    }

    /**
     * Return the acquisition unit analog offset gain
     */
    public double getPAGainAnaOffset() {
        return this.paGainAnaOffset;
    }

    /**
     * Return the acquisition unit Num1 offset gain
     */
    public double getPAGainNum1Offset() {
        return this.paGainNum1Offset;
    }

    /**
     * Return the acquisition unit global amplitude min value
     */
    @Override
    public double getPASumAmplitudeMinValue() {
        return this.paSumAmplitudeMinValue;
    }

    /**
     * Return the acquisition unit global amplitude max value
     */
    @Override
    public double getPASumAmplitudeMaxValue() {
        return this.paSumAmplitudeMaxValue;
    }

    /**
     * Return the acquisition unit global amplitude ref value
     */
    @Override
    public double getPASumAmplitudeRefValue() {
        return this.paSumAmplitudeRefValue;
    }

    /**
     * Return the acquisition unit element amplitude min value
     */
    public double getPAElemAmplitudeMinValue() {
        return this.paElemAmplitudeMinValue;
    }

    /**
     * Return the acquisition unit element amplitude max value
     */
    public double getPAElemAmplitudeMaxValue() {
        return this.paElemAmplitudeMaxValue;
    }

    /**
     * Return the acquisition unit element amplitude ref value
     */
    public double getPAElemAmplitudeRefValue() {
        return this.paElemAmplitudeRefValue;
    }

    /**
     * Return the frame version
     */
    @Override
    public int getFrameVersion() {
        // Fixed at construction and unaffected by load().
        return frameVersion;
    }
}
