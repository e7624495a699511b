/*
 * Parses a semicolon-separated settings description into lists of entries per group, and keeps
 * group names in the order they first appear. Call initialize once before getEntries or
 * getGroupName, which return the same collections it fills. Each row after the header becomes a
 * SettingEntry through createEntry.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInternalException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Read the settings file
 * 
 *
 */
public class MappingFileReader {

	private final String pathToCsvFile;
	private final Map<String, List<SettingEntry>> entries = new HashMap<>();
	private final List<String> groupName = new ArrayList<>();
	
	public MappingFileReader(String pathToCsvFile) {
		this.pathToCsvFile = pathToCsvFile;
	}

	public void initialize() throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(pathToCsvFile))) {
			// Skip first line
			reader.readLine();
			
			List<SettingEntry> groupEntries = null;
			// This set is never reset per group, so a parameter name repeated in any later group
			// also throws, not only within one group.
			Set<String> paramName = new HashSet<>();
			String currentGroup = null;
			for(String line; (line = reader.readLine()) != null ;){
				SettingEntry entry = createEntry(line);

				// If a group reappears after another group, its existing list is reused, so its
				// rows are appended there and groupName gets no duplicate.
				if(!entry.group.equals(currentGroup)){
					currentGroup = entry.group;
					groupEntries = entries.get(currentGroup);

					if(groupEntries == null){
						groupEntries = new ArrayList<>();
						entries.put(currentGroup, groupEntries);
						groupName.add(currentGroup);
					}
				}

				if(paramName.contains(entry.paramName)){
					throw new HALInternalException("Invalid settings.csv file ! <" + entry.paramName +"> is not unique is the group <" + entry.getGroup() + ">");	
				}
				paramName.add(entry.paramName);
				groupEntries.add(entry);
			}
		}
	}

	public Map<String, List<SettingEntry>> getEntries() {
		return entries;
	}

	public List<String> getGroupName() {
		return groupName;
	}

	private SettingEntry createEntry(String line){
		// StringTokenizer drops empty fields between consecutive separators, so an empty column
		// shifts every later column left.
		StringTokenizer stringTokenizer = new StringTokenizer(line, ";");
		int nbTokens = stringTokenizer.countTokens();

		if(nbTokens < 5)
			throw new HALInternalException("nbTokens = " + nbTokens +" < 5");

		// Columns are name, bit width, bit offset, group, type, then any number of default values.
		// Name and group are lower-cased but type is not, so fromString returns null for type text
		// that is not lower-case.
		String paramName = stringTokenizer.nextToken().toLowerCase();
		byte nbBits = Byte.valueOf(stringTokenizer.nextToken());
		byte offsetBits = Byte.valueOf(stringTokenizer.nextToken());
		String group = stringTokenizer.nextToken().toLowerCase();
		String type = stringTokenizer.nextToken();

		int values[] = new int[nbTokens - 5];
		for (int i = 0; i < values.length; i++) {
			// Parsing as long lets unsigned 32-bit values fit before narrowing to int; for example
			// 4294967295 becomes -1.
			values[i] = (int)(0xFFFFFFFF & Long.valueOf(stringTokenizer.nextToken()));
		}

		return new SettingEntry(paramName, nbBits, offsetBits, group, SettingType.fromString(type), values);
	}

	public static class SettingEntry{

		public final String paramName;
		public final byte nbBits;
		public final byte offsetBits;
		public final String group;
		public final SettingType type;
		public final int values[];

		public SettingEntry(String paramName, byte nbBits, byte offsetBits, String group, SettingType type, int[] values) {
			this.paramName = paramName;
			this.nbBits = nbBits;
			this.offsetBits = offsetBits;
			this.group = group;
			this.type = type;
			this.values = values;
		}

		public String getParamName() {
			return paramName;
		}

		public byte getNbBits() {
			return nbBits;
		}

		public byte getOffsetBits() {
			return offsetBits;
		}

		public String getGroup() {
			return group;
		}

		public SettingType getType() {
			return type;
		}

		public int[] getValues() {
			return values;
		}
	}
}
