/*
 * Holds a BufferMapper built from a group generator's mapping and settings groups and forwards the
 * settings accessors and exports to it. The constructor captures the groups and builds a
 * one-timeslot mapper. initializeWithDefaultValues(int) then either resets the current mapper or,
 * when the timeslot count differs, builds a new mapper with a new buffer. updateGroups rereads the
 * groups and drops the mapper so that a rebuild always happens. Alignment and extra-region sizes
 * are fixed at construction and passed to each new mapper.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInternalException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class BufferMapperSupport implements IBufferMapperSupport
{
	/**
	 * Replaced, not modified, whenever the layout must change, so a ByteBuffer obtained earlier
	 * from getBuffer may no longer be the one in use.
	 */
	private IBufferMapper bufferMapper;
	private final IGroupGenerator groupGenerator;
	/**
	 * Snapshot of the generator's groups, refreshed only by updateGroups.
	 */
	private List<MappingGroup> mappingGroups;
	private SettingsGroup[] settingsGroups;
	/**
	 * Passed as the alignment of each new mapper's total buffer size.
	 */
	private final int settingsBuffPaddingInBytes;

	private final int extraSettingsOffsetInBytes;
	private final int extraSettingsSizeInBytes;

	/**
	 * Mapping class with padding.
	 *
	 * @param groupGeneratorIn
	 *            : Instance of IGroupGenerator
	 * @param settingsBuffPaddingInBytes
	 *            : Alignment of the settings buffer size
	 */
	public BufferMapperSupport(final IGroupGenerator groupGeneratorIn, final int settingsBuffPaddingInBytes)
	{
		// Zero extra offset and size mean no extra region.
		this(groupGeneratorIn, settingsBuffPaddingInBytes, 0, 0);
	}

	public BufferMapperSupport(final IGroupGenerator groupGeneratorIn, final int settingsBuffPaddingInBytes, final int extraSettingsOffsetInBytes,
			final int extraSettingsSizeInBytes)
	{
		groupGenerator = groupGeneratorIn;
		mappingGroups = groupGenerator.getMappingGroups();
		settingsGroups = groupGenerator.getSettingsGroups();
		this.settingsBuffPaddingInBytes = settingsBuffPaddingInBytes;
		this.extraSettingsOffsetInBytes = extraSettingsOffsetInBytes;
		this.extraSettingsSizeInBytes = extraSettingsSizeInBytes;

		// Builds the first mapper with one timeslot, so the accessors work right after
		// construction.
		initializeWithDefaultValues(1);
	}

	/**
	 * Reload the mapping groups from the group generator.
	 */
	@Override
	public void updateGroups()
	{
		mappingGroups = groupGenerator.getMappingGroups();
		settingsGroups = groupGenerator.getSettingsGroups();
		// Clearing the mapper forces a new one to be built even when the timeslot count is
		// unchanged, so the reread groups take effect.
		bufferMapper = null;

		// The rebuild always uses one timeslot, whatever count the previous mapper had.
		initializeWithDefaultValues(1);
	}

	@Override
	public void initializeWithDefaultValues()
	{
		// Disabled because a reset needs a timeslot count to decide whether the mapper must be
		// rebuilt.
		throw new HALInternalException("Call of this method is forbidden; use initializeWithDefaultValues(int) instead.");
	}


	/**
	 * Initialize the mapper with default values. The current mapper is reused when the timeslot count is unchanged, otherwise a new one is built.
	 * 
	 * @param nbTimeslot
	 */
	@Override
	public final void initializeWithDefaultValues(final int nbTimeslot)
	{
		// With the same count, only the defaults are rewritten into the existing buffer; otherwise
		// the layout, whose setting_dynamic group repeats once per timeslot, is recomputed in a
		// new buffer. Being final, the call from the constructor always runs this body.
		if (bufferMapper != null && bufferMapper.getTimeslotCount() == nbTimeslot)
		{
			bufferMapper.initializeWithDefaultValues();
		}
		else
		{
			bufferMapper = new BufferMapper(mappingGroups, settingsGroups, nbTimeslot, settingsBuffPaddingInBytes, extraSettingsOffsetInBytes,
					extraSettingsSizeInBytes);
		}
	}

	@Override
	public int getSettingsSize()
	{
		// Like every forwarding method, this relies on bufferMapper being set, which the
		// constructor and updateGroups ensure.
		return bufferMapper.getSettingsSize();
	}

	@Override
	public int getExtraSettingsSize()
	{
		return bufferMapper.getExtraSettingsSize();
	}

	@Override
	public int getExtraSettingsOffset()
	{
		return bufferMapper.getExtraSettingsOffset();
	}

	@Override
	public int getTimeslotCount()
	{
		return bufferMapper.getTimeslotCount();
	}

	/* Parameters */
	@Override
	public int countParam(final String paramNameIn)
	{
		return bufferMapper.countParam(paramNameIn);
	}

	@Override
	public int getParamSizeInBit(final String paramNameIn)
	{
		return bufferMapper.getParamSizeInBit(paramNameIn);
	}

	@Override
	public SettingType getParamType(final String paramNameIn)
	{
		return bufferMapper.getParamType(paramNameIn);
	}

	@Override
	public void setSignedValue(final String paramNameIn, final int iteIdx, final int value)
	{
		bufferMapper.setSignedValue(paramNameIn, iteIdx, value);
	}

	@Override
	public int getSignedParam(final String paramNameIn, final int iteIdx)
	{
		return bufferMapper.getSignedParam(paramNameIn, iteIdx);
	}

	@Override
	public void setUnsignedValue(final String paramNameIn, final int iteIdx, final int value)
	{
		bufferMapper.setUnsignedValue(paramNameIn, iteIdx, value);
	}

	@Override
	public int getUnsignedParam(final String paramNameIn, final int iteIdx)
	{
		return bufferMapper.getUnsignedParam(paramNameIn, iteIdx);
	}

	@Override
	public void setFloatValue(final String paramNameIn, final int iteIdx, final float value)
	{
		bufferMapper.setFloatValue(paramNameIn, iteIdx, value);
	}

	@Override
	public void setBoolean(final String flagNameIn, final int iteIdx, final boolean flag)
	{
		bufferMapper.setBoolean(flagNameIn, iteIdx, flag);
	}

	@Override
	public void setFloatArray(final String paramNameIn, final double[] values)
	{
		bufferMapper.setFloatArray(paramNameIn, values);
	}

	@Override
	public void setUnsignedArray(final String paramNameIn, final int[] values)
	{
		bufferMapper.setUnsignedArray(paramNameIn, values);
	}

	@Override
	public void setSignedArray(final String paramNameIn, final int[] values)
	{
		bufferMapper.setSignedArray(paramNameIn, values);
	}

	@Override
	public void exportSettingsInTxtFormat(final File f, final String... groupsToIgnore) throws IOException
	{
		bufferMapper.exportSettingsInTxtFormat(f, groupsToIgnore);
	}

	@Override
	public void exportSettingsInTxtFormatOld(final File f, final String... groupsToIgnore) throws IOException
	{
		bufferMapper.exportSettingsInTxtFormatOld(f, groupsToIgnore);
	}

	@Override
	public void exportSettingsInBinaryFile(final File fIn) throws IOException
	{
		bufferMapper.exportSettingsInBinaryFile(fIn);
	}

	@Override
	public ByteBuffer getBuffer()
	{
		return bufferMapper.getBuffer();
	}

	@Override
	public int round(double value, double precision)
	{
		return bufferMapper.round(value, precision);
	}
}
