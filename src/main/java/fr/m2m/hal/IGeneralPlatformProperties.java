package fr.m2m.hal;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;

/**
 * The platform properties that reading frames needs: the amplitude scales of the TFM and ATFM firmwares.
 */
public interface IGeneralPlatformProperties {

    /**
     * @return the properties of the TFM firmware, or null when none is known.
     */
    IGekkoFwTFMProperties getTFMPlatformProperties();

    /**
     * @return the properties of the ATFM firmware, or null when none is known.
     */
    IGenericFwATFMProperties getAtfmPlatformProperties();
}
