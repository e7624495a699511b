/*
 * Sets encoder options in the buffer mapper. The per-encoder state and the encoder multiplexer are
 * read, changed one bit at a time and written back, so each setter leaves the bits owned by the
 * others as they were. Zero-based encoder indices become one-based field names (coderIndex 0 uses
 * c_state_coder1 and c1_simu_*). The rollscan and inout values are written directly at index 0.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCoderSetter;

public class ChunkCoderSetter
  implements IChunkCoderSetter
{
  private final IBufferMapper bufferMapper;

  public ChunkCoderSetter(IBufferMapper bufferMapper)
  {
    this.bufferMapper = bufferMapper;
  }

  public void set_staticParam_c_state_coder_quadratureMode(int coderIndex, boolean quadratureMode)
  {
    int coderIndexCanSpec = coderIndex + 1;
    int c_state_coder = this.bufferMapper.getUnsignedParam("c_state_coder" + coderIndexCanSpec, 0);
    // Bit 0 is cleared for quadrature mode and set otherwise. For example, state 0x5 becomes 0x4
    // when true and stays 0x5 when false. The clear masks 0x6, 0x3 and 0x5 also drop any bit above
    // bit 2.
    if (quadratureMode)
      this.bufferMapper.setUnsignedValue("c_state_coder" + coderIndexCanSpec, 0, c_state_coder & 0x6);
    else
      this.bufferMapper.setUnsignedValue("c_state_coder" + coderIndexCanSpec, 0, c_state_coder | 0x1);
  }

  public void set_staticParam_c_state_coder_inputAB_inversion(int coderIndex, boolean inversion)
  {
    int coderIndexCanSpec = coderIndex + 1;
    int c_state_coder = this.bufferMapper.getUnsignedParam("c_state_coder" + coderIndexCanSpec, 0);
    // Bit 2 is set with 0x4 for inversion and cleared with mask 0x3, so 0x1 becomes 0x5 and back
    // again.
    if (inversion)
      this.bufferMapper.setUnsignedValue("c_state_coder" + coderIndexCanSpec, 0, c_state_coder | 0x4);
    else
      this.bufferMapper.setUnsignedValue("c_state_coder" + coderIndexCanSpec, 0, c_state_coder & 0x3);
  }

  public void set_staticParam_c_state_coder_invert(int coderIndex, boolean inversion)
  {
    int coderIndexCanSpec = coderIndex + 1;
    int c_state_coder = this.bufferMapper.getUnsignedParam("c_state_coder" + coderIndexCanSpec, 0);
    // Bit 1 is handled the same way: it is set with 0x2 and cleared with mask 0x5.
    if (inversion)
      this.bufferMapper.setUnsignedValue("c_state_coder" + coderIndexCanSpec, 0, c_state_coder | 0x2);
    else
      this.bufferMapper.setUnsignedValue("c_state_coder" + coderIndexCanSpec, 0, c_state_coder & 0x5);
  }

  public void set_staticParam_inout_mux(boolean in, boolean out)
  {
    // in goes into bit 0 and out into bit 1, giving a value from 0 to 3. Both true writes 3.
    int mux = 0;
    if (in)
      mux |= 1;
    if (out)
      mux |= 2;
    this.bufferMapper.setUnsignedValue("inout_mux", 0, mux);
  }

  public void set_staticParam_rollscan_enable(boolean rollscan_enable)
  {
    this.bufferMapper.setUnsignedValue("rollscan_enable", 0, rollscan_enable ? 1 : 0);
  }

  public void set_staticParam_rollscan_press_duration(int rollscan_press_duration)
  {
    this.bufferMapper.setUnsignedValue("rollscan_press_duration", 0, rollscan_press_duration);
  }

  public void set_staticParam_rollscan_en_raz(int rollscan_en_raz)
  {
    this.bufferMapper.setUnsignedValue("rollscan_en_raz", 0, rollscan_en_raz);
  }

  public void set_staticParm_c_mux_coder(int coderIndex, boolean activated)
  {
    // Bit n of c_mux_coder belongs to encoder index n. An index outside 0 to 2 reads the field but
    // writes nothing back.
    int c_mux_coder = this.bufferMapper.getUnsignedParam("c_mux_coder", 0);
    if (coderIndex == 0)
    {
      if (activated)
        this.bufferMapper.setUnsignedValue("c_mux_coder", 0, c_mux_coder | 0x1);
      else
        this.bufferMapper.setUnsignedValue("c_mux_coder", 0, c_mux_coder & 0x6);
    }
    else if (coderIndex == 1)
    {
      if (activated)
        this.bufferMapper.setUnsignedValue("c_mux_coder", 0, c_mux_coder | 0x2);
      else
        this.bufferMapper.setUnsignedValue("c_mux_coder", 0, c_mux_coder & 0x5);
    }
    else if (coderIndex == 2) {
      if (activated)
        this.bufferMapper.setUnsignedValue("c_mux_coder", 0, c_mux_coder | 0x4);
      else
        this.bufferMapper.setUnsignedValue("c_mux_coder", 0, c_mux_coder & 0x3);
    }
  }

  public void set_staticParam_c_simu_d(int coderIndex, boolean c_simu_d)
  {
    int coderIndexCanSpec = coderIndex + 1;
    this.bufferMapper.setUnsignedValue("c" + coderIndexCanSpec + "_simu_d", 0, c_simu_d ? 1 : 0);
  }

  public void set_staticParam_c_simu_v(int coderIndex, double c_simu_v_mm_per_sec)
  {
    int coderIndexCanSpec = coderIndex + 1;
    // The speed becomes a count as 1/v × 1000000 / 2 − 1, truncated and capped at 65535. For v =
    // 10 this gives 100000 / 2 − 1 = 49999. Speeds below about 7.63 reach the cap, and v = 0 gives
    // an infinite quotient that the int cast saturates, so it also ends at 65535.
    this.bufferMapper.setUnsignedValue("c" + coderIndexCanSpec + "_simu_v", 0, Math.min((int)(1.0D / c_simu_v_mm_per_sec * 1000000.0D / 2.0D - 1.0D), 65535));
  }
}
