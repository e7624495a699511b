package fr.m2m.hal.access.frame.v11;

import fr.cea.impact.core.MapKey2;
import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IMaxSlotCharacteristics;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The Class MaxSlotCharacterizer.
 */
public class MaxSlotCharacterizerV11 extends ACharacterizer implements IMaxSlotCharacteristics {

    /** The cscan index map. */
    private Map<MapKey2<Integer, Integer>, Integer> cscanIndexMap;

    /** The max count. */
    private int[] maxCount;

    /** The max address. */
    private int[] maxAddress;

    /** The max size. */
    private int[] maxSize;

    /** The max data address. */
    private int[] maxDataAddress;

    /** The max data size. */
    private int[] maxDataSize;

    /**
     * Characterize max slot.
     *
     * @param buffer
     *            the buffer
     * @return the max slot characteristics
     */
    public static IMaxSlotCharacteristics characterizeMaxSlot(final ByteBuffer buffer) {
        // Layout: an int group count, then per group three shorts (count, cscan index, gate id)
        // followed by count value/sample-index short pairs. All stored addresses are relative to
        // the slot start.
        final MaxSlotCharacterizerV11 charac = new MaxSlotCharacterizerV11();
        int currentAddress = buffer.position();
        final int slotAddress = currentAddress;

        final int mgroupCount = buffer.getInt(currentAddress);
        currentAddress += 4;
        // each group holds at least its count, cscan index and gate id shorts
        if (mgroupCount < 0 || mgroupCount > (buffer.limit() - currentAddress) / (3 * 2)) {
            throw new IllegalStateException();
        }

        // The check above caps the group count by the bytes left. For example, limit 100 at
        // position 4 gives at most 16 groups, so these arrays cannot be sized from a huge count.
        charac.cscanIndexMap = new HashMap<MapKey2<Integer, Integer>, Integer>(mgroupCount);

        charac.maxCount = new int[mgroupCount];
        charac.maxAddress = new int[mgroupCount];
        charac.maxSize = new int[mgroupCount];
        charac.maxDataAddress = new int[mgroupCount];
        charac.maxDataSize = new int[mgroupCount];

        for (int i = 0; i < mgroupCount; ++i) {
            final int currentAddressStart = currentAddress;

            // The count is unsigned, up to 65535. The cscan index and gate id are signed.
            final int count = buffer.getShort(currentAddress) & 0xFFFF;
            currentAddress += 2;
            final int cscanIndex = buffer.getShort(currentAddress);
            currentAddress += 2;
            final int gateId = buffer.getShort(currentAddress);
            currentAddress += 2;

            // A repeated (cscanIndex, gateId) key points the map at the later group. The earlier
            // group's array entries are still filled but can no longer be reached by key.
            final MapKey2<Integer, Integer> key = new MapKey2<Integer, Integer>(cscanIndex, gateId);

            charac.cscanIndexMap.put(key, i);

            charac.maxCount[i] = count;

            // each max is a value short followed by a sample index short
            charac.maxDataAddress[i] = currentAddress - slotAddress;
            // For example, count 3 gives 12 bytes. Even count 65535 gives 262140, which cannot
            // overflow an int.
            charac.maxDataSize[i] = count * 2 * 2;
            // The data must end within the buffer limit, otherwise the slot is rejected.
            if (charac.maxDataSize[i] > buffer.limit() - currentAddress) {
                throw new IllegalStateException();
            }
            currentAddress += charac.maxDataSize[i];

            // The group address and size include the 6-byte group header, so maxSize is 6 +
            // maxDataSize.
            charac.maxAddress[i] = currentAddressStart - slotAddress;
            charac.maxSize[i] = currentAddress - currentAddressStart;
        }

        return charac;
    }

    @Override
    public boolean isEmpty() {
        // Always false, even when the slot holds zero groups.
        return false;
    }

    /**
     * Gets the gate ids.
     *
     * @param maxGroup
     *            the max group
     * @return the gate ids
     */
    @Override
    public Set<Integer> getGateIds(final int maxGroup) {
        // The maxGroup argument is matched against the cscan index, the first part of the key.
        final Set<Integer> gates = MapKey2.buildKey21Set(maxGroup, cscanIndexMap.keySet());
        return gates;
    }

