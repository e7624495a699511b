package fr.m2m.hal.settings.data.interfaces.base;

/**
 * The averaging of the shots of a timeslot.
 */
public enum EAverageMode {
    DISABLED(1),
    AVERAGE_2(2),
    AVERAGE_4(4),
    AVERAGE_8(8),
    AVERAGE_16(16);

    private final int step;

    EAverageMode(int step) {
        this.step = step;
    }

    /**
     * @return the count of shots averaged.
     */
    public int getStep() {
        return step;
    }
}
