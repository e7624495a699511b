package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.IAcquisitionInformationEx;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

/**
 * Gives the sizes and addresses, in bytes, that make up an acquisition frame for a given set of
 * settings.
 */
public interface IAcquisitionInformationGenerator {

    /**
     * @param fullSettingsData the settings
     * @return the acquistion mode (acquired tri mode, XDCR Id, tri preopulse, etc...) define by a vector of int
     */
    IAcquisitionInformationEx getAcquisitionInformation(IFullSettingsData fullSettingsData);
 
    /**
     * Header size in bytes; the generator uses it as the FMC block address and as the base of the
     * shot block address.
     */
    int getFrameHeaderSize();
    
    /**
     * @param fullSettingsData the settings
     * @return the shot block size in bytes
     */
    int getShotBlockSize(IFullSettingsData fullSettingsData);
    
    
    /**
     * @param fullSettingsData the settings
     * @return the fmc block size in bytes
     */
    int getFMCBlockSize(IFullSettingsData fullSettingsData);
    
    
    /**
     * @param fullSettingsData the settings
     * @return the sw specific frame sub-block size in bytes
     */
    
    int getSwBlockSize(IFullSettingsData fullSettingsData);
    
    /**
     * @param fullSettingsData the settings
     * @return the footer address for the blocks following the header in bytes
     */
    int getFrameFooterAddress(IFullSettingsData fullSettingsData);
    
    /**
     * @param footerAddress
     * @param padding if set to true, the frame is padded to a multiple of the padding block size
     * @return the footer size in bytes
     */
    
    int getFrameFooterSize(int footerAddress,boolean padding);
    
    
    /**
     * @param fullSettingsData the settings
     * @return the frame size (fwFrameSize + software specific subblock if provided)
     */
    int getFrameSize(IFullSettingsData fullSettingsData);
    
    /**
     * @param fullSettingsData
     * @return the firmware frame size (this doesn't includes XXX_ block (header, subHeader, footer, etc))
     */
    int getFwFrameSize(IFullSettingsData fullSettingsData);
    
   
    
    /**
     * @param fullSettingsData
     * @return the software frame size
     */
    int getSwFrameSize(IFullSettingsData fullSettingsData);


   
    
    
    
}
