/*
 * Gives a non-null, empty IMaxSlotCharacteristics for default initialization through a shared
 * instance from get(). isEmpty returns true, and getGateIds returns an immutable empty set for any
 * salvo. Every max count, address, size and extract method throws UnsupportedOperationException,
 * so callers that check emptiness or iterate gate ids first never reach a throwing method.
 */
package fr.m2m.hal.access.frame.standard;

import fr.m2m.hal.access.frame.dataSlot.IMaxSlotCharacteristics;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Set;

/**
 * Null class which can be used for default initialization.
 */
public class EmptyMaxSlotCharacteristics implements IMaxSlotCharacteristics {
	// ------------------------------------------------------------------------
	// STATIC ATTRIBUTES
	// ------------------------------------------------------------------------
	
	/** Instance */
	private static final EmptyMaxSlotCharacteristics instance = new EmptyMaxSlotCharacteristics();
	
	// ------------------------------------------------------------------------
	// PUBLIC STATIC INSTANCIATION FUNCTIONS
	// ------------------------------------------------------------------------
	
	/**
	 * @return an empty max slot information.
	 */
	public static IMaxSlotCharacteristics get() {
		// Returns the same object on each call; the class holds no instance state.
		return instance;
	}
	
	// ------------------------------------------------------------------------
	// IMaxSlotCharacteristics : DATA SLOT ACCESSORS
	// ------------------------------------------------------------------------
	
	@Override
	public boolean isEmpty() {
		return true;
	}
	
	@Override
	public Set<Integer> getGateIds(int salvoIndex) {
		// Empty for any salvoIndex, so iterating it never calls getMaxCount or the other per-gate
		// methods.
		return Collections.emptySet();
	}

	// ------------------------------------------------------------------------
	// IMaxSlotCharacteristics : INFORMATION ACCESSORS
	// ------------------------------------------------------------------------
	
	@Override
	public int getMaxCount(int salvoIndex, int gateId) {
		// Throws rather than returning 0, so it cannot serve as a loop bound unless isEmpty() or
		// getGateIds() was checked first.
		throw new UnsupportedOperationException();
	}

	@Override
	public int getMaxAddress(int salvoIndex, int gateId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getMaxSize(int salvoIndex, int gateId) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int getMaxDataAddress(int salvoIndex, int gateId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getMaxDataSize(int salvoIndex, int gateId) {
		throw new UnsupportedOperationException();
	}
	
	// ------------------------------------------------------------------------
	// IMaxSlotCharacteristics : DATA EXTRACTION
	// ------------------------------------------------------------------------
	
	@Override
	public float extractMaxValue(int salvoIndex, int gateId, ByteBuffer buffer, int channelIndex) {
		// The extractors throw for any gate and channel without reading or moving the buffer.
		throw new UnsupportedOperationException();
	}

	@Override
	public int extractMaxSampleIndex(int salvoIndex, int gateId, ByteBuffer buffer, int channelIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean extractMaxValidity(int salvoIndex, int gateId, ByteBuffer buffer, int channelIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean extractMaxNotDetected(int salvoIndex, int gateId, ByteBuffer buffer, int channelIndex) {
		// Like validity and synchro loss, not-detected throws rather than answering false, so an
		// empty slot gives no verdict on a max.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean extractMaxSynchroLoss(int salvoIndex, int gateId, ByteBuffer buffer, int channelIndex) {
		throw new UnsupportedOperationException();
	}
}
