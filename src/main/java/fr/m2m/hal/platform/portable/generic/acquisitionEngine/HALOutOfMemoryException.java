/*
 * Checked exception thrown when a new frame buffer cannot be allocated.
 */
package fr.m2m.hal.platform.portable.generic.acquisitionEngine;

public class HALOutOfMemoryException extends Exception {

}
