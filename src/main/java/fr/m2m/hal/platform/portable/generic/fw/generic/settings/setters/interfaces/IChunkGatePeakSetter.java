/*
 * Declares setters for peak gates, each keyed by a state slot and a gate slot. It also defines two
 * enums whose integer codes, read through getcodage, are the values the mode setter receives for
 * threshold type and echo detection type.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkGatePeakSetter {

  /**
   * Codes are consecutive, 0 to 2, so each constant maps to one small integer rather than to a
   * bit.
   */
  enum TypeSeuil{
    POSITIF(0),NEGATIF(1),ABSOLUE(2);
    private final int codage;
    TypeSeuil(int i){
      this.codage=i;
    }
    public int getcodage(){
      return this.codage;
    }

  }
  /**
   * Each code is a distinct single bit (1, 2, 4, 8, 16), so codes never overlap when combined with
   * bitwise OR.
   */
  enum TypeDetection{
    FIRSTECHO(1),
    FIRSTECHOTHRESHOLDCROSSING(2),
    ECHOMAX(4),
    ECHOMAXTHRESHOLDCROSSING(8),
    LASTECHO(16);

    private final int codage;
    TypeDetection(int i){
      this.codage=i;
    }
    public int getcodage(){
      return this.codage;
    }
  }

  void set_dynamicParam_hg_gate_id(int stateSlot, int gate_slot, int hg_gate_id);
  /**
   * Edge, transparency and enabled flags and both enums are set in one call, so an implementer
   * receives the whole gate mode at once.
   */
  void set_dynamicParam_hg_gate_mode(int stateSlot, int gate_slot, boolean hg_gate_edge, boolean hg_gate_transparency, TypeSeuil threshold_type, TypeDetection echo_detect_type, boolean enabled);
  void set_dynamicParam_hg_gate_sync_src(int stateSlot, int gate_slot, int hg_gate_sync_src);
  void set_dynamicParam_hg_gate_start_depth(int stateSlot, int gate_slot, int hg_gate_start_depth);
  void set_dynamicParam_hg_gate_width(int stateSlot, int gate_slot, int hg_gate_width);
  void set_dynamicParam_hg_gate_threshold_low(int stateSlot, int gate_slot, int hg_gate_threshold_low);
  void set_dynamicParam_hg_gate_threshold_high(int stateSlot, int gate_slot, int hg_gate_threshold_high);
  void set_dynamicParam_hg_gate_dt_filtrage(int stateSlot, int gate_slot, int hg_decimation_ratio);
}
