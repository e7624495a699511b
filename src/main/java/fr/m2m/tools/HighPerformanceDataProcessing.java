/*
 * Declares JNI bindings to the native HPDP library, which the static initializer loads when the
 * class is first initialized; class initialization fails if the library cannot be found. Native
 * contexts are exchanged as long handles. A TCG context, filled curve by curve, can be handed to a
 * working TFM context, which processes IQ data from one ByteBuffer into another at given offsets.
 */
package fr.m2m.tools;

import java.nio.ByteBuffer;

public class HighPerformanceDataProcessing {
	static {
		System.loadLibrary("HPDP");
	}
	
	// HPDP Core
	static public native void HPDP_Initialize();
	
	// HPDP TCG
	static public native long HPDP_CreateTCGContext(int _firstColumn, int _curveCount, double _dt);
	static public native boolean HPDP_SetTCGContextCurve(long _context, int _curveIndex, double _gainOffset, int _pointCount, ByteBuffer _points);
	static public native void HPDP_DeleteTCGContext(long _context);
	
	// HPDP TFM
	static public native long HPDP_CreateWorkingTFMContext(int _tfmWidth, int _tfmHeight, int _envelopeMode, int _envelopeAlgo, float[] _envelopeFilterCoef, int _filterMode, float[] _filterCoef, int _echoDynMode, double _gain, long _TCGContext);
	static public native boolean HPDP_ExportWorkingTFMContext(long _TFMContext, String _exportPath);
	static public native void HPDP_ProcessTFM(long _TFMContext, ByteBuffer _iqData, int _iqOffset, ByteBuffer _tfm, int _tfmOffset);
	static public native void HPDP_DeleteWorkingContext(long _context);
	
	static public native void HPDP_Terminate();
}
