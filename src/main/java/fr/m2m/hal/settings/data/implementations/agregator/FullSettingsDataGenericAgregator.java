/*
 * Keeps generator settings current as partial settings arrive, without changing the settings it
 * wraps. The constructor copies the trigger and coder and builds one SalvoValues record per salvo,
 * seeded from that salvo. Standard and TFM salvoes are wrapped in inner overwriters that read
 * their changeable values from their record. setPartialSettings writes into the trigger, the coder
 * or the record picked by salvo index, so wrappers already returned by getSalvoes show the new
 * values on their next call.
 */
package fr.m2m.hal.settings.data.implementations.agregator;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.settings.data.implementations.overwritter.base.AFullSettingsDataGenericOverwritter;
import fr.m2m.hal.settings.data.implementations.overwritter.base.ASalvoOverwritter;
import fr.m2m.hal.settings.data.implementations.overwritter.base.ASalvoTFMOverwritter;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsTransducerEmission;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsUT;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings a generator was configured with, changed by the partial settings given since.
 */
public class FullSettingsDataGenericAgregator extends AFullSettingsDataGenericOverwritter {

    /**
     * Wrappers in the order of the source salvoes, or null when the source has no salvo list, so
     * getSalvoes keeps that null.
     */
    private final List<ISalvoBase> salvoes;
    /**
     * One record per source salvo in the same order, so a partial setting's salvo index picks the
     * record of the salvo at that position in getSalvoes; it stays empty when the source list is
     * null, and then every salvo-indexed partial setting throws.
     */
    private final List<SalvoValues> salvoValues = new ArrayList<>();
    /**
     * Not final because acquisition-trigger partial settings replace it together with coder,
     * hiding the wrapped settings' values.
     */
    private ITrigger trigger;
    private ICoder coder;

    public FullSettingsDataGenericAgregator(IFullSettingsDataGeneric settings) {
        super(settings);
        trigger = settings.getTrigger();
        coder = settings.getCoder();
        salvoes = settings.getSalvoes() == null ? null : new ArrayList<>();
        if (salvoes == null) {
            return;
        }
        for (ISalvoBase salvo : settings.getSalvoes()) {
            // A record is made even for a salvo kept unwrapped, so salvo indexes stay aligned with
            // the salvo list.
            SalvoValues values = new SalvoValues(salvo);
            salvoValues.add(values);
            // The TFM test comes first, so an object that is both ISalvoTFM and ISalvo is wrapped
            // as TFM and keeps its FMC flag changeable.
            if (salvo instanceof ISalvoTFM) {
                salvoes.add(new SalvoTFMAgregator((ISalvoTFM) salvo, values));
            } else if (salvo instanceof ISalvo) {
                salvoes.add(new SalvoAgregator((ISalvo) salvo, values));
            } else {
                // Salvoes of other kinds are returned unchanged, so partial settings have no
                // visible effect on them.
                salvoes.add(salvo);
            }
        }
    }

    /**
     * Applies partial settings; those that change nothing here (gates) are left to the generator.
     */
    public void setPartialSettings(IPartialSettingsGeneratorData partialSettings) {
        // Each test is independent, so one object implementing several partial interfaces applies
        // all of them in this order; a bad index throws after earlier blocks took effect, e.g. a
        // trigger-and-PRF update with index 5 on two salvoes replaces the trigger, then throws.
        if (partialSettings instanceof IPartialSettingsAcquisitionTrigger) {
            IPartialSettingsAcquisitionTrigger settings = (IPartialSettingsAcquisitionTrigger) partialSettings;
            trigger = settings.getTrigger();
            coder = settings.getCoder();
        }
        if (partialSettings instanceof IPartialSettingsPRF) {
            IPartialSettingsPRF settings = (IPartialSettingsPRF) partialSettings;
            getSalvoValues(settings.getSalvoIdx()).prf = settings.getPRF();
        }
        if (partialSettings instanceof IPartialSettingsTransducerEmission) {
            IPartialSettingsTransducerEmission settings = (IPartialSettingsTransducerEmission) partialSettings;
            getSalvoValues(settings.getSalvoIdx()).transducerEmission = settings.getTransducerEmission();
        }
        if (partialSettings instanceof IPartialSettingsUT) {
            IPartialSettingsUT settings = (IPartialSettingsUT) partialSettings;
            getSalvoValues(settings.getSalvoIdx()).transducerReception = settings.getTransducerReception();
        }
        if (partialSettings instanceof IPartialSettingsGain) {
            IPartialSettingsGain settings = (IPartialSettingsGain) partialSettings;
            // The three gains are replaced as a set, so a gain update must carry all three values,
            // not only the one that changed.
            SalvoValues values = getSalvoValues(settings.getSalvoIdx());
            values.analogicGainOnElementaryChannel = settings.getAnalogicGainOnElementaryChannel();
            values.firstNumericGainOnSum = settings.getFirstNumericGainOnSum();
            values.secondNumericGainOnSum = settings.getSecondNumericGainOnSum();
        }
        if (partialSettings instanceof IPartialSettingsDataStreamEnabled) {
            IPartialSettingsDataStreamEnabled settings = (IPartialSettingsDataStreamEnabled) partialSettings;
            // Only the TFM wrapper reads this flag, as the standard salvo wrapper has no FMC
            // getter.
            getSalvoValues(settings.getSalvoIdx()).fmcEnabled = settings.isFMCEnabled();
        }
    }

