/*
 * Static helpers that read salvoes and timeslots from settings data to sum timeslot counts and
 * find the largest emission or reception delay. They also provide a halved reciprocal of a period,
 * used both as central frequency and as pulse width.
 */
package fr.m2m.tools;

import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

public class SettingsGeneratorDataTools {
    /**
     * A null salvo list gives 0; salvoes that are neither ISalvo nor ISalvoTFM are not counted.
     */
    public static int totalTimeslotCount(final IFullSettingsDataGeneric _fullSettingsData) {
       int aReturn = 0;
       if(_fullSettingsData.getSalvoes() != null) {
           for(final ISalvoBase salvo : _fullSettingsData.getSalvoes()) {
               if(salvo instanceof ISalvo) {
                   aReturn += salvo.getTimeslotCount();
               } else if(salvo instanceof ISalvoTFM) {
                   aReturn += salvo.getTimeslotCount();
               }
           }
       }
       return aReturn;
   }
    
    public static double getDelayEmissionMax(final ITimeslot _timeslot) {
        // Double.MIN_VALUE is the smallest positive double, so with no active emission channel, or
        // only zero or negative delays, that tiny value is returned.
        double max = Double.MIN_VALUE;
        double aDelay;
        for(final Integer aPAChannel : _timeslot.getEmissionActiveChannels()) {
            aDelay = _timeslot.getEmissionDelay(aPAChannel);
            if(max < aDelay) {
                max = aDelay;
            }
        }
        
        return max;
    }

    /**
     * 1000 divided by the period, then halved: a period of 10 gives 50.
     */
    public static double computeCentralFrequency(double _period) {
        return (1000.0 / _period)/2;
    }
    
    /**
     * Same formula as computeCentralFrequency.
     */
    public static double computePulseWidth(double _period) {
		return (1000.0 / _period)/2;
    }

    public static double getDelayReceptionMax(final ISalvo _salvo) {
        // Starting at 0 means negative delays never raise the maximum, and a salvo with no active
        // reception channel returns 0.
        double aDelayMax = 0;
        double aDelay;
        boolean aSalvoWithActiveChannel = false;

        for(final Integer aTI : MathUtil.count(_salvo.getTimeslotCount())) {
            final ITimeslot aTimeslot = _salvo.getTimeslot(aTI);
            for(final Integer aPAChannel : aTimeslot.getReceptionActiveChannels()) {
                aDelay = aTimeslot.getReceptionDelay(aPAChannel);
                aDelayMax = Math.max(aDelay, aDelayMax);
                aSalvoWithActiveChannel = true;
            }
        }
        
        return aSalvoWithActiveChannel ? aDelayMax : 0;
    }

}
