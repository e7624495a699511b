package fr.m2m.tools;

import java.nio.ByteBuffer;

public class HighPerformanceDataProcessing {
	static {
		System.loadLibrary("HPDP");
	}
	
	// HPDP Core
	static public native void HPDP_Initialize();
	
	// HPDP TCG
	static public native long HPDP_CreateTCGContext(int _curveCapacity, int _size, double _inverseDeltaT);
	static public native boolean HPDP_SetTCGContextCurve(long _context, int _curveIndex, double _constantTCGPhaseReversal, int _iqDataBlockCapacity, ByteBuffer _iqData);
	static public native void HPDP_DeleteTCGContext(long _context);
	
	// HPDP TFM
	static public native long HPDP_CreateWorkingTFMContext(int _tfmWidth, int _tfmHeight, int _iqDataBlockCount, int _iqDataBlockCapacity, float[] _iqOffset, int _iqOffsetLength, float[] _iqScale, int _iqScaleLength, double _sensitivityFactor, long _TCGContext);
	static public native boolean HPDP_ExportWorkingTFMContext(long _TFMContext, String _exportPath);
	static public native void HPDP_ProcessTFM(long _TFMContext, ByteBuffer _iqData, int _iqOffset, ByteBuffer _tfm, int _tfmOffset);
	static public native void HPDP_DeleteWorkingContext(long _context);
	
	static public native void HPDP_Terminate();
}
