/*
 * Reads a semicolon-separated group description file into an array of settings groups indexed by
 * their declared position. The first line is skipped as a header. Each remaining line must hold
 * exactly a name, a position and a repeat count. For n lines, the positions must cover 0 to n-1
 * once each, or construction throws HALInternalException.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInternalException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Read a group description file.
 */
public class GroupFileReader
{

	/**
	 * Indexed by each group's position; every slot is filled once the constructor returns.
	 */
	private final SettingsGroup[] groups;

	public GroupFileReader(final String fileName)
	{

		final List<SettingsGroup> filteredList = new ArrayList<>();

		try (final BufferedReader in = new BufferedReader(new FileReader(fileName)))
		{
			String str = in.readLine(); // Skip header

			while ((str = in.readLine()) != null)
			{
				// A blank or malformed line throws from createSettingsGroup; no line is skipped.
				filteredList.add(createSettingsGroup(str));

			}
		}
		catch (final IOException e)
		{
			throw new HALInternalException(e);
		}

		final int size = filteredList.size();

		if (size == 0)
		{
			throw new HALInternalException("Invalid group description file \"" + fileName + "\". No group found !");
		}

		groups = new SettingsGroup[size];

		try
		{
			for (final SettingsGroup s : filteredList)
			{
				// Out-of-range positions throw here; a duplicate position overwrites the earlier
				// group and leaves some other slot null, which the check below rejects.
				groups[s.getPosition()] = s;
			}
		}
		catch (final ArrayIndexOutOfBoundsException e)
		{
			throw new HALInternalException("Invalid group description file \"" + fileName + "\"; Invalid position", e);
		}

		// Check if all item are non null.
		for (int i = 0; i < size; i++)
		{
			if (groups[i] == null)
			{
				throw new HALInternalException("Invalid group description file \"" + fileName + "\"");
			}
		}
	}

	public SettingsGroup[] getGroups()
	{
		return groups;
	}

	private SettingsGroup createSettingsGroup(final String strIn)
	{
		final String SEPARATOR = ";";

		final StringTokenizer tokenizer = new StringTokenizer(strIn, SEPARATOR);

		final int nbTokens = tokenizer.countTokens();
		// StringTokenizer drops empty fields, so a line such as a;;2 yields 2 tokens and is
		// rejected.
		if (nbTokens != 3)
		{
			throw new HALInternalException("nbTokens = " + nbTokens + " != 5");
		}

		// Get values
		final String groupName = tokenizer.nextToken().toLowerCase();
		// A non-numeric position or count throws NumberFormatException, which is not wrapped.
		final Integer groupPosition = Integer.valueOf(tokenizer.nextToken());
		final Integer groupNbOcc = Integer.valueOf(tokenizer.nextToken());

		return new SettingsGroup(groupName, groupPosition, groupNbOcc);
	}
}