    /**
     * Gets the max count.
     *
     * @param maxGroup
     *            the max group
     * @param gate
     *            the gate
     * @return the max count
     */
    @Override
    public int getMaxCount(final int maxGroup, final int gate) {
        final MapKey2<Integer, Integer> key = new MapKey2<Integer, Integer>(maxGroup, gate);
        // An unknown key makes get return null, and unboxing it throws NullPointerException. The
        // same applies to every getter below.
        final int index = cscanIndexMap.get(key);
        return maxCount[index];
    }

    /**
     * Gets the max addr.
     *
     * @param maxGroup
     *            the max group
     * @param gate
     *            the gate
     * @return the max addr
     */
    @Override
    public int getMaxAddress(final int maxGroup, final int gate) {
        final MapKey2<Integer, Integer> key = new MapKey2<Integer, Integer>(maxGroup, gate);
        final int index = cscanIndexMap.get(key);
        return maxAddress[index];
    }

    /**
     * Gets the max size.
     *
     * @param maxGroup
     *            the max group
     * @param gate
     *            the gate
     * @return the max size
     */
    @Override
    public int getMaxSize(final int maxGroup, final int gate) {
        final MapKey2<Integer, Integer> key = new MapKey2<Integer, Integer>(maxGroup, gate);
        final int index = cscanIndexMap.get(key);
        return maxSize[index];
    }

    /**
     * Gets the max data addr.
     *
     * @param maxGroup
     *            the max group
     * @param gate
     *            the gate
     * @return the max data addr
     */
    @Override
    public int getMaxDataAddress(final int maxGroup, final int gate) {
        final MapKey2<Integer, Integer> key = new MapKey2<Integer, Integer>(maxGroup, gate);
        final int index = cscanIndexMap.get(key);
        return maxDataAddress[index];
    }

    /**
     * Gets the max data size.
     *
     * @param maxGroup
     *            the max group
     * @param gate
     *            the gate
     * @return the max data size
     */
    @Override
    public int getMaxDataSize(final int maxGroup, final int gate) {
        final MapKey2<Integer, Integer> key = new MapKey2<Integer, Integer>(maxGroup, gate);
        final int index = cscanIndexMap.get(key);
        return maxDataSize[index];
    }

    /**
     * Extract max value.
     *
     * @param maxGroup
     *            the max group
     * @param gate
     *            the gate
     * @param buffer
     *            the buffer
     * @param element
     *            the element
     * @return the float
     */
    @Override
    public float extractMaxValue(final int maxGroup, final int gate, final ByteBuffer buffer, final int element) {
        // Element i's value is the signed short at byte 4i, and its sample index is the unsigned
        // short at byte 4i + 2.
        return buffer.getShort(2 * element * 2);
    }

    /**
     * Extract max sample index.
     *
     * @param maxGroup
     *            the max group
     * @param gate
     *            the gate
     * @param buffer
     *            the buffer
     * @param element
     *            the element
     * @return the int
     */
    @Override
    public int extractMaxSampleIndex(final int maxGroup, final int gate, final ByteBuffer buffer, final int element) {
        return buffer.getShort((2 * element + 1) * 2) & 0xFFFF;
    }

    /**
     * Extract max validity.
     *
     * @param maxGroup
     *            the max group
     * @param gate
     *            the gate
     * @param buffer
     *            the buffer
     * @param element
     *            the element
     * @return true, if successful
     */
    @Override
    public boolean extractMaxValidity(final int maxGroup, final int gate, final ByteBuffer buffer, final int element) {
        final int index = extractMaxSampleIndex(maxGroup, gate, buffer, element);
        // 65535 and 65534 are reserved as markers (not detected, synchro loss). Any other sample
        // index is valid.
        return (index != 65535) && (index != 65534);
    }

    /**
     * Extract max not detected.
     *
     * @param maxGroup
     *            the max group
     * @param gate
     *            the gate
     * @param buffer
     *            the buffer
     * @param element
     *            the element
     * @return true, if successful
     */
    @Override
    public boolean extractMaxNotDetected(final int maxGroup, final int gate, final ByteBuffer buffer, final int element) {
        final int index = extractMaxSampleIndex(maxGroup, gate, buffer, element);
        return index == 65535;
    }

    /**
     * Extract max synchro loss.
     *
     * @param maxGroup
     *            the max group
     * @param gate
     *            the gate
     * @param buffer
     *            the buffer
     * @param element
     *            the element
     * @return true, if successful
     */
    @Override
    public boolean extractMaxSynchroLoss(final int maxGroup, final int gate, final ByteBuffer buffer, final int element) {
        final int index = extractMaxSampleIndex(maxGroup, gate, buffer, element);
        return index == 65534;
    }

}
