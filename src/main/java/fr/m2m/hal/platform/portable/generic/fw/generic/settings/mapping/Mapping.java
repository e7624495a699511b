/*
 * Holds one parameter's fixed placement in the settings buffer: its name, its byte offset, its bit
 * offset inside a word, its width in bits and its value type.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

/**
 * Descriptor of one parameter in the buffer mapping
 * 
 *
 */
public class Mapping {

	public final String paramName;
	public final int offsetInBytes;
	/**
	 * MappingGroup counts a new 4-byte word only for mappings whose bit offset is zero.
	 */
	public final byte offsetInBits;
	public final byte nbBits;
	public final SettingType type;

	public Mapping(String name, int offsetInBytes, byte offsetInBits, byte nbBits, SettingType type) {
		this.paramName = name;
		this.offsetInBytes = offsetInBytes;
		this.offsetInBits = offsetInBits;
		this.nbBits = nbBits;
		this.type = type;
	}

	public String getParamName() {
		return paramName;
	}

	public int getOffsetInBytes() {
		return offsetInBytes;
	}

	public byte getOffsetInBits() {
		return offsetInBits;
	}

	public byte getNbBits() {
		return nbBits;
	}

	public SettingType getType() {
		return type;
	}
}
