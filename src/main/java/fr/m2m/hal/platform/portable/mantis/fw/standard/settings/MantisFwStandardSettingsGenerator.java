/*
 * Standard settings generator for this board, built on the Gekko generic generator with the
 * mux-aware buffer writer. configure first resets the writer's per-timeslot mux state and rejects
 * salvos that mix PA and conventional transducers. When a conventional salvo emits and receives on
 * differently mapped channels, it wraps the data in an overwriter. It then runs the generic
 * configuration, sets the rx-override and conv switch flags, and finally rechecks every PA
 * timeslot for two reception channels on one mux input.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.settings;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.mantis.fw.MantisFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.mantis.fw.standard.settings.overwritter.MantisFwStandardDataGenericOverwritter;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.tools.SettingsGeneratorDataTools;

import java.io.File;

/**
 * Standard settings generator
 */
public class MantisFwStandardSettingsGenerator extends GekkoGenericFwStandardSettingsGenerator<MantisFwStandardSettingsBufferWriter>
{

    public MantisFwStandardSettingsGenerator(IPlatformProperties platformProperties,
                                             IGekkoGenericFwStandardProperties fwProperties, 
                                             File groupsCsv,
                                             File settingsCsv, 
                                             ISettingsAjuster ajuster, 
                                             IPlatformTools platformTools,
                                             IDataProvider dataProvider)
    {
        // The buffer writer gets a mapper built by createBufferMapperSupport from the groups and
        // settings CSV files.
        super(platformProperties,
              fwProperties,
              ajuster, 
              platformTools,
              dataProvider,
              new GekkoGenericFwStandardAcquisitionInformationGenerator(platformProperties, fwProperties, platformTools),
              new MantisFwStandardSettingsBufferWriter(platformProperties, createBufferMapperSupport(groupsCsv, settingsCsv)));
    }

    /**
     * Routes to the board tools, which require one common pulse tension per transducer kind and
     * throw otherwise.
     */
    @Override
    public <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(T setter,
                                                                                                             IFullSettingsDataGeneric data,
                                                                                                             ISettingsAjuster ajuster)
    {
        MantisFwGenericSettingsGeneratorTools.initializePulseVoltage(setter, data, ajuster);
    }

    @Override
    public <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseWidth(T setter,
                                                                                                           IFullSettingsDataGeneric data)
    {
        MantisFwGenericSettingsGeneratorTools.initializePulseWidth(setter, data);
    }

    @Override
    public void configure(IFullSettingsData data)
    {
        IFullSettingsDataGeneric dataGeneric = (IFullSettingsDataGeneric) data;

        // This must come before super.configure, because the writer's per-timeslot arrays are
        // created here. They are sized by SettingsGeneratorDataTools.totalTimeslotCount.
        this.getSetter().resetMuxConstraint(SettingsGeneratorDataTools.totalTimeslotCount(dataGeneric));

        boolean muxSwap = false;
        boolean hasConv = false;

        /* check if we have a non symetric conv transducer. If so, we need to swap ECHO for RX */
        if (dataGeneric.getSalvoes() != null) {
            for (ISalvoBase s : dataGeneric.getSalvoes()) {
                // A salvo must be all PA or all conventional. The later PA check relies on this,
                // since it decides by the emission side but reads reception mappings.
                if (s.getTransducerEmission().isPhasedArray() != s.getTransducerReception().isPhasedArray()) {
                    throw new HALSettingsGeneratorDataInvalidException("A salvo can not use one PA and one Conv transducer !");
                }

                if (!s.getTransducerEmission().isPhasedArray()) {
                    hasConv = true;

                    // Only the first active channel of each side is compared. For example,
                    // emission mapped to 2 and reception mapped to 3 sets muxSwap. If a side has
                    // no active channel, next() throws NoSuchElementException.
                    int tx = s.getTransducerEmission().getActiveChannels().iterator().next();
                    int rx = s.getTransducerReception().getActiveChannels().iterator().next();

                    // The |= keeps muxSwap true once any conventional salvo differs.
                    muxSwap |= s.getTransducerEmission().getChannelMapping(tx) != s.getTransducerReception().getChannelMapping(rx);
                }
            }

            if (hasConv && muxSwap) {
                // From here on the wrapped data replaces the original for super.configure, the
                // flags and the final mux check.
                dataGeneric = new MantisFwStandardDataGenericOverwritter(dataGeneric);
            }
        }

        super.configure(dataGeneric);
        this.getSetter().set_staticParam_pg_rx_override(dataGeneric.isAlwaysRxModeEnabled());


        if (hasConv) {
            // conv_er_switch is written only when a conventional salvo exists. With muxSwap true,
            // the writer stores false because of its inversion.
            this.getSetter().set_staticParam_conv_er_switch(muxSwap);
        }

        /* Validate mux configuration */
        /* Do it AFTER super.configure to be able to check on final configuration */
        if (dataGeneric.getSalvoes() != null) {
            // Only PA salvos are rechecked. Each reception channel is mapped and then folded onto
            // 16 mux inputs, so mapped channels 4 and 20 both give bit 4 and throw.
            for (int i = 0; i < dataGeneric.getSalvoes().size(); i++) {
                ISalvoBase s              = dataGeneric.getSalvoes().get(i);

                for (int t = 0; t < s.getTimeslotCount(); t++) {
                    ITimeslotBase timeslot = s.getTimeslot(t);
                    if (s.getTransducerEmission().isPhasedArray()) {
                        // The mask starts empty for each timeslot, so the same mux input may be
                        // reused in different timeslots.
                        int mux = 0;
                        for (int ch : timeslot.getReceptionActiveChannels()) {
                            int bitMask = 1 << (s.getTransducerReception().getChannelMapping(ch) % 16);
                            if ((mux & bitMask) != 0) {
                                throw new HALSettingsGeneratorDataInvalidException("Bad MUX sum active channel configuration (" +
                                                "Try to enable two real channels connected on the same mux entry) !");
                            }
                            else {
                                mux |= bitMask;
                            }
                        }
                    }
                }
            }
        }
    }

}
