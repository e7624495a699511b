package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

/**
 * Interface implemented by element set/getter in charge of reading/writing
 * a configuration array
 * 
 *
 */
public interface ISettingsBufferWriter {

	/**
	 * The mapper this element reads and writes through.
	 */
	IBufferMapper getBufferMapper();

}
