package fr.m2m.hal.platform;

/**
 * What the host's user interface offers the platform; the portable platforms use nothing of it yet.
 */
public interface IPlatformUiHelper {
}