    /**
     * Checks the index against the record count, e.g. with two salvoes indexes 0 and 1 return
     * records and -1 or 2 throw HALSettingsGeneratorDataInvalidException.
     */
    private SalvoValues getSalvoValues(int salvoIdx) {
        if (salvoIdx < 0 || salvoIdx >= salvoValues.size()) {
            throw new HALSettingsGeneratorDataInvalidException("Invalid salvo index !");
        }
        return salvoValues.get(salvoIdx);
    }

    @Override
    public List<ISalvoBase> getSalvoes() {
        // Returns the same list each call; its wrappers read their records live, so later partial
        // settings show through lists already handed out.
        return salvoes;
    }

    @Override
    public ITrigger getTrigger() {
        return trigger;
    }

    @Override
    public ICoder getCoder() {
        return coder;
    }

    /** The values of a salvo that partial settings change. */
    private static class SalvoValues {
        double prf;
        ITransducerEmission transducerEmission;
        ITransducerReception transducerReception;
        double analogicGainOnElementaryChannel;
        double firstNumericGainOnSum;
        double secondNumericGainOnSum;
        boolean fmcEnabled;

        /**
         * Seeds every value from the salvo so unchanged values match it; fmcEnabled starts false
         * for a salvo that is not ISalvoTFM.
         */
        SalvoValues(ISalvoBase salvo) {
            prf = salvo.getPRF();
            transducerEmission = salvo.getTransducerEmission();
            transducerReception = salvo.getTransducerReception();
            analogicGainOnElementaryChannel = salvo.getAnalogicGainOnElementaryChannel();
            firstNumericGainOnSum = salvo.getFirstNumericGainOnSum();
            secondNumericGainOnSum = salvo.getSecondNumericGainOnSum();
            fmcEnabled = salvo instanceof ISalvoTFM && ((ISalvoTFM) salvo).isFMCEnabled();
        }
    }

    /**
     * Standard salvo whose PRF, transducers and gains come from the shared record; timeslots,
     * gates, filters and DAC curve pass through to the wrapped salvo.
     */
    private static class SalvoAgregator extends ASalvoOverwritter {
        private final SalvoValues values;

        SalvoAgregator(ISalvo salvo, SalvoValues values) {
            super(salvo);
            this.values = values;
        }

        @Override
        public double getPRF() {
            return values.prf;
        }

        @Override
        public ITransducerEmission getTransducerEmission() {
            return values.transducerEmission;
        }

        @Override
        public ITransducerReception getTransducerReception() {
            return values.transducerReception;
        }

        @Override
        public double getAnalogicGainOnElementaryChannel() {
            return values.analogicGainOnElementaryChannel;
        }

        @Override
        public double getFirstNumericGainOnSum() {
            return values.firstNumericGainOnSum;
        }

        @Override
        public double getSecondNumericGainOnSum() {
            return values.secondNumericGainOnSum;
        }
    }

    /**
     * TFM salvo reading the same values from the shared record plus the FMC flag; times of flight,
     * image and filter settings pass through to the wrapped salvo.
     */
    private static class SalvoTFMAgregator extends ASalvoTFMOverwritter {
        private final SalvoValues values;

        SalvoTFMAgregator(ISalvoTFM salvo, SalvoValues values) {
            super(salvo);
            this.values = values;
        }

        @Override
        public double getPRF() {
            return values.prf;
        }

        @Override
        public ITransducerEmission getTransducerEmission() {
            return values.transducerEmission;
        }

        @Override
        public ITransducerReception getTransducerReception() {
            return values.transducerReception;
        }

        @Override
        public double getAnalogicGainOnElementaryChannel() {
            return values.analogicGainOnElementaryChannel;
        }

        @Override
        public double getFirstNumericGainOnSum() {
            return values.firstNumericGainOnSum;
        }

        @Override
        public double getSecondNumericGainOnSum() {
            return values.secondNumericGainOnSum;
        }

        @Override
        public boolean isFMCEnabled() {
            // Starts as the wrapped salvo's flag and changes with data-stream-enabled partial
            // settings.
            return values.fmcEnabled;
        }
    }
}
