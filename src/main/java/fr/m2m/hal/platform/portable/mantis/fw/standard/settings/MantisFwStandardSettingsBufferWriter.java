/*
 * Extends the Gekko standard buffer writer with mux bookkeeping for this board. Channels are
 * folded into a 16-wide reception aperture. For each timeslot, the writer records which folded
 * channels were enabled and which reception delays were set, and it rejects a second delay on the
 * same folded slot. Every sum-active change also updates a 64-bit pg_mux_ch mask split across two
 * 32-bit parameters. It then checks that no bit position is set in more than one of the mask's
 * four 16-bit quarters. resetMuxConstraint must run before any timeslot is written, because the
 * per-timeslot arrays are created there.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.settings;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidMuxValueException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsBufferWriter;

/**
 * Manage buffer writing for MT Standard configuration (specific methods to respect mux constraints).
 * Reception of a dataset is not allowed if two channels of the dataset are connected on the same MUX input.
 */
public class MantisFwStandardSettingsBufferWriter extends GekkoGenericFwStandardSettingsBufferWriter
{

    /**
     * This is the width of the folded aperture: channel 17 lands on slot 1, the same slot as
     * channel 1.
     */
    private final int RECEPTION_APERTURE_MAX = 16;
    private final int pg_mux_ch_lsb_sizeInBit;
    private final int pg_mux_ch_msb_sizeInBit;
    /**
     * These are indexed by timeslot and rebuilt by resetMuxConstraint. Until that first call they
     * are null, and any write through them fails.
     */
    private int[]                   sum_active_ch;
    private double[][]              st_reception_delay_ch;


    public MantisFwStandardSettingsBufferWriter(IPlatformProperties platformProperties,
                                                IBufferMapperSupport bufferMapperSupport)
    {
        super(platformProperties, bufferMapperSupport, Tools.EPAType.PA_64);
        this.pg_mux_ch_lsb_sizeInBit = bufferMapperSupport.getParamSizeInBit("pg_mux_ch_lsb");
        this.pg_mux_ch_msb_sizeInBit = bufferMapperSupport.getParamSizeInBit("pg_mux_ch_msb");

        // The bit arithmetic in set_dynamicParam_pg_mux_ch and checkMuxConfiguration assumes two
        // 32-bit words, so any other layout is refused at construction.
        if (!(this.pg_mux_ch_lsb_sizeInBit == 32 && this.pg_mux_ch_msb_sizeInBit == 32)) {
            throw new HALInternalException("pg_mux_ch lsb and msb must be stored on 32 bits each !");
        }
    }
     
    public void resetMuxConstraint(int timeslotCount)
    {
        this.sum_active_ch = new int[timeslotCount];
        this.st_reception_delay_ch = new double[timeslotCount][this.RECEPTION_APERTURE_MAX];
    }

    /**
     * The flag is stored inverted, so enabling the switch writes false to the buffer.
     */
    public void set_staticParam_conv_er_switch(boolean enable)
    {
        this.getBufferMapperSupport().setBoolean("conv_er_switch", 0, !enable);
    }
    
    private void set_dynamicParam_pg_mux_ch(int timeslotIdx, int channel, boolean active)
    {
        int selectedParamIdx = 0;
        int channelSub = channel;
       
        // Channels 0 to 31 go into the lsb word at bit channel. Channels 32 to 63 go into the msb
        // word at bit channel minus 32, so channel 40 sets bit 8 of msb. Channel 64 or higher
        // throws.
        if (channel < this.pg_mux_ch_lsb_sizeInBit) {
            selectedParamIdx = 1;
        }
        else {
            channelSub = channel - this.pg_mux_ch_lsb_sizeInBit;
    
            if (channelSub >= this.pg_mux_ch_msb_sizeInBit) {
                throw new HALInvalidValueException("pg_mux_ch.channelIdx", channelSub);
            }
        }

        int lsb = this.getBufferMapperSupport().getSignedParam("pg_mux_ch_lsb", timeslotIdx);
        int msb = this.getBufferMapperSupport().getSignedParam("pg_mux_ch_msb", timeslotIdx);

        int current = selectedParamIdx == 1 ? lsb : msb;

        int next;

        if (active) {
            next = current | (1 << channelSub);
        }
        else {
            next = current & ~(1 << channelSub);
        }

        // Validates the would-be pair, the updated word plus the untouched other one, before
        // anything is stored. An invalid mux therefore leaves the buffer unchanged.
        checkMuxConfiguration(selectedParamIdx == 1 ? next : lsb,
                              selectedParamIdx == 0 ? next : msb);
        
        this.getBufferMapperSupport().setSignedValue(selectedParamIdx == 1 ? "pg_mux_ch_lsb" : "pg_mux_ch_msb", timeslotIdx, next);
    }
    
