package fr.m2m.hal.access;

/**
 * The saturation of each channel of a shot.
 */
public interface IChannelSaturationData {

    int getChannelCount();

    boolean getSaturation(int channelIndex);
}
