/*
 * Carries the acquisition trigger and coder settings as one generator settings part, matching the
 * pair a full generic settings object exposes.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;

/**
 * The acquisition trigger and the coders.
 */
public interface IPartialSettingsAcquisitionTrigger extends IPartialSettingsGeneratorData {

    /**
     * The timer frequency applies to a TIMER trigger and the coder step to a CODER trigger.
     */
    ITrigger getTrigger();

    ICoder getCoder();
}
