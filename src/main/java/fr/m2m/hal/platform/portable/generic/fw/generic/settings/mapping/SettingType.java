/*
 * Lists the value types a settings parameter can have, and maps lower-case type text to them.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import java.util.HashMap;
import java.util.Map;

/**
 * List of type of settings parameter
 * 
 *
 */
public enum SettingType {

	Unsigned,
	Signed,
	Float,
	Flags;

	public static Map<String, SettingType> typeMap;
	
	static{
		typeMap = new HashMap<>();
		typeMap.put("unsigned", SettingType.Unsigned);
		typeMap.put("signed", SettingType.Signed);
		typeMap.put("float", SettingType.Float);
		typeMap.put("flags", SettingType.Flags);
	}
	
	/**
	 * The lookup is case-sensitive and returns null for unknown text.
	 */
	public static SettingType fromString(String type){
		return typeMap.get(type);
	}
}
