/*
 * Extends the TFM writer for multiplexed reception. Reception channel indices are folded modulo
 * the mux reception maximum before being written, and per-timeslot arrays remember which folded
 * channels are active and which already carry a reception delay. resetMuxConstraint must run with
 * the timeslot count before the sum-active or reception-delay setters, because it creates those
 * arrays. The PA channel maximum must be 64 or 128, otherwise construction throws.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidMuxValueException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;

public class GenericFwTFMWithMuxSettingsBufferWriter
        extends GekkoGenericFwTFMSettingsBufferWriter
        implements IGenericFwTFMWithMuxSettingsBufferWriter {
    /**
     * Modulus for folding channel indices, and the upper bound of the aperture clamp.
     */
    private final int countOfMUXPAChannelReceptionMax;

    /**
     * Read from the platform properties and used only when the mux configuration is checked.
     */
    private final int countOfPAChannelReceptionMax;
    private final int countOfPAChannelMax;

    /**
     * Per-timeslot bitmask of folded channels enabled so far. Bits are only ever set, and are
     * cleared only by resetMuxConstraint.
     */
    private int[] sum_active_ch;

    /**
     * First positive reception delay stored for each timeslot and folded channel.
     */
    private double[][] st_reception_delay_ch;

    public GenericFwTFMWithMuxSettingsBufferWriter(final IBufferMapperSupport bufferMapperSupport,
            final IGekkoFwTFMProperties fwProperties,
            final int countOfMUXPAChannelReceptionMax,
            final int countOfPAChannelMax,
            final IPlatformProperties platformProperties) {
        super(bufferMapperSupport, fwProperties, getPAType(countOfPAChannelMax), platformProperties);
        this.countOfPAChannelMax = countOfPAChannelMax;
        this.countOfMUXPAChannelReceptionMax = countOfMUXPAChannelReceptionMax;
        this.countOfPAChannelReceptionMax = platformProperties.getCountOfPAChannelReceptionMax();
    }

    /**
     * Static, so it can run inside the super(...) call. It is also re-evaluated on each pg_mux_ch
     * write.
     */
    private static Tools.EPAType getPAType(final int countOfPAChannelMax) {
        switch (countOfPAChannelMax) {
            case 64:
                return Tools.EPAType.PA_64;
            case 128:
                return Tools.EPAType.PA_128;
            default:
                throw new HALInternalException("Invalid count of PA Channel max");
        }
    }

    @Override
    public void resetMuxConstraint(final int countOfTimeSlot) {
        // Replaces both arrays, dropping all recorded masks and delays.
        this.sum_active_ch = new int[countOfTimeSlot];
        this.st_reception_delay_ch = new double[countOfTimeSlot][this.countOfMUXPAChannelReceptionMax];
    }

    private void set_dynamicParam_pg_mux_ch(final int timeSlotIndex,
            final int activeChannelReceptionIndex,
            final boolean enabled) {
        // Writes the bit at the unfolded index, then checks the timeslot's whole pg_mux_ch
        // configuration. A failed check throws after the bit is written, so the bad value stays
        // visible when settings are exported.
        Tools.set_dynamicParam_bitField(getBufferMapperSupport(),
                getPAType(this.countOfPAChannelMax),
                "pg_mux_ch",
                timeSlotIndex,
                activeChannelReceptionIndex,
                enabled);
        if (!Tools.checkMuxConfiguration(getBufferMapperSupport(),
                getPAType(this.countOfPAChannelMax),
                this.countOfPAChannelReceptionMax,
                "pg_mux_ch",
                timeSlotIndex)) {
            throw new HALInvalidMuxValueException(
                    "Invalid MUX configuration. Export settings to see <pg_mux_ch> value !");
        }
    }

    @Override
    public void set_dynamicParam_sum_active_ch(final int timeSlotIndex,
            final int activeChannelReceptionIndex,
            final boolean enabled) {
        // Example: with a mux maximum of 16, index 18 gives bit 1 << 2 and folded index 2.
        final int bit = 1 << (activeChannelReceptionIndex % this.countOfMUXPAChannelReceptionMax);

        if (enabled) {
            this.sum_active_ch[timeSlotIndex] |= bit;
        }

        // Writes whether the folded bit is set in the accumulated mask, not the enabled argument.
        // Enabling 2 and then disabling 18 therefore still writes true for channel 2.
        super.set_dynamicParam_sum_active_ch(timeSlotIndex,
                activeChannelReceptionIndex % this.countOfMUXPAChannelReceptionMax,
                (this.sum_active_ch[timeSlotIndex] & bit) != 0);

        // The mux bit field uses the original index and the enabled flag as given.
        set_dynamicParam_pg_mux_ch(timeSlotIndex, activeChannelReceptionIndex, enabled);
    }

    @Override
    public void set_dynamicParam_st_reception_delay_ch(final int timeSlotIndex,
            final int activeChannelReceptionIndex,
            final double pt_reception_delay,
            final double pt_reception_delay_offset) {
        final int id = activeChannelReceptionIndex % this.countOfMUXPAChannelReceptionMax;

        // Only positive delays are recorded. A second positive delay on the same folded channel
        // throws, while a zero or negative delay leaves the stored value in place.
        if (pt_reception_delay > 0.0) {
            if (this.st_reception_delay_ch[timeSlotIndex][id] > 0.0) {
                throw new HALSettingsGeneratorDataInvalidException(
                        "Reception delay laws does not respect mux constraints.");
            }
            this.st_reception_delay_ch[timeSlotIndex][id] = pt_reception_delay;
        }

        // Writes the stored delay, so a later zero on an index that shares the folded slot does
        // not clear an earlier positive delay.
        super.set_dynamicParam_st_reception_delay_ch(timeSlotIndex,
                id,
                this.st_reception_delay_ch[timeSlotIndex][id],
                pt_reception_delay_offset);
    }

    @Override
    public void set_dynamicParam_vm_aperture(final int slot, final int a_count) {
        // Clamps the aperture to the mux maximum minus one. With a maximum of 16, a count of 20
        // becomes 15.
        super.set_dynamicParam_vm_aperture(slot, Math.min(this.countOfMUXPAChannelReceptionMax - 1, a_count));
    }

    public void set_staticParam_pg_rx_override(boolean pg_rx_override) {
        // Writes the override flag at index 0 of pg_rx_override.
        getBufferMapperSupport().setBoolean("pg_rx_override", 0, pg_rx_override);
    }

}
