/*
 * Records where one mapping group sits in the settings buffer: the byte offset of its first
 * iteration and how many times that iteration repeats.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

public class Group
{
	private final MappingGroup mappingGroup;
	private final int positionOfFirstIteration;
	private final int nbIteration;

	public Group(final MappingGroup mappingGroupIn, final int position, final int nbIterationIn)
	{
		mappingGroup = mappingGroupIn;
		positionOfFirstIteration = position;
		nbIteration = nbIterationIn;
	}

	/**
	 * @return the mappingGroup
	 */
	public MappingGroup getMappingGroup()
	{
		return mappingGroup;
	}

	public int countParam(final String paramNameIn)
	{
		return mappingGroup.countParam(paramNameIn);
	}

	/**
	 * @return the positionOfFirstIteration
	 */
	public int getPositionOfFirstIteration()
	{
		return positionOfFirstIteration;
	}

	public int getNbIteration()
	{
		return nbIteration;
	}

	/**
	 * Total bytes of the group: 4 iterations of 16 bytes give 64, which is also how far
	 * BufferMapper moves before placing the next group.
	 */
	public int getSizeInBytes()
	{
		return getNbIteration() * getMappingGroup().getIterationSizeInBytes();
	}
}
