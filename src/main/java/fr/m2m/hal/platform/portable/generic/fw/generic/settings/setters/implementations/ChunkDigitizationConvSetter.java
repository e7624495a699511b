/*
 * Writes conv pulse, sampling and timing settings into the buffer mapper. The constructor fixes an
 * integer voltage range from the platform properties. It also probes the mapper once for how many
 * hv_pulse_voltage_conv fields exist and whether a1_conv_control_bits exists, and the setters
 * choose field names from these results. Time values become counts: pulse width and start through
 * the mapper's round at step 2.5, and pipe delay through a period ratio.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;

public class ChunkDigitizationConvSetter
  implements IChunkDigitizationConvSetter
{
  private final int min_voltage_cv;
  private final int max_voltage_cv;
  private final IBufferMapper bufferMapper;
  private final boolean a1ConvControlBitsExists;
  private final int hv_pulse_voltage_conv_count;

  public ChunkDigitizationConvSetter(IPlatformProperties properties, IBufferMapper bufferMapper)
  {
    this.bufferMapper = bufferMapper;
    this.a1ConvControlBitsExists = (bufferMapper.countParam("a1_conv_control_bits") > 0);
    this.hv_pulse_voltage_conv_count = bufferMapper.countParam("hv_pulse_voltage_conv");
    // Ceil and floor keep only whole numbers inside the configured range, so a minimum of 10.2 and
    // a maximum of 99.8 allow 11 to 99.
    this.min_voltage_cv = ((int)Math.ceil(properties.getConvPulseTensionMin()));
    this.max_voltage_cv = ((int)Math.floor(properties.getConvPulseTensionMax()));
  }

  public void set_staticParam_hv_pulse_voltage_conv(int id_group_voltage, int hv_pulse_voltage_cv)
  {
    if ((hv_pulse_voltage_cv < this.min_voltage_cv) || (hv_pulse_voltage_cv > this.max_voltage_cv)) {
      throw new HALInvalidValueException("hv_pulse_voltage_conv", hv_pulse_voltage_cv);
    }

    // With exactly one voltage field, only group 0 is accepted and the unsuffixed name is used.
    // Otherwise group g writes hv_pulse_voltage_conv(g+1).
    if (this.hv_pulse_voltage_conv_count == 1) {
      if (id_group_voltage != 0) {
        throw new HALInvalidValueException("Only one group conv ht !");
      }
      this.bufferMapper.setUnsignedValue("hv_pulse_voltage_conv", 0, hv_pulse_voltage_cv);
    } else {
      this.bufferMapper.setUnsignedValue("hv_pulse_voltage_conv" + (id_group_voltage + 1), 0, hv_pulse_voltage_cv);
    }
  }

  public void set_staticParam_gl_sampling_cv(int ult, double F_MHz)
  {
    this.bufferMapper.setUnsignedValue("gl_sampling_cv" + (ult + 1), 0, getSamplingCoeff(F_MHz));
  }

  private int getSamplingCoeff(double F_MHz)
  {
    // The code is round(100/F) − 1, clamped to the 13 enum entries. 100 gives 0 and 25 gives 3,
    // while 5 would give 19 and is capped at 12. The enum is used only for its length.
    int result = bufferMapper.round(100.0D / F_MHz, 1.0D) - 1;

    if (result < 0) result = 0;
    else if (result >= Freq_echantillonnage.values().length) result = Freq_echantillonnage.values().length - 1;

    return result;
  }

  public void set_dynamicParam_pg_conv_activ_ch(int id_gate, int id_channel, boolean activated)
  {
    int ch_activ = this.bufferMapper.getUnsignedParam("pg_conv_activ_ch", id_gate);

    if (activated)
      ch_activ |= 1 << id_channel;
    else {
      // Shift binds tighter than XOR, so this is the complement of the channel's bit, and channel
      // 3 clears bit 3 only. Java masks int shift counts to five bits, so id_channel 32 acts on
      // bit 0.
      ch_activ &= (1 << id_channel ^ 0xFFFFFFFF);
    }

    this.bufferMapper.setUnsignedValue("pg_conv_activ_ch", id_gate, ch_activ);
  }

  public void set_dynamicParam_pg_pulse_width_conv(int UO, int ult, double pg_pulse_width_conv_ns)
  {
    this.bufferMapper.setUnsignedValue("pg_pulse_width_conv" + (ult + 1), UO, bufferMapper.round(pg_pulse_width_conv_ns, 2.5D));
  }

  public void set_dynamicParam_loisRetardEmission_cv(int UO, int ult, double retardEmissionµs)
  {
    this.bufferMapper.setUnsignedValue("pg_start_pulse_conv" + (ult + 1), UO, bufferMapper.round(retardEmissionµs * 1000.0D, 2.5D));
  }

  public void set_dynamicParam_conv_pipe_delay(int ult, double conv_pipe_delay_ns, double F_hz)
  {
    // The period is truncated as (int)(1/F × 100), then delay × 100 is divided by it and rounded
    // half up. For F = 0.1 the divisor is 1000, so a delay of 250 gives 25000 / 1000 = 25.
    this.bufferMapper.setUnsignedValue("conv_pipe_delay", ult, (int)(conv_pipe_delay_ns * 100.0D / (int)(1.0D / F_hz * 100.0D) + 0.5D));
  }

  public void set_dynamicParam_conv_control_bits(int ult, boolean conv_control_bits)
  {
    // One of two fixed words is chosen from the flag. It is written to a0 and, if the constructor
    // found the a1 field, also to a1 for the same ult.
    int control_bits = 8289;
    if (conv_control_bits) {
      control_bits = 26209;
    }

    this.bufferMapper.setUnsignedValue("a0_conv_control_bits", ult, control_bits);
    if (this.a1ConvControlBitsExists)
    {
      this.bufferMapper.setUnsignedValue("a1_conv_control_bits", ult, control_bits);
    }
  }

  /**
   * Only the 13-entry length of this enum is read, as the upper bound of the sampling code.
   */
  private static enum Freq_echantillonnage
  {
    F100MHZ, 
    F50MHZ, 
    F33MHZ, 
    F25MHZ, 
    F20MHZ, 
    F16MHZ, 
    F14MHZ, 
    F12MHZ, 
    F11MHZ, 
    F10MHZ, 
    F9MHZ, 
    F8MHZ, 
    F7MHZ;
  }
}
