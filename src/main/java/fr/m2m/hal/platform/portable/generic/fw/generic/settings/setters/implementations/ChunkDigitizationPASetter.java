/*
 * Writes PA emission, reception, summation, timing and voltage settings into the buffer mapper.
 * Channel activation and summation bits go through Tools.set_dynamicParam_bitField with the paType
 * fixed at construction. The other setters turn a value into a count and write it at the gate, UO
 * or channel index, often under a one-based suffixed field name. The constructor copies per-group
 * integer voltage limits from the platform properties so the voltage setter can check them
 * locally.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;

public class ChunkDigitizationPASetter
  implements IChunkDigitizationPASetter
{
  /**
   * Both arrays are indexed by tension group and sized from the group count read once in the
   * constructor.
   */
  private final int[] min_voltage_pa;
  private final int[] max_voltage_pa;
  public final IBufferMapper bufferMapper;
  public final Tools.EPAType paType;

  public ChunkDigitizationPASetter(IPlatformProperties properties, IBufferMapper bufferMapper, Tools.EPAType paType)
  {
    this.bufferMapper = bufferMapper;
    this.paType = paType;

    int nbPaPulseTensionGroup = properties.getPaPulseTensionGroupCount();
    this.min_voltage_pa = new int[nbPaPulseTensionGroup];
    this.max_voltage_pa = new int[nbPaPulseTensionGroup];

    // Limits are rounded inward, taking the ceil of each minimum and the floor of each maximum. A
    // group index at or beyond the count read here makes the voltage setter throw
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < nbPaPulseTensionGroup; i++)
    {
      this.min_voltage_pa[i] = ((int)Math.ceil(properties.getPaPulseTensionMinPerGroup(i)));
      this.max_voltage_pa[i] = ((int)Math.floor(properties.getPaPulseTensionMaxPerGroup(i)));
    }
  }

  public void set_dynamicParam_pg_activ_ch(int id_gate, int ult, boolean activated)
  {
    Tools.set_dynamicParam_bitField(this.bufferMapper, this.paType, "pg_activ_ch", id_gate, ult, activated);
  }

  public void set_dynamicParam_loisRetardEmission_pa(int id_gate, int ppu, double retard_µs)
  {
    // The delay is multiplied by 1000 before rounding at step 2.5. The field name is one-based, so
    // ppu 0 writes pg_start_pulse_ch1.
    this.bufferMapper.setUnsignedValue("pg_start_pulse_ch" + (ppu + 1), id_gate, this.bufferMapper.round(retard_µs * 1000.0D, 2.5D));
  }

  public void set_dynamicParam_pg_pulse_width_pa(int id_gate, double pg_pulse_width_pa)
  {
    this.bufferMapper.setUnsignedValue("pg_pulse_width_pa", id_gate, this.bufferMapper.round(pg_pulse_width_pa, 2.5D));
  }

  public void set_dynamicParam_st_reception_start_focus(int id_voie, double valeur, double resolution)
  {
    // Rounds half up by adding 0.5 and truncating: 3.25 × 10 = 32.5 gives 33. Negative products
    // truncate toward zero, so −0.7 gives 0. The delay setter below works the same way.
    this.bufferMapper.setUnsignedValue("st_reception_start_focus", id_voie, (int)(valeur * resolution + 0.5D));
  }

  public void set_dynamicParam_st_reception_delay_ch(int id_gate, int ult, double valeur, double resolution)
  {
    this.bufferMapper.setUnsignedValue("st_reception_delay_ch" + (ult + 1), id_gate, (int)(valeur * resolution + 0.5D));
  }

  public void set_dynamicParam_sum_active_ch(int id_gate, int ult, boolean activated)
  {
    Tools.set_dynamicParam_bitField(this.bufferMapper, this.paType, "sum_activ_ch", id_gate, ult, activated);
  }

  public void set_dynamicParam_sq_digit_delay(int UO, double sq_digit_delay_ns, double F_hz)
  {
    // This is the same ratio as the conv pipe delay. For F = 0.1 the divisor is (int)(10 × 100) =
    // 1000, so 500 gives 50. pa_pipe_delay below repeats the formula.
    this.bufferMapper.setUnsignedValue("sq_digit_delay", UO, (int)(sq_digit_delay_ns * 100.0D / (int)(1.0D / F_hz * 100.0D) + 0.5D));
  }

  public void set_dynamicParam_pa_pipe_delay(int UO, double pa_pipe_delay_ns, double F_hz)
  {
    this.bufferMapper.setUnsignedValue("pa_pipe_delay", UO, (int)(pa_pipe_delay_ns * 100.0D / (int)(1.0D / F_hz * 100.0D) + 0.5D));
  }

  public void set_dynamicParam_sq_digit_depth(int UO, int sq_digit_depth_par_point)
  {
    this.bufferMapper.setUnsignedValue("sq_digit_depth", UO, sq_digit_depth_par_point);
  }

  public void set_dynamicParam_sq_prf_value(int _UO, double sq_prf_value_s)
  {
    // The argument is inverted before rounding at step 0.01, so 0.001 becomes 1000.
    this.bufferMapper.setUnsignedValue("sq_prf_value", _UO, this.bufferMapper.round(1.0D / sq_prf_value_s, 0.01D));
  }

  public void set_dynamicParam_sum_aperture(int _UO, int sum_aperture)
  {
    // Aperture is stored minus one, so 16 writes 15. A value of 0 or below is written unchanged.
    if (sum_aperture > 0)
      sum_aperture--;
    this.bufferMapper.setUnsignedValue("sum_aperture", _UO, sum_aperture);
  }

  public void set_staticParam_sq_time_slot_number(int sq_time_slot_number)
  {
    this.bufferMapper.setUnsignedValue("sq_time_slot_number", 0, sq_time_slot_number);
  }

  public void set_staticParam_hv_pulse_voltage_pa(int id_group_voltage, int hv_pulse_voltage_pa)
  {
    // The check uses that group's limits from construction, and the name is one-based: group 0 is
    // checked against min_voltage_pa[0] and writes hv_pulse_voltage_pa1.
    if ((hv_pulse_voltage_pa < this.min_voltage_pa[id_group_voltage]) || (hv_pulse_voltage_pa > this.max_voltage_pa[id_group_voltage])) {
      throw new HALInvalidValueException("hv_pulse_voltage_pa" + (id_group_voltage + 1), hv_pulse_voltage_pa);
    }

    this.bufferMapper.setUnsignedValue("hv_pulse_voltage_pa" + (id_group_voltage + 1), 0, hv_pulse_voltage_pa);
  }

  public void set_staticParam_gl_sampling_pa(double F_MHz)
  {
    this.bufferMapper.setUnsignedValue("gl_sampling_pa", 0, getSamplingCoeff(F_MHz));
  }

  public void set_staticParam_iir_e(boolean iir_e)
  {
    this.bufferMapper.setUnsignedValue("iir_e", 0, iir_e ? 1 : 0);
  }

  private int getSamplingCoeff(double F_MHz)
  {
    // This is the same code as the conv sampling: round(100/F) − 1 clamped to 0..12, so 50 gives
    // 1.
    int result = bufferMapper.round(100.0D / F_MHz, 1.0D) - 1;

    if (result < 0) result = 0;
    else if (result >= Freq_echantillonnage.values().length) result = Freq_echantillonnage.values().length - 1;

    return result;
  }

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
