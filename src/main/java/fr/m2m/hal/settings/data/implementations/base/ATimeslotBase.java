/*
 * Stores reception channels in a public TreeSet that callers fill directly; the getter returns
 * that same set, so iteration is ascending and edits through either are shared.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.ITimeslotBase;

import java.util.Set;
import java.util.TreeSet;

/**
 * A timeslot whose reception channels can be changed.
 */
public abstract class ATimeslotBase implements ITimeslotBase {

    public final Set<Integer> receptionActiveChannels = new TreeSet<>();

    @Override
    public Set<Integer> getReceptionActiveChannels() {
        return receptionActiveChannels;
    }
}