    private void checkMuxConfiguration(int lsb, int msb)
    {
        int lsb0 =  lsb & 0xFFFF;
        int msb0 =  msb & 0xFFFF;
        // The four quarters hold channels 0-15, 16-31, 32-47 and 48-63. A bit set in two quarters
        // means two channels share a mux input: channel 3 with channel 19 or 35, for example.
        int lsb1 = (lsb & 0xFFFF0000) >> 16;
        int msb1 = (msb & 0xFFFF0000) >> 16;
        
        boolean valid =     0 == (lsb0 & lsb1)
                    &&      0 == (lsb0 & msb0)
                    &&      0 == (lsb0 & msb1)
                    &&      0 == (lsb1 & msb0)
                    &&      0 == (lsb1 & msb1)
                    &&      0 == (msb0 & msb1);
        
        if (!valid) {
            throw new HALInvalidMuxValueException(String.format("Mux configuration invalid! (MSB=0x%08x LSB=0x%08x)", msb, lsb));
        }
    }
    
    @Override
    public void set_dynamicParam_sum_active_ch(int timeslotIdx, int channel, boolean active)
    {
        // The mask uses the folded channel, so channels 5 and 21 share bit 5.
        int realMask = (1 << (channel % RECEPTION_APERTURE_MAX));

        // Bits in sum_active_ch are only ever set here, never cleared. Disabling channel 21 after
        // enabling channel 5 in the same timeslot still passes true to the parent for slot 5, but
        // it clears bit 21 in pg_mux_ch.
        if (active) {
            this.sum_active_ch[timeslotIdx] |=  realMask;
        }

        super.set_dynamicParam_sum_active_ch(timeslotIdx, channel % RECEPTION_APERTURE_MAX, (this.sum_active_ch[timeslotIdx] & realMask) != 0);
        this.set_dynamicParam_pg_mux_ch(timeslotIdx, channel, active);
    }

    @Override
    public void set_dynamicParam_st_reception_delay_ch(int timeslotIndex, int channelIdx, double chRxDelay, double pitchRxDelay)
    {
        int ch = channelIdx % RECEPTION_APERTURE_MAX;

        // Only positive delays are recorded. A second positive delay on a folded slot that is
        // already set throws. A zero or negative delay leaves the stored value as it was.
        if (chRxDelay > 0.0d) {
            if (this.st_reception_delay_ch[timeslotIndex][ch] > 0.0d) {
                throw new HALSettingsGeneratorDataInvalidException("Reception delay laws does not respect mux constraints.");
            }
            this.st_reception_delay_ch[timeslotIndex][ch] = chRxDelay;
        }

        // The parent receives the stored delay for the slot, not chRxDelay, so a later zero delay
        // does not erase an earlier positive one.
        super.set_dynamicParam_st_reception_delay_ch(timeslotIndex, ch, this.st_reception_delay_ch[timeslotIndex][ch], pitchRxDelay);
    }

    public void set_staticParam_pg_rx_override(boolean b)
    {
        this.getBufferMapperSupport().setBoolean("pg_rx_override", 0, b);
    }

}
