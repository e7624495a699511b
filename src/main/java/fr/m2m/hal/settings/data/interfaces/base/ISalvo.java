package fr.m2m.hal.settings.data.interfaces.base;

import java.util.List;

/**
 * A salvo of the standard firmware: A-scans read through gates.
 */
public interface ISalvo extends ISalvoBase {

    @Override
    ITimeslot getTimeslot(int index);

    List<IGate> getGates();

    /**
     * @return the ids of the gates whose peaks make the C-scan.
     */
    List<Integer> getGateIdUsedForCScan();

    /**
     * @return the distance amplitude correction curve (times from the first digitized sample), or null when there
     *         is none.
     */
    ITCGCurve getDACCurve();
}
