/*
 * Fills one binary settings image, held by the IBufferMapperSupport passed in, with acquisition
 * parameters addressed by group name and element offset. Many setters encode values here before
 * writing: dB gains become linear integer coefficients, delays and offsets become integer counts
 * of a fixed step, and channel or block flags become bit masks. The coder, salvo, static ATFM,
 * digitization and calibration setters are forwarded unchanged to helper objects, which the
 * constructor builds around the same mapper. Profile data bypasses the named groups and is written
 * raw at the mapper's extra-settings offset. The finished buffer can then be exported as a binary
 * file or as text.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.SettingType;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkCoderSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkSalvoInfoSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCoderSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameSizeSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkSalvoInfoSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTriggerSetter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GekkoGenericFwATFMSettingsBufferWriter
        implements
            IStaticSettingsWritter,
            IProfileSettingsWritter,
            IChunkTriggerSetter,
            IChunkCoderSetter,
            IChunkFrameSizeSetter,
            IChunkTransducerCalibrationPASetter,
            IChunkTransducerCalibrationConvSetter,
            IChunkSalvoInfoSetter,
            IChunkDigitizationPASetter,
            IChunkCalibrationPASetter
{
    /**
     * Shared with every delegate built in the constructor; getBufferMapper and getBuffer expose
     * this same mapper.
     */
    public final IBufferMapperSupport   bufferMapperSupport;
    private final IChunkSalvoInfoSetter  chunkSalvoInfoSetter;

    private final IChunkCoderSetter      chunkCoderSetter;

    /**
     * Receives every set_staticParam_atfm_*, int_factor_*, scalar and array ATFM setting below;
     * typed as IStaticSettingsWritter, though it is built as a ChunkStaticSettingsATFMSetter.
     */
    private final IStaticSettingsWritter         chunkSettingsWritter;

    /**
     * The only delegate that receives the platform properties and the PA type.
     */
    private final IChunkDigitizationPASetter         chunkDigitizationPASetter;

    private final IChunkCalibrationPASetter              chunkCalibrationPASetter;

    /**
     * The mapper field is assigned before any delegate is built, and each delegate gets the same
     * mapper instance; tyoePA and platformProperties go only to the digitization setter.
     */
    public GekkoGenericFwATFMSettingsBufferWriter(IPlatformProperties platformProperties,   IBufferMapperSupport bufferMapperSupport,Tools.EPAType tyoePA)
    {
        this.bufferMapperSupport = bufferMapperSupport;
        chunkSettingsWritter = new ChunkStaticSettingsATFMSetter(bufferMapperSupport);
        chunkCoderSetter = new ChunkCoderSetter(bufferMapperSupport);
        chunkSalvoInfoSetter = new ChunkSalvoInfoSetter(bufferMapperSupport);
        chunkDigitizationPASetter = new ATFMChunkDigitizationPASetter(platformProperties, bufferMapperSupport, tyoePA);
        chunkCalibrationPASetter = new ChunkCalibrationPASetter(bufferMapperSupport);
    }

    public final void initializeWithDefaultValues(int timeslotCount)
    {
        bufferMapperSupport.initializeWithDefaultValues(timeslotCount);
    }

    public void updateGroups()
    {
        bufferMapperSupport.updateGroups();
    }

    /**
     * The range comes from the mapper's declared bit width and type for the setting, not from any
     * stored value. For 16 bits, Signed gives 2^15-1 = 32767, while Unsigned and Flags give 2^16 =
     * 65536. Float is accepted only with a width of 32 bits and returns Float.MAX_VALUE. Any other
     * width throws HALInternalException, and any other type throws
     * HALUnsupportedOperationException.
     */
    public double getSettingMaxValue(String settingId)
    {
        int bitSize = bufferMapperSupport.getParamSizeInBit(settingId);
        SettingType type = bufferMapperSupport.getParamType(settingId);
        switch(type)
        {
            case Signed:
                return Math.pow(2,bitSize-1)-1;
            case Unsigned:
            case Flags:
                return Math.pow(2,bitSize);
            case Float:
                if (bitSize!=32)
                {
                    throw new HALInternalException("Float type must be coded on 32 bits!");
                }
                else
                {
                    return Float.MAX_VALUE;
                }
            default:
                throw new HALUnsupportedOperationException();
        }
    }

    /**
     * Mirrors getSettingMaxValue. A 16-bit Signed setting gives -32768, Unsigned and Flags give 0,
     * and a 32-bit Float gives -Float.MAX_VALUE. The same two exceptions are thrown for a bad
     * float width or an unknown type.
     */
    public double getSettingMinValue(String settingId)
    {
        int bitSize = bufferMapperSupport.getParamSizeInBit(settingId);
        SettingType type = bufferMapperSupport.getParamType(settingId);
        switch(type)
        {
            case Signed:
                return -Math.pow(2,bitSize-1);
            case Unsigned:
            case Flags:
                return 0;
            case Float:
                if (bitSize!=32)
                {
                    throw new HALInternalException("Float type must be coded on 32 bits!");
                }
                else
                {
                    return -Float.MAX_VALUE;
                }
            default:
                throw new HALUnsupportedOperationException();
        }
    }

    public boolean settingExists(String settingName)
    {
        // A name that the mapper counts more than once still reports true; only a count of zero
        // gives false.
        return bufferMapperSupport.countParam(settingName)>=1;
    }


    //Global interface

    public IBufferMapper getBufferMapper()
    {
        return bufferMapperSupport;
    }

    public IProfileSettingsWritter getProfileParamsWriter()
    {
        // Returns this object, because it implements IProfileSettingsWritter itself; no separate
        // writer exists.
        return this;
    }

    public ByteBuffer getBuffer()
    {
        return getBufferMapper().getBuffer();
    }

    public void writeBuffer(File file) throws IOException
    {
        // Writes the whole binary image through the mapper; an IOException from the file write
        // reaches the caller.
        getBufferMapper().exportSettingsInBinaryFile(file);
    }

    public void exportSettings(File txtFile, boolean lite) throws IOException
    {
        String[] groupToIgnore;
        // In lite mode the DAC_CURVE and FIR_SET groups are left out of the text export. An empty
        // array means no group is skipped.
        if(lite)
        {
            groupToIgnore = new String[] {"DAC_CURVE","FIR_SET"};
        }
        else
        {
            groupToIgnore = new String[] {};
        }
        getBufferMapper().exportSettingsInTxtFormat(txtFile,groupToIgnore);
    }

    public void exportSettingsOld(File txtFile, boolean lite) throws IOException
    {
        // Uses the same group-skipping rule as exportSettings, but goes through the mapper's older
        // text layout.
        String[] groupToIgnore;
        if(lite)
        {
            groupToIgnore = new String[] {"DAC_CURVE","FIR_SET"};
        }
        else
        {
            groupToIgnore = new String[] {};
        }
        getBufferMapper().exportSettingsInTxtFormatOld(txtFile,groupToIgnore);
    }

    /**
     * In these helpers the offset is the element index inside the named group, such as a rotor or
     * slot number, not a byte position.
     */
    private int getSignedValue(String groupName,int offet)
    {
        return getBufferMapper().getSignedParam(groupName,offet);
    }

    private void setSignedValue(String groupName,int offset,int value)
    {
        getBufferMapper().setSignedValue(groupName,offset,value);
    }

    private void setUnsignedValue(String groupName,int offset,int value)
    {
        getBufferMapper().setUnsignedValue(groupName,offset,value);
    }

    private void set_boolean(String groupName,boolean value)
    {
        // Stores true as 1 and false as 0 in element 0 of the group.
        getBufferMapper().setUnsignedValue(groupName,0, (value)?1:0);
    }












    //Profil specific settings

    @Override
    public void set_profile(int waterImageWidth,     int polynomRange, double idxi, double amplitudeThresholdPercent,
            double bypassDepth, final double[] vxi,
            final double[] vzi, final double[] vpe)
    {
        // The duplicate has its own position and byte order, so the native ordering and the
        // position moves below do not change the shared buffer's state. The bytes themselves are
        // still written into the shared buffer's content.
        ByteBuffer buf = getBufferMapper().getBuffer().duplicate().order(ByteOrder.nativeOrder());
        // Layout from this offset: two ints, then three floats (20 bytes), then every vxi, vzi and
        // vpe value back to back as 4-byte floats. No array length is stored, so a reader must
        // already know the three lengths. For example, arrays of 3, 3 and 2 values take 20 + 32 =
        // 52 bytes. A putFloat past the buffer limit throws BufferOverflowException.
        buf.position(getBufferMapper().getExtraSettingsOffset());
        buf.putInt(waterImageWidth);
        buf.putInt(polynomRange);
        // Double inputs are narrowed to float, so precision beyond float is lost.
        buf.putFloat((float) idxi);
        buf.putFloat((float) amplitudeThresholdPercent);
        buf.putFloat((float) bypassDepth);
        for(int i = 0; i < vxi.length; i++)
        {
            buf.putFloat((float)vxi[i]);
        }
        for(int i = 0; i < vzi.length; i++)
        {
            buf.putFloat((float)vzi[i]);
        }
        for(int i = 0; i < vpe.length; i++)
        {
            buf.putFloat((float)vpe[i]);
        }
    }







    //System settings

    public void set_staticParam_settings_id(short settingsId, short settingsRevision)
    {
        // The revision goes into the upper 16 bits and the id into the lower 16. The id is masked
        // so that a negative short cannot sign-extend over the revision bits. For example, id 5
        // and revision 2 give 0x00020005 = 131077.
        setUnsignedValue("settings_id",0,(settingsRevision << 16) | (settingsId & 0xFFFF));
    }








    //Abstraction utilities

    private static int round(double arg,double res)
    {
        // Converts a value into a whole number of res-sized steps by adding half a step and then
        // truncating toward zero. For example, 1.234 with res 0.01 gives 123.9, which becomes 123.
        // For a negative argument, -1.234 gives -122.9, which becomes -122.
        return (int)((arg + res/2)/res);
    }

    private static int getGainNumCoeff(double arg)
    {
        // The narrowing cast of 2^32 saturates to Integer.MAX_VALUE (2147483647), so that is the
        // effective cap.
        int max = (int)(Math.pow(2,32));
        // Turns dB into a linear factor scaled by 16384 and rounded. 0 dB gives 16384, and 6 dB
        // gives 16384 * 1.99526 + 0.5 = 32690.8, which becomes 32690.
        final int coeff = (int)(0.5+16384*Math.pow(10,arg/20));
        return (coeff>max)?max:coeff;
    }





    //Various params

    @Override
    public void set_staticParam_sq_acq_mode(IChunkTriggerSetter.Sq_acq_mode mode)
    {
        // Each enum constant maps to a fixed code from 0 to 7 in declaration order. Any constant
        // not listed, including one added to the enum later, reaches the default branch and throws
        // before anything is written.
        int value = 0;
        switch(mode)
        {
            case AUCUN:
                value = 0;
                break;
            case CODEUR1:
                value = 1;
                break;
            case CODEUR2:
                value = 2;
                break;
            case CODEUR3:
                value = 3;
                break;
            case TIMER_SOFT:
                value = 4;
                break;
            case TRIGGER_IN:
                value = 5;
                break;
            case SYNCHRO_IN:
                value = 6;
                break;
            case RS232:
                value = 7;
                break;
            default:
                throw new HALUnsupportedOperationException();
        }
        setUnsignedValue("sq_acq_mode",0,value);
    }

    @Override
    public void set_staticParam_c_timer_soft(int timer)
    {
        // The register holds the period minus one, so a timer of 10 is stored as 9.
        setUnsignedValue("c_timer_soft",0,timer-1);
    }

    @Override
    public void set_staticParam_c_timer_soft_visualization(int timer)
    {
        // Uses the same minus-one encoding as c_timer_soft, but in the display group.
        setUnsignedValue("c_timer_soft_display",0,timer-1);
    }

    @Override
    public void set_staticParam_c_cnt_top_coder(int value)
    {
        setUnsignedValue("c_cnt_top_coder",0,value);
    }

    private int getBlockSelectMask(boolean isProfileMode,boolean isAwacsMode,boolean isFMCMode)
    {
        // FMC sets bit 0 (value 1), Awacs sets bit 2 (value 4) and Profile sets bit 3 (value 8);
        // bit 1 is never set. With all three true the mask is 13.
        return 0 + (isFMCMode?1:0) + (isAwacsMode?4:0) + (isProfileMode?8:0);
    }


    public void set_staticParam_settings_version(int version)
    {
        setUnsignedValue("settings_version",0,version);
    }

    public void set_dynamicParam_pipe_delay(int rotorNumber,double delay)
    {
        // The delay is stored as a count of 0.01 steps, so 2.5 becomes 250. This two-argument
        // overload writes directly. The three-argument overload with a sampling frequency goes to
        // the digitization setter instead.
        setUnsignedValue("pa_pipe_delay",rotorNumber,round(delay,0.01));
    }

    //Active channel specific settings

    public void set_dynamicParam_daca_offset(int rotorNumber,double offset)
    {
        // The same offset is written twice, at two resolutions. An offset of 3.46 gives 35 in 0.1
        // steps and 346 in 0.01 steps.
        setUnsignedValue("daca_offset",rotorNumber,round(offset,0.1));
        setUnsignedValue("daca_offset_db",rotorNumber,round(offset,0.01));
    }

    public void set_dynamicParam_dg_gain_m_value(int rotorNumber,double gainDB)
    {
        // Writes both the linear coefficient and the dB value in 0.01 steps. 6 dB gives 32690 and
        // 600.
        setUnsignedValue("dg_gain_value_m",rotorNumber,getGainNumCoeff(gainDB));
        setUnsignedValue("dg_gain_value_db",rotorNumber,round(gainDB,0.01));
    }

    public void set_dynamicParam_dg_gain_ajust_m_value(int rotorNumber,double gainDB)
    {
        setUnsignedValue("dg_gain_ajust_value_m",rotorNumber,getGainNumCoeff(gainDB));
        setUnsignedValue("dg_gain_ajust_value_db",rotorNumber,round(gainDB,0.01));
    }

    public void set_dynamicParam_dg_gain_w_value(int rotorNumber,double gainDB)
    {
        // The w gains write only the linear coefficient; unlike the m gains, they have no _db
        // companion field.
        setUnsignedValue("dg_gain_value_w",rotorNumber,getGainNumCoeff(gainDB));
    }

    public void set_dynamicParam_dg_gain_ajust_w_value(int rotorNumber,double gainDB)
    {
        setUnsignedValue("dg_gain_ajust_value_w",rotorNumber,getGainNumCoeff(gainDB));
    }

    public void set_staticParam_fb_lossless_block_select(boolean enable)
    {
        // Only the FMC bit can be set here, so the register receives 1 when enabled and 0
        // otherwise.
        setUnsignedValue("fb_lossless_block_select",0,getBlockSelectMask(false,false,enable));
    }

    @Override
    public void set_staticParam_size_frame_lossless(int size)
    {
        // Each call also prints the size to standard error before writing it.
        System.err.println("size_frame_lossless="+size);
        setUnsignedValue("size_frame_lossless",0,size);
    }

    @Override
    public void set_staticParam_addr_shot_lossless(int addr)
    {
        setUnsignedValue("addr_shot_lossless",0,addr);
    }

    @Override
    public void set_staticParam_size_shot_lossless(int size)
    {
        setUnsignedValue("size_shot_lossless",0,size);
    }

    @Override
    public void set_staticParam_addr_footer_lossless(int addr)
    {
        setUnsignedValue("addr_footer_lossless",0,addr);
    }

    @Override
    public void set_staticParam_size_footer_lossless(int size)
    {
        setUnsignedValue("size_footer_lossless",0,size);
    }

    public void set_dynamicParam_ftp_rx_activ_ch(int rotorNumber,int channelNumber, boolean active)
    {
        String param_name;
        // Channels 0 to 31 live in the lsb word. Channels from 32 upward move to the msb word
        // after 32 is subtracted, so channel 40 becomes bit 8 (mask 256) of the msb word.
        if(channelNumber<32)
        {
            param_name = "ftp_rx_activ_ch_lsb";
        }
        else
        {
            param_name = "ftp_rx_activ_ch_msb";
            channelNumber -= 32;
        }
        // Channel numbers above 63 are not rejected. Java keeps only the low five bits of an int
        // shift count, so 1<<32 equals 1.
        int mask = 1<<channelNumber;
        // This is a read-modify-write, so the bits of every other channel in the same word are
        // kept. The signed accessors let bit 31 be carried as a negative int.
        int val = getSignedValue(param_name,rotorNumber);
        if(active)
        {
            val |= mask;
        }
        else
        {
            val &= ~mask;
        }
        setSignedValue(param_name,rotorNumber,val);
    }

    @Override
    public void set_staticParam_cg_gain_channel_ch(int groupIndex,double gainDB)
    {
        // The linear gain is scaled by 1024 and floored: 0 dB gives 1024 and 6 dB gives 2043. The
        // group name is one-based, so groupIndex 0 writes cg_gain_channel_ch1.
        int gainCoeff = (int)Math.floor(1024*Math.pow(10,gainDB/20));
        setUnsignedValue("cg_gain_channel_ch" + (groupIndex+1),0,gainCoeff);
    }

    @Override
    public void set_staticParam_cg_gain_channel_conv(int groupIndex,double gainDB)
    {
        // Uses the same 1024-scaled, floored coefficient and one-based group suffix as the _ch
        // variant, but targets the conv groups.
        int gainCoeff = (int)Math.floor(1024*Math.pow(10,gainDB/20));
        setUnsignedValue("cg_gain_channel_conv" + (groupIndex+1),0,gainCoeff);
    }

    @Override
    public void set_staticParam_codeur_inhib_actif(boolean active)
    {
        // Goes through the mapper's own setBoolean rather than the local set_boolean helper.
        getBufferMapper().setBoolean("codeur_inhib_actif",0,active);
    }

    public void set_dynamicParam_fb_lossless_tfm_select(int beamIndex,int channelIndex)
    {
        // beamIndex selects the element, and the stored value is the channel index itself.
        getBufferMapper().setUnsignedValue("fb_lossless_tfm_select",beamIndex,channelIndex);
    }

    //ChunkCoderSetter

    @Override
    public void set_staticParam_c_state_coder_quadratureMode(int coderIndex,boolean enable)
    {
        // Each coder setting is passed unchanged to chunkCoderSetter, which writes through the
        // shared mapper.
        chunkCoderSetter.set_staticParam_c_state_coder_quadratureMode(coderIndex,enable);
    }

    @Override
    public void set_staticParam_c_state_coder_inputAB_inversion(int coderIndex,boolean enable)
    {
        chunkCoderSetter.set_staticParam_c_state_coder_inputAB_inversion(coderIndex,enable);
    }

    @Override
    public void set_staticParam_c_state_coder_invert(int coderIndex,boolean enable)
    {
        chunkCoderSetter.set_staticParam_c_state_coder_invert(coderIndex,enable);
    }

    @Override
    public void set_staticParam_inout_mux(boolean inputRS232_high_freq,boolean outputRS232_high_freq)
    {
        chunkCoderSetter.set_staticParam_inout_mux(inputRS232_high_freq,outputRS232_high_freq);
    }

    @Override
    public void set_staticParam_rollscan_enable(boolean enable)
    {
        chunkCoderSetter.set_staticParam_rollscan_enable(enable);
    }

    @Override
    public void set_staticParam_rollscan_press_duration(int us)
    {
        chunkCoderSetter.set_staticParam_rollscan_press_duration(us);
    }

    @Override
    public void set_staticParam_rollscan_en_raz(int us)
    {
        chunkCoderSetter.set_staticParam_rollscan_en_raz(us);
    }

    @Override
    public void set_staticParm_c_mux_coder(int coderIndex,boolean use_encA_as_clk)
    {
        chunkCoderSetter.set_staticParm_c_mux_coder(coderIndex,use_encA_as_clk);
    }

    @Override
    public void set_staticParam_c_simu_d(int coderIndex,boolean enable)
    {
        chunkCoderSetter.set_staticParam_c_simu_d(coderIndex,enable);
    }

    @Override
    public void set_staticParam_c_simu_v(int coderIndex,double speed)
    {
        chunkCoderSetter.set_staticParam_c_simu_v(coderIndex,speed);
    }

    //ChunkSalvoInfoSetter

    @Override
    public final void set_staticParam_indice_time_slot_max_rafale(int indiceRafale,int value)
    {
        // The salvo settings are final here and go straight to chunkSalvoInfoSetter.
        chunkSalvoInfoSetter.set_staticParam_indice_time_slot_max_rafale(indiceRafale,value);
    }

    @Override
    public final void set_staticParam_rafales_actives_qty(int nbrOfBurst)
    {
        chunkSalvoInfoSetter.set_staticParam_rafales_actives_qty(nbrOfBurst);
    }

    //ChunkStaticSettingsATFMSetter

    @Override
    public void set_staticParam_atfm_size_fmc(int value)
    {
        // Every ATFM static setting from here to set_int_coeff_m is forwarded unaltered to
        // chunkSettingsWritter. That includes the arrays and the two-dimensional coefficient
        // tables; no scaling or validation is done in this class.
        chunkSettingsWritter.set_staticParam_atfm_size_fmc(value);
    }
    @Override
    public void set_staticParam_atfm_tfm_w_size(int value)
    {
        chunkSettingsWritter.set_staticParam_atfm_tfm_w_size(value);
    }
    @Override
    public void set_staticParam_atfm_tfm_m_size(int value)
    {
        chunkSettingsWritter.set_staticParam_atfm_tfm_m_size(value);
    }
    @Override
    public void set_staticParam_atfm_digit_depth_raw(int value)
    {
        chunkSettingsWritter.set_staticParam_atfm_digit_depth_raw(value);
    }
    @Override
    public void set_staticParam_atfm_digit_depth_int(int value)
    {
        chunkSettingsWritter.set_staticParam_atfm_digit_depth_int(value);
    }
    @Override
    public void set_staticParam_int_factor_w_x(int value)
    {
        chunkSettingsWritter.set_staticParam_int_factor_w_x(value);
    }
    @Override
    public void set_staticParam_int_factor_w_z(int value)
    {
        chunkSettingsWritter.set_staticParam_int_factor_w_z(value);
    }
    @Override
    public void set_staticParam_int_factor_m_x(int value)
    {
        chunkSettingsWritter.set_staticParam_int_factor_m_x(value);
    }
    @Override
    public void set_staticParam_int_factor_m_z(int value)
    {
        chunkSettingsWritter.set_staticParam_int_factor_m_z(value);
    }
    @Override
    public void set_staticParam_atfm_env(boolean enable)
    {
        chunkSettingsWritter.set_staticParam_atfm_env(enable);
    }
    @Override
    public void set_staticParam_ne(int value)
    {
        chunkSettingsWritter.set_staticParam_ne(value);
    }
    @Override
    public void set_staticParam_ncrc(int value)
    {
        chunkSettingsWritter.set_staticParam_ncrc(value);
    }
    @Override
    public void set_staticParam_nrrc(int value)
    {
        chunkSettingsWritter.set_staticParam_nrrc(value);
    }
    @Override
    public void set_staticParam_nprc(int value)
    {
        chunkSettingsWritter.set_staticParam_nprc(value);
    }
    @Override
    public void set_staticParam_ncrm(int value)
    {
        chunkSettingsWritter.set_staticParam_ncrm(value);
    }
    @Override
    public void set_staticParam_nrrm(int value)
    {
        chunkSettingsWritter.set_staticParam_nrrm(value);
    }
    @Override
    public void set_staticParam_nprm(int value)
    {
        chunkSettingsWritter.set_staticParam_nprm(value);
    }
    @Override
    public void set_staticParam_ncic(int value)
    {
        chunkSettingsWritter.set_staticParam_ncic(value);
    }
    @Override
    public void set_staticParam_nric(int value)
    {
        chunkSettingsWritter.set_staticParam_nric(value);
    }
    @Override
    public void set_staticParam_npic(int value)
    {
        chunkSettingsWritter.set_staticParam_npic(value);
    }
    @Override
    public void set_staticParam_ncim(int value)
    {
        chunkSettingsWritter.set_staticParam_ncim(value);
    }
    @Override
    public void set_staticParam_nrim(int value)
    {
        chunkSettingsWritter.set_staticParam_nrim(value);
    }
    @Override
    public void set_staticParam_npim(int value)
    {
        chunkSettingsWritter.set_staticParam_npim(value);
    }
    @Override
    public void set_staticParam_liabi(int value)
    {
        chunkSettingsWritter.set_staticParam_liabi(value);
    }
    @Override
    public void set_staticParam_xio(double value)
    {
        chunkSettingsWritter.set_staticParam_xio(value);
    }
    @Override
    public void set_staticParam_idxi(double value)
    {
        chunkSettingsWritter.set_staticParam_idxi(value);
    }
    @Override
    public void set_staticParam_ttt(double value)
    {
        chunkSettingsWritter.set_staticParam_ttt(value);
    }
    @Override
    public void set_staticParam_ivc(double value)
    {
        chunkSettingsWritter.set_staticParam_ivc(value);
    }
    @Override
    public void set_staticParam_ivm(double value)
    {
        chunkSettingsWritter.set_staticParam_ivm(value);
    }
    @Override
    public void set_staticParam_dd(double value)
    {
        chunkSettingsWritter.set_staticParam_dd(value);
    }
    @Override
    public void set_staticParam_vde(int[] values)
    {
        chunkSettingsWritter.set_staticParam_vde(values);
    }
    @Override
    public void set_staticParam_vxe(double[] values)
    {
        chunkSettingsWritter.set_staticParam_vxe(values);
    }
    @Override
    public void set_staticParam_vze(double[] values)
    {
        chunkSettingsWritter.set_staticParam_vze(values);
    }
    @Override
    public void set_staticParam_vxprc(double[] values)
    {
        chunkSettingsWritter.set_staticParam_vxprc(values);
    }
    @Override
    public void set_staticParam_vzprc(double[] values)
    {
        chunkSettingsWritter.set_staticParam_vzprc(values);
    }
    @Override
    public void set_staticParam_vixzi(int[] values)
    {
        chunkSettingsWritter.set_staticParam_vixzi(values);
    }
    @Override
    public void set_staticParam_vp0(double[] values)
    {
        chunkSettingsWritter.set_staticParam_vp0(values);
    }
    @Override
    public void set_staticParam_vp1(double[] values)
    {
        chunkSettingsWritter.set_staticParam_vp1(values);
    }
    @Override
    public void set_staticParam_vp2(double[] values)
    {
        chunkSettingsWritter.set_staticParam_vp2(values);
    }
    @Override
    public void set_staticParam_vp3(double[] values)
    {
        chunkSettingsWritter.set_staticParam_vp3(values);
    }
    @Override
    public void set_staticParam_vp4(double[] values)
    {
        chunkSettingsWritter.set_staticParam_vp4(values);
    }
    @Override
    public void set_staticParam_vp5(double[] values)
    {
        chunkSettingsWritter.set_staticParam_vp5(values);
    }
    @Override
    public void set_staticParam_vp6a(double[] values)
    {
        chunkSettingsWritter.set_staticParam_vp6a(values);
    }
    @Override
    public void set_staticParam_vp6b(double[] values)
    {
        chunkSettingsWritter.set_staticParam_vp6b(values);
    }
    @Override
    public void set_int_coeff_w(int[][] values)
    {
        // The two-dimensional table is handed over as the same reference; how it is flattened into
        // the buffer is left to the delegate.
        chunkSettingsWritter.set_int_coeff_w(values);
    }
    @Override
    public void set_int_coeff_m(int[][] values)
    {
        chunkSettingsWritter.set_int_coeff_m(values);
    }

    //ATFMChunkDigitizationPASetter

    @Override
    public void set_dynamicParam_pg_activ_ch(int timeSlot,int channelIndex,boolean active)
    {
        // The phased-array digitization settings are forwarded to the ATFM digitization setter,
        // which also holds the platform properties and the PA type.
        chunkDigitizationPASetter.set_dynamicParam_pg_activ_ch(timeSlot,channelIndex,active);
    }

    @Override
    public void set_dynamicParam_loisRetardEmission_pa(int groupIndex,int channelIndex,double delay_in_µs)
    {
        chunkDigitizationPASetter.set_dynamicParam_loisRetardEmission_pa(groupIndex,channelIndex,delay_in_µs);
    }

    @Override
    public void set_dynamicParam_pg_pulse_width_pa(int pulseWidthIndex,double width_in_µs)
    {
        chunkDigitizationPASetter.set_dynamicParam_pg_pulse_width_pa(pulseWidthIndex,width_in_µs);
    }

    public void set_dynamicParam_st_reception_start_focus(int slot,double startFocus, double focus)
    {
        chunkDigitizationPASetter.set_dynamicParam_st_reception_start_focus(slot,startFocus,focus);
    }

    public void set_dynamicParam_st_reception_delay_ch(int slot,int channel, double startDelay, double delay)
    {
        chunkDigitizationPASetter.set_dynamicParam_st_reception_delay_ch(slot,channel,startDelay,delay);
    }

    public void set_dynamicParam_sum_active_ch(int slot,int channel,boolean enable)
    {
        chunkDigitizationPASetter.set_dynamicParam_sum_active_ch(slot,channel,enable);
    }

    public void set_dynamicParam_sq_digit_delay(int groupIndex,double delay,double samplingFrequency)
    {
        // The sampling frequency is passed along with the delay, and the delegate applies it to
        // the delay.
        chunkDigitizationPASetter.set_dynamicParam_sq_digit_delay(groupIndex,delay,samplingFrequency);
    }

    public void set_dynamicParam_pa_pipe_delay(int groupIndex,double delay, double samplingFrequency)
    {
        // This overload takes a sampling frequency and is handled by the delegate, unlike the
        // two-argument pa_pipe_delay above, which writes 0.01 steps directly.
        chunkDigitizationPASetter.set_dynamicParam_pa_pipe_delay(groupIndex, delay, samplingFrequency);
    }

    public void set_dynamicParam_sq_digit_depth(int groupIndex,int depth)
    {
        chunkDigitizationPASetter.set_dynamicParam_sq_digit_depth(groupIndex,depth);
    }

    public void set_dynamicParam_sq_prf_value(int groupIndex,double prf_hz)
    {
        chunkDigitizationPASetter.set_dynamicParam_sq_prf_value(groupIndex,prf_hz);
    }

    public void set_dynamicParam_sum_aperture(int groupIndex,int aperture)
    {
        chunkDigitizationPASetter.set_dynamicParam_sum_aperture(groupIndex,aperture);
    }

    public void set_staticParam_sq_time_slot_number(int timeSlotNumber)
    {
        // The number of time slots is set through the delegate. initializeWithDefaultValues
        // instead receives its timeslot count from the caller directly.
        chunkDigitizationPASetter.set_staticParam_sq_time_slot_number(timeSlotNumber);
    }

    @Override
    public void set_staticParam_hv_pulse_voltage_pa(int groupIndex,int voltageIn_volts)
    {
        chunkDigitizationPASetter.set_staticParam_hv_pulse_voltage_pa(groupIndex,voltageIn_volts);
    }


    @Override
    public void set_staticParam_gl_sampling_pa(double samplingFrequency)
    {
        // The sampling frequency is forwarded as a double with no conversion here.
        chunkDigitizationPASetter.set_staticParam_gl_sampling_pa(samplingFrequency);
    }

    @Override
    public void set_staticParam_iir_e(boolean enable)
    {
        chunkDigitizationPASetter.set_staticParam_iir_e(enable);
    }

    // ChunkCalibrationPASetter


    @Override
    public void set_staticParam_pa_gain_value(int paIndex,int value)
    {
        // The calibration gain is passed on as an int with no dB conversion in this class.
        chunkCalibrationPASetter.set_staticParam_pa_gain_value(paIndex,value);
    }

    @Override
    public int count_staticParam_pa_gain_values()
    {
        // Returns the delegate's count unchanged.
        return chunkCalibrationPASetter.count_staticParam_pa_gain_values();
    }
}
