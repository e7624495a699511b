/*
 * Lays out named settings parameters in one direct byte buffer and reads and writes them by name
 * and iteration. The constructor places each settings group that has a same-named mapping group
 * one after another. It then sizes the buffer with the optional extra region and alignment
 * padding, and fills every group with its default iteration values. Each value read or write
 * resolves a name to its Group and Mapping, computes the byte position as group start + iteration
 * size × iteration index + mapping byte offset, and hands the bit offset and width to BufferIO.
 * The export methods walk the same layout to write a text listing, a CSV listing or a raw copy of
 * the buffer.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BufferMapper implements IBufferMapper
{
	/**
	 * Wraps the direct buffer holding the whole layout; its position is moved by
	 * initializeWithDefaultValues and rewound by the binary export.
	 */
	private final BufferIO buffer;

	/**
	 * Placed groups in the order of the settings groups, each with its start offset and iteration
	 * count.
	 */
	private final Group[] groups;

	/**
	 * Byte length of all placed groups, i.e. the offset just past the last one, before any padding
	 * or extra region.
	 */
	private final int settingsSize;
	private final int nbTimeslot;

	/**
	 * Requested byte offset of the extra region; when it lies at or below settingsSize, no padding
	 * is inserted before it.
	 */
	private final int extraSettingsOffset;
	private final int extraSettingsSize;

	/**
	 * Constructor without extra settings.
	 */

	public BufferMapper(final List<MappingGroup> mappingGroups, final SettingsGroup[] settingsGroups, final int nbTimeslot, final int align)
	{
		// Zero extra offset and size mean the buffer holds only the settings plus alignment
		// padding.
		this(mappingGroups, settingsGroups, nbTimeslot, align, 0, 0);
	}

	public BufferMapper(final List<MappingGroup> mappingGroups, final SettingsGroup[] settingsGroups, final int nbTimeslot,
			final int align, final int extraSettingsOffset, final int extraSettingsSize)
	{
		this.nbTimeslot = nbTimeslot;
		/* Compute Groups */
		groups = new Group[mappingGroups.size()];
		int posGroup = 0;

		int currentPos = 0;
		// The outer loop over settings groups fixes the layout order; the first mapping group with
		// an equal name is used, and a settings group with no match gets no space.
		for (final SettingsGroup setGroup : settingsGroups)
		{
			for (final MappingGroup mapGroup : mappingGroups)
			{
				if (setGroup.getName().equals(mapGroup.name))
				{
					int repetition = setGroup.getRepeatition();
					// A repetition of -1 means one iteration per timeslot and is accepted only for
					// the group named setting_dynamic.
					if (repetition == -1)
					{
						if (!setGroup.getName().equals("setting_dynamic"))
						{
							throw new HALInternalException("Only SETTING_DYNAMIC group can use -1 as repeatition value");
						}
						else
						{
							repetition = nbTimeslot;
						}
					}
					final Group currentGroup = new Group(mapGroup, currentPos, repetition);
					// The next group starts right after this one: a 16-byte iteration repeated 4
					// times from offset 0 puts the next group at 64.
					currentPos += mapGroup.getIterationSizeInBytes() * repetition;
					groups[posGroup++] = currentGroup;
					break;
				}
			}
		}

		settingsSize = currentPos;
		this.extraSettingsOffset = extraSettingsOffset;
		this.extraSettingsSize = extraSettingsSize;

		// Gap between the settings and the extra region: settingsSize 10 with extra offset 16
		// gives 6 padding bytes, and an offset at or below settingsSize gives 0.
		int extraSettingsSizePadding = extraSettingsOffset > settingsSize ? extraSettingsOffset - settingsSize : 0;
		int totalSize = settingsSize + extraSettingsSizePadding + this.extraSettingsSize;

		/* Add some alignement padding if necessary */
		if (totalSize % align != 0)
		{
			// Rounds up to the next multiple of align: a total of 22 with align 8 becomes 24.
			totalSize += align - (totalSize % align);
		}

		// allocateDirect zero-fills, so padding and the extra region stay zero while the groups
		// receive their defaults below.
		final ByteBuffer directBuffer = ByteBuffer.allocateDirect(totalSize);
		buffer = new BufferIO(directBuffer);

		initializeWithDefaultValues(); // By default, initialize with default values.
	}

	@Override
	public void initializeWithDefaultValues()
	{
		// Writes each group's default iterations back to back from its start offset, using
		// relative puts that advance the buffer position.
		int startIt;
		for (final Group group : groups)
		{
			startIt = group.getPositionOfFirstIteration();
			buffer.getBuffer().position(startIt);

			final ByteBuffer[] iteValues = group.getMappingGroup().getDefaultIterationValues();

			final int size = group.getNbIteration();
			/* Write parameters for each iteration */
			for (int i = 0; i < size; i++)
			{
				// The check runs only inside the iteration loop, so a group with zero iterations
				// passes even without defaults.
				if (iteValues.length == 0)
				{
					throw new HALInternalException("No default values !");
				}

				// Iterations past the supplied defaults reuse the first one: with 2 defaults and 4
				// iterations, iterations 2 and 3 both get defaults[0].
				final ByteBuffer val = (i < iteValues.length) ? iteValues[i] : iteValues[0];
				// Rewinding is needed because put consumes the source's remaining bytes and the
				// same default buffer can be written for several iterations.
				val.rewind();
				buffer.getBuffer().put(val);
			}
		}
	}

	/* Parameters */

	@Override
	public int getParamSizeInBit(final String paramNameIn)
	{
		// Throws HALInternalException when no group defines the name.
		final Group group = getGroupFromParamName(paramNameIn);
		final Mapping mapping = getMapping(group, paramNameIn);

		return mapping.getNbBits();
	}

	@Override
	public SettingType getParamType(final String paramNameIn)
	{
		final Group group = getGroupFromParamName(paramNameIn);
		final Mapping mapping = getMapping(group, paramNameIn);

		return mapping.getType();
	}

	@Override
	public int countParam(final String paramNameIn)
	{
		// Sums matches from every group, whereas the lookups below stop at the first group
		// defining the name.
		int nbParam = 0;
		for (final Group group : groups)
		{
			nbParam += group.countParam(paramNameIn);
		}

		return nbParam;
	}

	/**
	 * Groups are searched in layout order, so the first group defining a name owns it for every
	 * accessor.
	 */
	private Group getGroupFromParamName(final String paramNameIn)
	{
		for (final Group group : groups)
		{
			// search param into group
			if (group.getMappingGroup().get(paramNameIn) != null)
			{
				return group;
			}
		}

		// Param not exists : crash
		throw new HALInternalException("Parameter \"" + paramNameIn + "\" not found !");
	}

	/**
	 * Repeats the lookup in the chosen group and throws if the name is absent there.
	 */
	private Mapping getMapping(final Group group, final String paramNameIn)
	{
		final Mapping mapping = group.getMappingGroup().get(paramNameIn);

		if (mapping != null)
		{
			return mapping;
		}
		// Param not exists : crash
		throw new HALInternalException("Parameter \"" + paramNameIn + "\" not found !");
	}


	@Override
	public void setSignedValue(final String paramNameIn, final int iteIdx, final int value)
	{
		try
		{
			final Group group = getGroupFromParamName(paramNameIn);
			final Mapping mapping = getMapping(group, paramNameIn);

			// Byte address of the field: group start 40, iteration size 12, iteration 2 and byte
			// offset 3 give 67; the bit offset inside that address goes to BufferIO.
			final int pos = group.getPositionOfFirstIteration() + group.getMappingGroup().getIterationSizeInBytes() * iteIdx
					+ mapping.getOffsetInBytes();
			// A full 32-bit field is written as a whole int; narrower fields go through the
			// bit-level signed writer.
			if (mapping.nbBits == 32)
			{
				buffer.putInt(pos, value);
			}
			else
			{
				buffer.putSignedCustom(pos, mapping.offsetInBits, mapping.nbBits, value);
			}
		}
		catch (final HALInvalidValueException e)
		{
			// Rewraps the value error with the parameter name and iteration so the failing setting
			// appears in the message.
			throw new HALInvalidValueException(paramNameIn + " Iteration=" + iteIdx, value, e);
		}
	}

	@Override
	public int getSignedParam(final String paramNameIn, final int iteIdx)
	{
		final Group group = getGroupFromParamName(paramNameIn);
		final Mapping mapping = getMapping(group, paramNameIn);

		final int pos = group.getPositionOfFirstIteration() + group.getMappingGroup().getIterationSizeInBytes() * iteIdx
				+ mapping.getOffsetInBytes();
		// Fields wider than 32 bits cannot be returned in an int and are rejected.
		if (mapping.nbBits > 32)
		{
			throw new HALInternalException("Bad mapping for \"" + paramNameIn + "\"");
		}
		else if (mapping.nbBits == 32)
		{
			return buffer.getInt(pos);
		}

		return buffer.getSignedCustom(pos, mapping.offsetInBits, mapping.nbBits);
	}

	@Override
	public void setUnsignedValue(final String paramNameIn, final int iteIdx, final int value)
	{
		try
		{
			final Group group = getGroupFromParamName(paramNameIn);
			final Mapping mapping = getMapping(group, paramNameIn);

			final int pos = group.getPositionOfFirstIteration() + group.getMappingGroup().getIterationSizeInBytes() * iteIdx
					+ mapping.getOffsetInBytes();
			if (mapping.nbBits == 32)
			{
				buffer.putInt(pos, value);
			}
			else
			{
				buffer.putUnsignedCustom(pos, mapping.offsetInBits, mapping.nbBits, value);
			}
		}
		catch (HALInvalidValueException|IndexOutOfBoundsException e)
		{
			// Index errors as well as value errors are rewrapped with the parameter name and
			// iteration.
			throw new HALInvalidValueException(paramNameIn + " Iteration=" + iteIdx, value, e);
		}
	}

	@Override
	public int getUnsignedParam(final String paramNameIn, final int iteIdx)
	{
		final Group group = getGroupFromParamName(paramNameIn);
		final Mapping mapping = getMapping(group, paramNameIn);

		final int pos = group.getPositionOfFirstIteration() + group.getMappingGroup().getIterationSizeInBytes() * iteIdx
				+ mapping.getOffsetInBytes();

		// A 32-bit unsigned value can exceed Integer.MAX_VALUE, so only widths below 32 are read
		// here; getUnsignedParam63 reads wider fields as a long.
		if (mapping.nbBits >= 32)
		{
			throw new HALInternalException("Bad mapping for \"" + paramNameIn + "\"");
		}

		return buffer.getUnsignedCustom(pos, mapping.offsetInBits, mapping.nbBits);
	}

	/**
	 * Long variant used by the CSV export; accepts widths up to 63 bits.
	 */
	private long getUnsignedParam63(final String paramNameIn, final int iteIdx)
	{
		final Group group = getGroupFromParamName(paramNameIn);
		final Mapping mapping = getMapping(group, paramNameIn);

		final int pos = group.getPositionOfFirstIteration() + group.getMappingGroup().getIterationSizeInBytes() * iteIdx
				+ mapping.getOffsetInBytes();

		if (mapping.nbBits >= 64)
		{
			throw new HALInternalException("Bad mapping for \"" + paramNameIn + "\"");
		}

		return buffer.getUnsignedCustom63(pos, mapping.offsetInBits, mapping.nbBits);
	}

	@Override
	public void setFloatValue(final String paramNameIn, final int iteIdx, final float value)
	{
		final Group group = getGroupFromParamName(paramNameIn);
		final Mapping mapping = getMapping(group, paramNameIn);

		final int pos = group.getPositionOfFirstIteration() + group.getMappingGroup().getIterationSizeInBytes() * iteIdx
				+ mapping.getOffsetInBytes();

		if (mapping.nbBits == 32)
		{
			buffer.putFloat(pos, value);
		}
		else
		{
			// Only 32-bit parameters can hold a float
			throw new HALInvalidValueException("Invalid parameter: " + paramNameIn + " numIt=" + iteIdx + " value=" + value + "  sizeParam="
					+ mapping.nbBits);
		}
	}

	/**
	 * Read counterpart used by the CSV export; a field that is not 32 bits wide yields NaN instead
	 * of an exception.
	 */
	private float getFloatValue(final String paramNameIn, final int iteIdx)
	{
		final Group group = getGroupFromParamName(paramNameIn);
		final Mapping mapping = getMapping(group, paramNameIn);

		final int pos = group.getPositionOfFirstIteration() + group.getMappingGroup().getIterationSizeInBytes() * iteIdx
				+ mapping.getOffsetInBytes();

		if (mapping.nbBits == 32)
		{
			return buffer.getFloat(pos);
		}
		else
		{
			return Float.NaN;
		}
	}

	@Override
	public void setBoolean(final String flagNameIn, final int iteIdx, final boolean flag)
	{
		// True is stored as 1 and false as 0 through the unsigned path, so the flag gets the same
		// width handling as any unsigned field.
		int value = 0;
		if (flag)
		{
			value = 1;
		}
		setUnsignedValue(flagNameIn, iteIdx, value);
	}

	@Override
	public void setFloatArray(final String paramNameIn, final double[] values)
	{
		// Element i goes to the parameter named base + "_" + i at iteration 0, such as gain_0 and
		// gain_1; a missing name throws, leaving the earlier elements already written.
		for (int receiverNum = 0; receiverNum < values.length; receiverNum++)
		{
			// Each double is narrowed to float before the 32-bit write.
			setFloatValue(paramNameIn + "_" + receiverNum, 0, (float) values[receiverNum]);
		}
	}

	@Override
	public void setUnsignedArray(final String paramNameIn, final int[] values)
	{
		// Same naming scheme as setFloatArray, with each element setting its own parameter at
		// iteration 0.
		for (int i = 0; i < values.length; i++)
		{
			setUnsignedValue(paramNameIn + "_" + i, 0, values[i]);
		}
	}

	@Override
	public void setSignedArray(final String paramNameIn, final int[] values)
	{
		for (int i = 0; i < values.length; i++)
		{
			setSignedValue(paramNameIn + "_" + i, 0, values[i]);
		}
	}

	@Override
	public void exportSettingsInTxtFormatOld(final File file, final String... groupsToIgnore) throws IOException
	{
		try (final FileWriter fw = new FileWriter(file); final BufferedWriter bw = new BufferedWriter(fw))
		{
			// One line per parameter and iteration, sorted by name ignoring case; every value is
			// read through getSignedParam whatever its type.
			final List<Mapping> mappings = createMappingFlatList(groupsToIgnore);
			/* Sort by param name */
			Collections.sort(mappings, new Comparator<Mapping>()
			{

				@Override
				public int compare(final Mapping arg0, final Mapping arg1)
				{
					return arg0.paramName.compareToIgnoreCase(arg1.paramName);
				}
			});

			for (final Mapping mapping : mappings)
			{
				final Group group = getGroupFromParamName(mapping.getParamName());
				// The address starts at the mapping's byte offset inside the group and grows by
				// one iteration size per line: byte offset 2, bit offset 3 and 8-byte iterations
				// print 19 then 83 bits.
				int ite_offset = mapping.getOffsetInBytes();
				int nbIteration = group.getNbIteration();
				if (nbIteration == -1)
				{
					if (!mapping.getParamName().equals("setting_dynamic"))
					{
						throw new HALInternalException("Only SETTING_DYNAMIC group can use -1 as repeatition value");
					}
					else
					{
						nbIteration = nbTimeslot;
					}
				}
				for (int ite = 0; ite < nbIteration; ite++)
				{
					bw.write(mapping.paramName + " (" + "addr=" + (ite_offset * 8 + mapping.offsetInBits) + "bits," + " taille=" + mapping.nbBits
							+ "bits" + ")" + " = " + getSignedParam(mapping.paramName, ite) + "\n");
					ite_offset += group.getMappingGroup().getIterationSizeInBytes();
				}
			}
		}
	}

	/**
	 * Collects the mappings of every group whose name matches none of groupsToIgnore, ignoring
	 * case.
	 */
	private List<Mapping> createMappingFlatList(final String... groupsToIgnore)
	{
		final List<Mapping> listToKeep = new ArrayList<>();
		for (final Group group : groups)
		{
			boolean keep = true;
			final String gName = group.getMappingGroup().getName();
			for (final String pGName : groupsToIgnore)
			{
				if (gName.equalsIgnoreCase(pGName))
				{
					keep = false;
				}
			}
			if (keep)
			{
				listToKeep.addAll(group.getMappingGroup().getValues());
			}
		}
		return listToKeep;
	}

	@Override
	public void exportSettingsInTxtFormat(final File file, final String... groupsToIgnore) throws IOException
	{
		exportCsv(file, groupsToIgnore);
	}

	/**
	 * Export the settings as CSV, skipping the groups whose names are given.
	 */
	private void exportCsv(final File file, final String... groupsToIgnore) throws IOException
	{
		try (final BufferedWriter bw = new BufferedWriter(new FileWriter(file)))
		{
			bw.write("GlobalOffset" + ";" + "GroupOffset" + ";" + "GroupName" + ";" + "Name" + ";" + "Size(in bit)" + ";" + "Pos(in bit)" + ";"
					+ "Value");
			bw.newLine();
			// Starting at -4 makes the first row with bit offset 0 print 0; each further row with
			// bit offset 0 adds 4, and skipped groups add their byte size.
			int globalOffset = -4;
			// Reused for every row and cleared with setLength(0) before each one.
			final StringBuilder sb = new StringBuilder();
			for (final Group group : groups)
			{
				boolean keep = true;
				final String gName = group.getMappingGroup().getName();
				for (final String pGName : groupsToIgnore)
				{
					if (gName.equalsIgnoreCase(pGName))
					{
						keep = false;
					}
				}
				if (!keep)
				{
					globalOffset += group.getSizeInBytes();
				}
				else
				{
					// Sorting a copy leaves the collection returned by getValues in its own order.
					final List<Mapping> values = new ArrayList<>();
					values.addAll(group.getMappingGroup().getValues());
					Collections.sort(values, new Comparator<Mapping>()
					{
						@Override
						public int compare(final Mapping m1, final Mapping m2)
						{
							// Orders fields by absolute bit position, byteOffset*8 + bitOffset, so
							// the rows follow the buffer layout.
							return m1.offsetInBytes * 8 + m1.offsetInBits - (m2.offsetInBytes * 8 + m2.offsetInBits);
						}
					});
					for (int nIt = 0; nIt < group.getNbIteration(); nIt++)
					{
						for (final Mapping map : values)
						{

							globalOffset += map.getOffsetInBits() == 0 ? 4 : 0;

							sb.setLength(0);
							sb.append(globalOffset);
							sb.append(";");
							// GroupOffset column is the byte offset from the group start: offset 3
							// in iteration 2 of a 12-byte iteration gives 27.
							sb.append(map.getOffsetInBytes() + nIt * group.getMappingGroup().getIterationSizeInBytes());
							sb.append(";");
							sb.append(group.getMappingGroup().getName());
							sb.append(";");
							sb.append(map.getParamName());
							sb.append(";");
							sb.append(map.getNbBits());
							sb.append(";");
							sb.append(map.getOffsetInBits());
							sb.append(";");


							// The value is read through the accessor for its type, with Flags
							// sharing the 63-bit unsigned read; any other type aborts the export
							// with HALUnsupportedOperationException.
							switch (map.getType())
							{
								case Flags:
								case Unsigned:
								{
									sb.append(getUnsignedParam63(map.paramName, nIt));
									break;
								}
								case Signed:
								{
									sb.append(getSignedParam(map.paramName, nIt));
									break;
								}
								case Float:
								{
									sb.append(getFloatValue(map.paramName, nIt));
									break;
								}
								default:
								{
									throw new HALUnsupportedOperationException();
								}
							}
							bw.write(sb.toString());
							bw.newLine();
						}
					}
				}
			}
		}
	}

	@Override
	public void exportSettingsInBinaryFile(final File fIn) throws IOException
	{
		// Opened with append false, so an existing file is truncated.
		final FileOutputStream fos = new FileOutputStream(fIn, false);
		final FileChannel file = fos.getChannel();
		// Rewinding first makes the write start at byte 0 wherever earlier relative puts left the
		// position; rewinding again leaves position 0 for later users.
		buffer.getBuffer().rewind();
		file.write(buffer.getBuffer());
		buffer.getBuffer().rewind();

		file.close();
		fos.close();
	}

	@Override
	public ByteBuffer getBuffer()
	{
		// Returns the live buffer, not a copy, so writes through it change the settings directly.
		return buffer.getBuffer();
	}

	@Override
	public int getSettingsSize()
	{
		return settingsSize;
	}

	@Override
	public int getExtraSettingsSize()
	{
		return extraSettingsSize;
	}

	@Override
	public int getExtraSettingsOffset()
	{
		return extraSettingsOffset;
	}

	@Override
	public int round(double value, double precision)
	{
		// Counts steps of precision by adding half a step and truncating toward zero: 1.3 with
		// precision 0.5 gives 3, and -1.3 gives -2.
		return (int) ((value + precision / 2) / precision);
	}

	@Override
	public int getTimeslotCount()
	{
		return nbTimeslot;
	}
}
