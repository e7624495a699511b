/*
 * Writes distance-amplitude curves and per-gate curve settings into the buffer mapper. A curve is
 * stored under its id as up to 32 numbered depth/slope pairs. When fewer than 32 points are given,
 * the depth slot after the last point is set to 65535 to close the curve. The gate setters write
 * an id, flags or a scaled offset at the gate index.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDACSetter;

public class ChunkDACSetter
  implements IChunkDACSetter
{
  private static final int NB_COEFFS_DAC = 32;
  private final IBufferMapper bufferMapper;

  public ChunkDACSetter(IBufferMapper bufferMapper)
  {
    this.bufferMapper = bufferMapper;
  }

  public void set_dac_curve(int id_curve, double[] depth_ns, double[] slope_db_per_microsec)
  {
    // Mismatched array lengths or more than 32 points make the call return without writing
    // anything.
    if ((depth_ns.length != slope_db_per_microsec.length) || (depth_ns.length > NB_COEFFS_DAC)) {
      return;
    }
    for (int index = 0; index < depth_ns.length; index++) {
      this.bufferMapper.setUnsignedValue("dac_curve_depth" + Integer.valueOf(index + 1), id_curve, (int)(depth_ns[index] + 0.5D));

      // Depth is rounded half up by adding 0.5, so 12.5 gives 13. Slope is scaled by 20480 and
      // clamped to the signed 16-bit range, so 0.5 gives 10240 and 2.0 would give 40960, which is
      // capped at 32767.
      int slope_taux = (int)(slope_db_per_microsec[index] * 20480.0D);
      if (slope_taux < 0) {
        slope_taux = Math.max(slope_taux, -32768);
      } else {
        slope_taux = Math.min(slope_taux, 32767);
      }
      this.bufferMapper.setSignedValue("dac_curve_slope" + Integer.valueOf(index + 1), id_curve, slope_taux);
    }

    if (depth_ns.length < NB_COEFFS_DAC)
      this.bufferMapper.setUnsignedValue("dac_curve_depth" + Integer.valueOf(depth_ns.length + 1), id_curve, 65535);
  }

  public void set_dynamicParam_dacd_curve_id(int id_gate, int id_curve)
  {
    this.bufferMapper.setUnsignedValue("dacd_curve_id", id_gate, id_curve);
  }

  public void set_dynamicParam_dacd_e(int id_gate, boolean enable)
  {
    this.bufferMapper.setUnsignedValue("dacd_e", id_gate, enable ? 1 : 0);
  }

  public void set_dynamicParam_dacd_offset(int id_gate, double gain_dB)
  {
    if ((gain_dB < -6.0D) || (gain_dB > 40.0D)) {
      throw new HALInvalidValueException("dacd_offset", gain_dB);
    }
    // The range −6 to 40 maps onto 0 to 460 in steps of 0.1. For example, 0 gives round(60) = 60
    // and 40 gives 460.
    int valueCV = (int)Math.round((gain_dB + 6.0D) / 0.1D);
    if (valueCV < 0)
      valueCV = 0;
    else if (valueCV > 460) {
      valueCV = 460;
    }

    this.bufferMapper.setUnsignedValue("dacd_offset", id_gate, valueCV);
  }

  public void set_dynamicParam_dacd_mode(int id_gate, boolean plusOnMinus)
  {
    this.bufferMapper.setUnsignedValue("dacd_mode", id_gate, plusOnMinus ? 1 : 0);
  }
}
