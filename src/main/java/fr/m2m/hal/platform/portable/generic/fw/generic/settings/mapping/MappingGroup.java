/*
 * Indexes one group's Mapping objects by parameter name and tracks the byte size of one iteration
 * of the group. Per-iteration default buffers are stored here but set from outside.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * For each group describe at which offset they are mapped
 * 
 *
 */
public class MappingGroup{

	public final Map<String, Mapping> mappings = new HashMap<>();
	public final String name;
	private int sizeInBytes = 0;
	private ByteBuffer defaultIterationValues[];

	public MappingGroup(String name) {
		this.name = name;
	}

	public void add(Mapping mapping){
		// A mapping at bit offset zero starts a new 32-bit word, so fields at bit offsets 0, 8 and
		// 0 give 8 bytes. A duplicate name replaces the old entry but still adds to the size.
		if(mapping.offsetInBits == 0)
			sizeInBytes += 4;

		mappings.put(mapping.paramName, mapping);
	}

	public Mapping get(String paramName) {
		return mappings.get(paramName);
	}

	public int countParam(String post){
		int count = 0;
		for (String key : mappings.keySet()) {
			// The argument is a regular expression that must match the whole parameter name.
			if(key.matches(post)){
				count++;
			}
		}
		return count;
	}

	public int getIterationSizeInBytes() {
		return sizeInBytes;
	}

	public ByteBuffer[] getDefaultIterationValues() {
		return defaultIterationValues;
	}

	public void setDefaultIterationValues(ByteBuffer[] defaultIterationValues) {
		this.defaultIterationValues = defaultIterationValues;
	}

	public Collection<Mapping> getValues() {
		return mappings.values();
	}

	public String getName() {
		return name;
	}
}
