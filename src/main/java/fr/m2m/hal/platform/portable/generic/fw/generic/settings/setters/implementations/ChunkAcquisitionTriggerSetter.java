/*
 * Writes acquisition-trigger settings into named fields of the shared buffer mapper, each at index
 * 0. The trigger source enum becomes a numeric code, the two timer counts are stored minus one,
 * and the encoder count and inhibit flag are written unchanged.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTriggerSetter;

public class ChunkAcquisitionTriggerSetter
  implements IChunkTriggerSetter
{
  private final IBufferMapper bufferMapper;

  public ChunkAcquisitionTriggerSetter(IBufferMapper bufferMapper)
  {
    this.bufferMapper = bufferMapper;
  }

  public void set_staticParam_sq_acq_mode(IChunkTriggerSetter.Sq_acq_mode sq_acq_mode)
  {
    int mode = 0;

    // Each listed source maps to a fixed code from 0 to 7. Any other value throws
    // HALUnsupportedOperationException before anything is written, and a null argument fails in
    // the switch itself.
    switch (sq_acq_mode)
    {
      case AUCUN:
        mode = 0;
        break;
      case CODEUR1:
        mode = 1;
        break;
      case CODEUR2:
        mode = 2;
        break;
      case CODEUR3:
        mode = 3;
        break;
      case TIMER_SOFT:
        mode = 4;
        break;
      case TRIGGER_IN:
        mode = 5;
        break;
      case SYNCHRO_IN:
        mode = 6;
        break;
      case RS232:
        mode = 7;
        break;
      default:
        throw new HALUnsupportedOperationException();

    }

    this.bufferMapper.setUnsignedValue("sq_acq_mode", 0, mode);
  }

  public void set_staticParam_c_timer_soft(int c_timer_soft)
  {
    // The count is stored minus one, so 10 writes 9 and 1 writes 0. The display variant below
    // applies the same offset to its own field.
    this.bufferMapper.setUnsignedValue("c_timer_soft", 0, c_timer_soft - 1);
  }

  public void set_staticParam_c_timer_soft_visualization(int c_timer_soft)
  {
    this.bufferMapper.setUnsignedValue("c_timer_soft_display", 0, c_timer_soft - 1);
  }

  public void set_staticParam_c_cnt_top_coder(int c_cnt_top_coder)
  {
    this.bufferMapper.setUnsignedValue("c_cnt_top_coder", 0, c_cnt_top_coder);
  }

  public void set_staticParam_codeur_inhib_actif(boolean codeur_inhib_actif)
  {
    this.bufferMapper.setBoolean("codeur_inhib_actif", 0, codeur_inhib_actif);
  }
}
