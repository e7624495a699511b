/*
 * Static JNI entry points, all implemented in the NativeMethods library that the static block
 * loads on first use: microsecond sleep, period bracketing, handle-based timers, and ByteBuffer
 * allocation and release.
 */
package fr.m2m.hal.platform.portable.lowlevel;

import java.nio.ByteBuffer;

public class NativeMethods {

	// #region Loading

	static {
		System.loadLibrary("NativeMethods");
	}

	// #endregion

	// #region Usleep

	public native static void Sleep(int microsecond);

	// #endregion

	// #region Natives Methods

	public native static boolean PeriodBegin(int microsecond);

	public native static boolean PeriodEnd(int microsecond);

	/**
	 * The returned long is the handle that TimerStart, TimerWait, TimerCancel and TimerDestroy
	 * take.
	 */
	public native static long TimerCreate();

	public native static boolean TimerStart(long handle, int microsecond);

	public native static boolean TimerWait(long handle, int flags);

	public native static boolean TimerCancel(long handle);

	public native static boolean TimerDestroy(long handle);

	// #endregion

	// #region Buffer Methods

	public native static ByteBuffer BufferAllocate(int size, boolean direct);

	public native static boolean BufferRelease(ByteBuffer buffer);

	// #endregion

}
