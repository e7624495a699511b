/*
 * Extends area properties with the A and B depth split, in TOF and pixels.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

import fr.m2m.hal.fw.tools.tfm.ITFMAreaProperties;

public interface ITFMAreaPropertiesInternal extends ITFMAreaProperties {

  int getTofZa();
  int getTofZb();
  int getPixelZa();
  int getPixelZb();
}
