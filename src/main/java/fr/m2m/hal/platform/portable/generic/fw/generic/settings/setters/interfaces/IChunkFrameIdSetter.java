/*
 * Declares setters for the settings identifier with its revision and for the frame version, all
 * passed as shorts.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkFrameIdSetter {
    void set_staticParam_settings_id(short settingsId, short settingsRevision);

    void set_staticParam_frame_version(short version);
}
