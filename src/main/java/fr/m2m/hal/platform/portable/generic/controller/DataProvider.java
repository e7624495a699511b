/*
 * Implements IDataProvider by forwarding calls to a DataProviderC it creates itself, supplying the
 * platform id and CPU revision given at construction when a session is opened. On top of the
 * native calls it keeps two flags: sessionOpened follows openSession and closeSession, and
 * acquisitionStarted follows startAcquisition and stopAcquisition, whatever the native calls
 * return. openSession also times the native open, closes the session again on failure and maps the
 * native integer code to EDPCSessionError. updateSettings rejects non-direct buffers before
 * handing them down.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.lowlevel.DataProviderC;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class DataProvider implements IDataProvider
{
    /**
     * The one native object behind every call; hashCode is also taken from it.
     */
    private final DataProviderC dpc = new DataProviderC();
    /**
     * Set only by openSession on the exact no-error code and cleared by closeSession; never
     * re-checked against the native side.
     */
    private boolean sessionOpened = false;

    /**
     * Fixed for the instance's lifetime and passed to every native openSession call.
     */
    private final int nPlatformId, nCPURevision;

    public DataProvider(final int nPlatformId, final int nCPURevision)
    {
        this.nPlatformId = nPlatformId;
        this.nCPURevision = nCPURevision;
    }


    // ===== Session handling
    @Override
    public EDPCSessionError openSession(final int jvmPid, final int slot, final boolean force)
    {
        int dpcError;
        LogSettings.Chrono chrono = new LogSettings.Chrono();
        chrono.start();
        dpcError = dpc.openSession(nPlatformId, nCPURevision, jvmPid, slot, force);
        // Any code other than SESSION_NOERROR, including unknown ones, leaves the flag false.
        sessionOpened = (dpcError == DataProviderC.SESSION_NOERROR);
        chrono.stop();
        LogSettings.printLn(chrono.getDeltaMsStr("Open Session"));

        if(!sessionOpened)
        {
            // Runs for every failed open, before the code is mapped, so the native session is
            // closed even when an unknown code then throws.
            dpc.closeSession();
        }

        switch(dpcError)
        {
            case DataProviderC.SESSION_NOERROR:
                return EDPCSessionError.DPC_Session_NoError;
            case DataProviderC.SESSION_FPGA_ERROR:
                return EDPCSessionError.DPC_Session_FPGAError;
            case DataProviderC.SESSION_GENERIC_ERROR:
                return EDPCSessionError.DPC_Session_GenericError;
            case DataProviderC.SESSION_DDR_ERROR:
                return EDPCSessionError.DPC_Session_FPGA_DDRError;
            default:
                // Unknown codes throw instead of returning; by this point the native session has
                // already been closed above.
                throw new HALInternalException("Unknown DPC Session Error Code  <"+dpcError+"> !");
        }
    }

    @Override
    public boolean isSessionOpened()
    {
        return sessionOpened;
    }

    @Override
    public boolean closeSession()
    {
        // The flag is cleared before the native close and stays cleared even if that close returns
        // false.
        sessionOpened = false;
        return dpc.closeSession();
    }





    // ===== Acquisition handling
    private boolean acquisitionStarted = false;

    @Override
    public boolean isAcquisitionStarted()
    {
        return acquisitionStarted;
    }

    @Override
    public boolean startAcquisition()
    {
        // The flag is set before the native call and stays true even if that call fails;
        // stopAcquisition clears it the same way.
        acquisitionStarted = true;
        return dpc.startAcquisition();
    }

    @Override
    public boolean triggerAcquisition()
    {
        return dpc.triggerAcquisition();
    }

    @Override
    public boolean stopAcquisition()
    {
        acquisitionStarted = false;
        return dpc.stopAcquisition();
    }

    @Override
    public int timerAcquisition()
    {
        return dpc.timerAcquisition();
    }

    @Override
    public boolean resetStorageManager()
    {
        return dpc.resetStorageManager();
    }

    @Override
    public boolean getCoderValues(final ByteBuffer buffer)
    {
        return dpc.getCoderValues(buffer);
    }

    @Override
    public boolean setCoderValues(final ByteBuffer buffer, final int mask)
    {
        return dpc.setCoderValues(buffer, mask);
    }

    @Override
    public boolean updateSettings(final ByteBuffer cmds,
            final int cmdsFrameInc,
            final int cmdsCount,
            final ByteBuffer errs,
            final int errsFrameInc,
            final int errsCount)
    {
        // cmds must always be direct and errs only when non-null, so a null errs passes; a heap
        // buffer throws HALInternalException before any native call.
        if(!cmds.isDirect() || (errs != null && !errs.isDirect()))
        {
            throw new HALInternalException("Byte Buffer must be direct !");
        }

        // The native call takes a third buffer with its own increment and count, which this method
        // always passes as null and zero.
        return dpc.updateSettings(cmds, cmdsFrameInc, cmdsCount,
                errs, errsFrameInc, errsCount,
                null, 0, 0);
    }





    // ===== Stream handling
    @Override
    public boolean beginStream(final ByteBuffer buffer)
    {
        return dpc.beginStream(buffer);
    }

    @Override
    public boolean endStream()
    {
        return dpc.endStream();
    }

    @Override
    public int updateStream(final int rdOffset)
    {
        return dpc.updateStream(rdOffset);
    }

    @Override
    public int checkStream()
    {
        return dpc.checkStream();
    }


    @Override
    public int hashCode()
    {
        // Hashing is taken from the native object; equals is not overridden here.
        return dpc.hashCode();
    }

    // ===== Infos from FPGA
    @Override
    public int getVersion()
    {
        // FPGA info values are returned exactly as the native side gives them, with no scaling or
        // caching here.
        return dpc.getVersion();
    }

    @Override
    public int getTimestamp()
    {
        return dpc.getTimestamp();
    }

    @Override
    public int getFlashTimestamp(final int slot)
    {
        return dpc.getFlashTimestamp(slot);
    }

    @Override
    public int getFlashVersion(final int slot)
    {
        return dpc.getFlashVersion(slot);
    }

    @Override
    public int getTemperature()
    {
        return dpc.getTemperature();
    }

    @Override
    public int getVccint()
    {
        return dpc.getVccint();
    }

    @Override
    public int getVccaux()
    {
        return dpc.getVccaux();
    }



    // ===== Coder reset Handling
    @Override
    public boolean resetCoder(final int resetMask)
    {
        // The mask is passed unchanged; which bits are set is not checked here.
        return dpc.resetCoder(resetMask);
    }

    // ===== Acquisition Pause Handling
    @Override
    public boolean isAcquisitionPaused()
    {
        // No local pause flag is kept: each query goes to the native side, unlike
        // isAcquisitionStarted, which reads the local flag.
        return dpc.isAcquisitionPaused();
    }

    @Override
    public boolean setAcquisitionPause(final boolean pause)
    {
        return dpc.setAcquisitionPause(pause);
    }

    @Override
    public boolean setAcquisitionPauseResumeFromCoderEnable(final boolean enable)
    {
        return dpc.setAcquisitionPauseResumeFromCoderEnable(enable);
    }

    @Override
    public boolean startStopCoder(final boolean startStop)
    {
        return dpc.startStopCoder(startStop);
    }

    @Override
    public boolean startStopTimer(final boolean startStop)
    {
        return dpc.startStopTimer(startStop);
    }

    // ===== Eeprom
    @Override
    public boolean writeEprom(final int eepId, final ByteBuffer values, final int offset, final int count)
    {
        return dpc.writeEprom(eepId, values, offset, count);
    }

    @Override
    public boolean readEprom(final int eepId, final ByteBuffer values, final int offset, final int count)
    {
        // Forwarded with no check that values is direct or large enough for count; the EEPROM
        // block readers supply direct buffers of exactly count bytes.
        return dpc.readEprom(eepId, values, offset, count);
    }

    @Override
    public boolean monitorStream(final FloatBuffer buffers)
    {
        return dpc.monitorStream(buffers);
    }


    // ===== Jog
    @Override
    public boolean incrementCoder(final int nSource, final int nIncrement)
    {
        return dpc.incrementCoder(nSource, nIncrement);
    }

    @Override
    public boolean decrementCoder(final int nSource, final int nDecrement)
    {
        return dpc.decrementCoder(nSource, nDecrement);
    }


    // ===== Firmware abilities and flash slots
    public int getFwAbilities()
    {
        // These three methods are not part of IDataProvider, since DataProviderLogWrapper
        // implements that interface without them, so callers need a DataProvider reference to
        // reach them.
        return dpc.getFwAbilities();
    }

    public boolean setFlashBootSlot(final int slotToBootFrom)
    {
        return dpc.setFlashBootSlot(slotToBootFrom);
    }

    public boolean uploadFlashSlot(final int slotToUploadTo, final String localPath, final String remotePath)
    {
        // Both paths and the slot number are forwarded as given.
        return dpc.uploadFlashSlot(slotToUploadTo, localPath, remotePath);
    }


    // ===== Infos from K7
    @Override
    public boolean K7Reset()
    {
        // Each K7 call is a direct pass-through with no local state, like the FPGA info group.
        return dpc.K7Reset();
    }

    @Override
    public boolean K7Configure()
    {
        return dpc.K7Configure();
    }

    @Override
    public boolean K7Initialize()
    {
        return dpc.K7Initialize();
    }

    @Override
    public boolean isK7Ready()
    {
        return dpc.isK7Ready();
    }

    @Override
    public int getK7Version()
    {
        return dpc.getK7Version();
    }

    @Override
    public int getK7Timestamp()
    {
        return dpc.getK7Timestamp();
    }

    @Override
    public int getK7Temperature()
    {
        return dpc.getK7Temperature();
    }

    @Override
    public int getK7Vccint()
    {
        return dpc.getK7Vccint();
    }

    @Override
    public int getK7Vccaux()
    {
        return dpc.getK7Vccaux();
    }

    @Override
    public int getK7Vccbram()
    {
        return dpc.getK7Vccbram();
    }
}
