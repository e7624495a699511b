/*
 * Wraps another IDataProvider, logs calls through LogSettings, then delegates each one with the
 * same arguments and returns its result unchanged. Session, acquisition, settings, EEPROM, coder,
 * jog, FPGA info and K7 calls are logged, and boolean or mask arguments are included in the
 * message where present. Stream calls (beginStream, updateStream, checkStream, endStream,
 * monitorStream), timerAcquisition, isSessionOpened, isAcquisitionPaused and the flash slot
 * queries pass through without logging. It keeps no state of its own, so session and acquisition
 * flags come from the wrapped provider.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class DataProviderLogWrapper implements IDataProvider
{
    /**
     * Wrapped provider; every method forwards to it and adds nothing to the result.
     */
    private final IDataProvider dp;

    public DataProviderLogWrapper(IDataProvider dp)
    {
        this.dp = dp;
    }

    @Override
    public EDPCSessionError openSession(int jvmPid, int slot, boolean force)
    {
        // The log line is written before the call, so it appears even when the open fails or
        // throws.
        LogSettings.printLn("jvmPid="+jvmPid+", slot="+slot+", force="+force);
        return dp.openSession(jvmPid, slot, force);
    }

    @Override
    public boolean isSessionOpened()
    {
        // Not logged, and answered entirely by the wrapped provider.
        return dp.isSessionOpened();
    }

    @Override
    public boolean closeSession()
    {
        // The argument-less log call comes before delegation, as in every logged method below.
        LogSettings.printLn();
        return dp.closeSession();
    }

    @Override
    public boolean startAcquisition()
    {
        LogSettings.printLn();
        return dp.startAcquisition();
    }

    @Override
    public boolean triggerAcquisition()
    {
        LogSettings.printLn();
        return dp.triggerAcquisition();
    }

    @Override
    public boolean stopAcquisition()
    {
        LogSettings.printLn();
        return dp.stopAcquisition();
    }

    @Override
    public int timerAcquisition()
    {
        // Not logged, like the stream and flash slot queries.
        return dp.timerAcquisition();
    }

    @Override
    public boolean resetStorageManager()
    {
        LogSettings.printLn();
        return dp.resetStorageManager();
    }

    @Override
    public boolean getCoderValues(ByteBuffer buffer)
    {
        LogSettings.printLn();
        return dp.getCoderValues(buffer);
    }

    @Override
    public boolean setCoderValues(ByteBuffer buffer, int mask)
    {
        LogSettings.printLn();
        return dp.setCoderValues(buffer, mask);
    }

    @Override
    public boolean updateSettings(ByteBuffer cmds, int cmdsFrameInc,
            int cmdsCount, ByteBuffer errs, int errsFrameInc, int errsCount)
    {
        LogSettings.printLn();
        // When the wrapped provider is a DataProvider, its direct-buffer check still applies, and
        // any exception it throws reaches the caller after this log line.
        return dp.updateSettings(cmds, cmdsFrameInc, cmdsCount, errs, errsFrameInc, errsCount);
    }

    @Override
    public boolean beginStream(ByteBuffer buffer)
    {
        // Stream calls pass straight through without logging.
        return dp.beginStream(buffer);
    }

    @Override
    public boolean endStream()
    {
        return dp.endStream();
    }

    @Override
    public int updateStream(int rdOffset)
    {
        return dp.updateStream(rdOffset);
    }

    @Override
    public int checkStream()
    {
        return dp.checkStream();
    }

    @Override
    public int getVersion()
    {
        LogSettings.printLn();
        return dp.getVersion();
    }

    @Override
    public int getTimestamp()
    {
        LogSettings.printLn();
        return dp.getTimestamp();
    }

    @Override
    public int getFlashTimestamp(int slot)
    {
        // Flash slot queries are not logged, unlike the other info getters.
        return dp.getFlashTimestamp(slot);
    }

    @Override
    public int getFlashVersion(int slot)
    {
        return dp.getFlashVersion(slot);
    }

    @Override
    public int getTemperature()
    {
        LogSettings.printLn();
        return dp.getTemperature();
    }

    @Override
    public int getVccint()
    {
        LogSettings.printLn();
        return dp.getVccint();
    }

    @Override
    public int getVccaux()
    {
        LogSettings.printLn();
        return dp.getVccaux();
    }

    @Override
    public boolean resetCoder(int resetMask)
    {
        // The mask is logged in decimal, as produced by string concatenation.
        LogSettings.printLn("resetMask="+resetMask);
        return dp.resetCoder(resetMask);
    }

    @Override
    public boolean isAcquisitionPaused()
    {
        // Not logged, whereas isAcquisitionStarted below is.
        return dp.isAcquisitionPaused();
    }

    @Override
    public boolean setAcquisitionPause(boolean pause)
    {
        // The requested pause state is logged before it is sent down.
        LogSettings.printLn("pause="+pause);
        return dp.setAcquisitionPause(pause);
    }

    @Override
    public boolean setAcquisitionPauseResumeFromCoderEnable(boolean enable)
    {
        LogSettings.printLn("enable="+enable);
        return dp.setAcquisitionPauseResumeFromCoderEnable(enable);
    }

    @Override
    public boolean startStopCoder(boolean startStop)
    {
        // The start/stop argument is logged before delegation; startStopTimer below does the same.
        LogSettings.printLn("startStop="+startStop);
        return dp.startStopCoder(startStop);
    }

    @Override
    public boolean startStopTimer(boolean startStop)
    {
        LogSettings.printLn("startStop="+startStop);
        return dp.startStopTimer(startStop);
    }

    @Override
    public boolean writeEprom(int eepId, ByteBuffer values, int offset, int count)
    {
        LogSettings.printLn();
        // Only the fact of an EEPROM transfer is logged, not the id, offset or count.
        return dp.writeEprom(eepId, values, offset, count);
    }

    @Override
    public boolean readEprom(int eepId, ByteBuffer values, int offset, int count)
    {
        LogSettings.printLn();
        // The log line comes before the transfer, so it records the attempt whatever the result.
        return dp.readEprom(eepId, values, offset, count);
    }

    @Override
    public boolean monitorStream(FloatBuffer buffers)
    {
        // Not logged, like the other stream calls.
        return dp.monitorStream(buffers);
    }

    @Override
    public boolean incrementCoder(int nSource, int nIncrement)
    {
        LogSettings.printLn();
        // Jog calls log without their source or step values.
        return dp.incrementCoder(nSource, nIncrement);
    }

    @Override
    public boolean decrementCoder(int nSource, int nDecrement)
    {
        LogSettings.printLn();
        return dp.decrementCoder(nSource, nDecrement);
    }

    @Override
    public boolean isAcquisitionStarted()
    {
        LogSettings.printLn();
        // Logged on every query, even though it only reads state from the wrapped provider.
        return dp.isAcquisitionStarted();
    }

    @Override
    public boolean K7Reset()
    {
        LogSettings.printLn();
        // Each K7 call from here on logs before delegating, including the plain getters.
        return dp.K7Reset();
    }

    @Override
    public boolean K7Configure()
    {
        LogSettings.printLn();
        return dp.K7Configure();
    }

    @Override
    public boolean K7Initialize()
    {
        LogSettings.printLn();
        return dp.K7Initialize();
    }

    @Override
    public boolean isK7Ready()
    {
        LogSettings.printLn();
        return dp.isK7Ready();
    }

    @Override
    public int getK7Version()
    {
        LogSettings.printLn();
        return dp.getK7Version();
    }

    @Override
    public int getK7Timestamp()
    {
        LogSettings.printLn();
        return dp.getK7Timestamp();
    }

    @Override
    public int getK7Temperature()
    {
        LogSettings.printLn();
        return dp.getK7Temperature();
    }

    @Override
    public int getK7Vccint()
    {
        LogSettings.printLn();
        return dp.getK7Vccint();
    }

    @Override
    public int getK7Vccaux()
    {
        LogSettings.printLn();
        return dp.getK7Vccaux();
    }

    @Override
    public int getK7Vccbram()
    {
        LogSettings.printLn();
        // Like the other K7 getters, the value read is returned without being logged.
        return dp.getK7Vccbram();
    }
}
