/*
 * Produces the firmware settings for a portable platform through a buffer writer S. configure
 * wraps the given full settings in an aggregator, and configurePartial then updates that
 * aggregator. initializeBlockInfo asks the acquisition-information generator for block sizes and
 * addresses and writes them into the writer's lossless frame parameters. exportSettings writes the
 * writer's binary buffer and four text exports into one directory. configure must run before
 * either configurePartial, because both dereference the aggregator that only configure creates.
 * The static factories build mapping support from a group CSV and a settings CSV, and the
 * remaining methods forward to the writer.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.exceptions.HALExportSettingsException;
import fr.m2m.hal.exceptions.HALTooManyData;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.GroupFileReader;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IGroupGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.MappingGroup;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.SettingsGroup;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.settings.data.implementations.agregator.FullSettingsDataGenericAgregator;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

import java.io.File;
import java.util.List;

public abstract class GekkoGenericFwGenericSettingsGenerator<S extends IGekkoGenericFwGenericSettingsBufferWriter,P extends IHALFirmwareProperties> implements
        ISettingsGeneratorPortable
{

    @Override public IFullSettingsDataGeneric getCurrentSettings()
    {
        // Returns null until configure has been called.
        return this.agregator;
    }

    /**
     * Padding block size given to each BufferMapperSupport built by createBufferMapperSupport.
     */
    public static final int SETTINGS_BUFFER_PADDING_BLOCK_SIZE =0x8;

    private final IAcquisitionInformationGenerator acquisitionInformationGenerator;
    
    private final S setter;
    private final P properties;
    private final IPlatformProperties platformProperties;
    /**
     * Not final: each configure call replaces it, and it stays null before the first call.
     */
    private FullSettingsDataGenericAgregator agregator;
    
    
    public GekkoGenericFwGenericSettingsGenerator(IAcquisitionInformationGenerator acquisitionInformationGenerator,S setter,P fwProperties,IPlatformProperties platformProperties)
    {

        this.acquisitionInformationGenerator=acquisitionInformationGenerator;
        this.setter=setter;
        this.properties=fwProperties;
        this.platformProperties=platformProperties;
    }


    /**
     * Nothing is read here: each getSettingsGroups call rereads the group CSV with a new
     * GroupFileReader, and each getMappingGroups call re-parses the settings CSV through the
     * standard generator's helper.
     */
    public static IGroupGenerator createGroupGenerator(File settingsGroupCsv, File settingsCsv)
    {
        return new IGroupGenerator()
        {
            @Override public SettingsGroup[] getSettingsGroups()
            {
                return new GroupFileReader(settingsGroupCsv.getAbsolutePath()).getGroups();
            }

            @Override public List<MappingGroup> getMappingGroups()
            {
                return GekkoGenericFwStandardSettingsGenerator.createMappingGroupList(settingsCsv.getAbsolutePath());
            }
        };
    }

    public static BufferMapperSupport createBufferMapperSupport(File settingsGroupCsv, File settingsCsv)
    {
        return new BufferMapperSupport(createGroupGenerator(settingsGroupCsv, settingsCsv), SETTINGS_BUFFER_PADDING_BLOCK_SIZE);
    }

    
    
    public IAcquisitionInformationGenerator getAcquisitionInformationGenerator()
    {
        return acquisitionInformationGenerator;
    }
    


    public final S getSetter()
    {
        return this.setter;
    }


    public final P getProperties()
    {
        return properties;
    }


    public final IPlatformProperties getPlatormProperties() {
        return platformProperties;
    }
    
    
    /**
     * The FMC block is placed right after the frame header, and the shot block right after the FMC
     * block; for example, a header of 64 and an FMC block of 256 give FMC address 64 and shot
     * address 320. The footer size is asked for with padding enabled.
     */
    public final void initializeBlockInfo(IFullSettingsData fullSettingsData)
    {
        int shotblockSize=this.getAcquisitionInformationGenerator().getShotBlockSize(fullSettingsData);
        int fMCBlockSize=this.getAcquisitionInformationGenerator().getFMCBlockSize(fullSettingsData);
        int fullFrameSize=this.getAcquisitionInformationGenerator().getFwFrameSize(fullSettingsData);
        // The frame size is checked before any setter call, so a zero, negative or too-large size
        // leaves the writer untouched; the exception carries both the size and the firmware limit.
        if(fullFrameSize<=0 || fullFrameSize>this.getProperties().getFrameSizeMax()) throw new HALTooManyData(fullFrameSize,this.getProperties().getFrameSizeMax());
        int footerAddress=this.getAcquisitionInformationGenerator().getFrameFooterAddress(fullSettingsData);
        int footerSize=this.getAcquisitionInformationGenerator().getFrameFooterSize(footerAddress,true);

        this.getSetter().set_staticParam_fb_lossless_block_select(shotblockSize!=0); // select the shot block only when it is not empty
        this.getSetter().set_staticParam_size_frame_lossless(fullFrameSize);
        this.getSetter().set_staticParam_addr_shot_lossless(this.getAcquisitionInformationGenerator().getFrameHeaderSize() + fMCBlockSize);
        this.getSetter().set_staticParam_size_shot_lossless(shotblockSize);
        this.getSetter().set_staticParam_addr_footer_lossless(footerAddress);
        this.getSetter().set_staticParam_size_footer_lossless(footerSize);
        this.getSetter().set_staticParam_size_fmc_lossless(fMCBlockSize);
        this.getSetter().set_staticParam_addr_fmc_lossless(this.getAcquisitionInformationGenerator().getFrameHeaderSize());
    }



    //ISettings methods

    /**
     * Sets this object to use the provided data value instead of the default ones.
     * @param fullSettingsData
     */
    @Override public void configure(IFullSettingsData fullSettingsData)
    {
        // Discards the previous aggregator together with any partial settings applied to it; the
        // cast throws ClassCastException unless fullSettingsData is an IFullSettingsDataGeneric.
        agregator=new FullSettingsDataGenericAgregator( (IFullSettingsDataGeneric) fullSettingsData);
    }

    @Override
    public void configurePartial(List<IPartialSettingsGeneratorData> partialSettings)
    {
        // Each item is passed to the aggregator in list order.
        for (IPartialSettingsGeneratorData it: partialSettings)
        {
            agregator.setPartialSettings(it);
        }

    }

    @Override
    public void configurePartial(IPartialSettingsGeneratorData partialSettings)
    {
        agregator.setPartialSettings(partialSettings);
    }


    @Override
    public void exportSettings(File directory)
    {
        // Fixed file names, so each export overwrites the previous one in the same directory.
        File settingsBin=new File(directory,"HAL_settings.bin");
        File settingsTxt=new File(directory,"HAL_settings.txt");
        File settingsLiteTxt=new File(directory,"HAL_settings_lite.txt");
        File settingsOldTxt=new File(directory,"HAL_settings_old.txt");
        File settingsOldLiteTxt=new File(directory,"HAL_settings_oldLite.txt");
        // f always names the file being written when a call throws, because it is assigned before
        // each write, so the wrapped exception reports the failing file.
        File f=null;
        try
        {
            f=settingsBin;
            // delete's result is ignored; createNewFile then makes sure an empty file exists
            // before the writer fills it.
            f.delete();
            f.createNewFile();
            getSetter().writeBuffer(f);

            f=settingsTxt;
            f.delete();
            f.createNewFile();
            getSetter().exportSettings(f, false);

            f=settingsLiteTxt;
            f.delete();
            f.createNewFile();
            getSetter().exportSettings(f, true);

            f=settingsOldTxt;
            f.delete();
            f.createNewFile();
            getSetter().exportSettingsOld(f, false);

            f=settingsOldLiteTxt;
            f.delete();
            f.createNewFile();
            getSetter().exportSettingsOld(f, true);
        }
        catch(Throwable t)
        {
            // Wraps every Throwable, including Errors; files written before the failure stay on
            // disk.
            throw new HALExportSettingsException(f.getAbsolutePath(),t);
        }

    }




    @Override
    public void updateSettingsMapping()
    {
        this.setter.updateSettingsMapping();

    }

    @Override
    public double getSettingMaxValue(String recordName)
    {
        return this.setter.getSettingMaxValue(recordName);
    }

    @Override
    public double getSettingMinValue(String recordName)
    {
        return this.setter.getSettingMinValue(recordName);
    }

    @Override
    public boolean settingExists(String recordName)
    {
        return this.setter.settingExists(recordName);
    }

    
}
