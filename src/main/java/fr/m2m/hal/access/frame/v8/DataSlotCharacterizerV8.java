/*
 * Reads the header of a data slot, which holds the shot total, the salvo counts, a table of
 * per-salvo end indices and a saturation word, then locates every shot stored after it. Salvo
 * boundaries are derived from the end-index table. One shot characterization is built per salvo
 * from the salvo's first shot, and that shot's size is used to step over each of the salvo's
 * shots, recording each address relative to the slot start. The getters then map a salvo and a
 * shot within it to those arrays.
 */
package fr.m2m.hal.access.frame.v8;

import fr.m2m.hal.access.frame.dataSlot.ADataSlotCharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;

public class DataSlotCharacterizerV8 extends ADataSlotCharacterizer implements IDataSlotCharacteristics
{
	private int salvoCount;
	/**
	 * Per salvo: global index of the salvo's first shot and its shot count; shotAddress is indexed
	 * by global shot number.
	 */
	private int[] firstShotIndex;
	private int[] shotCount;
	private int[] shotAddress;
	private IShotCharacteristics[] shotInfo;
	private int saturation;
	
	/**
	 * Characterize a DataSlot.
	 * The buffer position should be set on the first word of the DataSlot.
	 * @param buffer - characterized buffer
	 * @return characteristics of the DataSlot contained in the specified buffer
	 * @throws NullPointerException if buffer is null
	 */
	public static IDataSlotCharacteristics characterizeDataSlot( ByteBuffer buffer )
	{
		DataSlotCharacterizerV8 characterizer = new DataSlotCharacterizerV8();
		
		int address_offset = buffer.position();
		int offset = buffer.position();
		
		// paquets infos
		// --------------------------------------------
		// total number of shots in all salvos
		short shotTotalNumber = buffer.getShort(offset);
		offset += 2;
		// number of salvos in all groups
		byte totalSalvoNumber = buffer.get(offset);
		offset++;
		// number of non-empty salvos in the current group
		byte salvoNumber = buffer.get(offset);
		offset++;
		// A negative count would make the array sizes below invalid, so it is rejected up front.
		if( shotTotalNumber < 0 || salvoNumber < 0 )
			throw new IllegalArgumentException();
		characterizer.firstShotIndex = new int[salvoNumber];
		characterizer.shotCount = new int[salvoNumber];
		characterizer.shotAddress = new int[shotTotalNumber];
		characterizer.shotInfo = new IShotCharacteristics[salvoNumber];
		
		int lastIndex = -1;
		for (int salvoIndex=0; salvoIndex<salvoNumber; ++salvoIndex)
		{
			// Each table entry is the exclusive end index of a salvo, so entries 3 and 5 give
			// salvo 0 shots 0 to 2 (count 3) and salvo 1 shots 3 to 4 (count 2).
			characterizer.firstShotIndex[salvoIndex] = lastIndex + 1;
			int nextIndex = buffer.getShort(offset + salvoIndex*2);
			// An end index may not fall before the salvo's first shot (an empty salvo is allowed)
			// or exceed the shot total.
			if( nextIndex < characterizer.firstShotIndex[salvoIndex] || nextIndex > shotTotalNumber )
				throw new IllegalArgumentException();
			lastIndex = nextIndex - 1 ;
			characterizer.shotCount[salvoIndex] = lastIndex - characterizer.firstShotIndex[salvoIndex] + 1;
		}
		// The table is skipped by its full length of totalSalvoNumber entries, although only
		// salvoNumber of them are read above.
		offset += totalSalvoNumber*2;
		
		characterizer.saturation = buffer.getShort(offset);
		offset += 2;
		
		// extract shots
		// --------------------------------------------
		characterizer.salvoCount = salvoNumber;
		for( int salvoIndex = 0; salvoIndex < salvoNumber; ++salvoIndex )
		{
			// A single characterization per salvo, taken at its first shot; the flag passed in is
			// true for any nonzero saturation word.
			characterizer.shotInfo[salvoIndex] = ShotCharacterizerV8.charaterizeShot( subBufferView(buffer,offset), characterizer.saturation != 0 );
			
			// Every shot in the salvo advances the offset by the first shot's size, so the salvo's
			// shots must all share that size.
			for (int shotIndex=characterizer.firstShotIndex[salvoIndex]; shotIndex<characterizer.firstShotIndex[salvoIndex]+characterizer.shotCount[salvoIndex]; shotIndex++) {
				characterizer.shotAddress[shotIndex] = offset - address_offset;
				offset += characterizer.shotInfo[salvoIndex].getShotSize();
			}
		}
		return characterizer;
	}
	
	private DataSlotCharacterizerV8()
	{
	}
	
	@Override
	public boolean isEmpty()
	{
		return false;
	}
	@Override
	public int getSalvoCount()
	{
		return salvoCount;
	}
	@Override
	public int getShotCount( int salvoIndex )
	{
		return shotCount[salvoIndex];
	}
	@Override
	public int getShotAddress( int salvoIndex, int shotIndex )
	{
		// Converts a shot index within the salvo into the global index, so salvo 1, shot 1 with
		// the table above reads shotAddress[4].
		return shotAddress[firstShotIndex[salvoIndex] + shotIndex];
	}
	@Override
	public int getShotSize( int salvoIndex, int shotIndex )
	{
		// The shot index is ignored because all shots of a salvo share one characterization.
		return shotInfo[salvoIndex].getShotSize();
	}
	@Override
	public IShotCharacteristics getShotCharacteristics( int salvoIndex, int shotIndex )
	{
		return shotInfo[salvoIndex];
	}
	@Override
	public boolean hasFmcData( int salvoIndex )
	{
		return false;
	}
	@Override
	public boolean isSaturationEnabled( int salvoIndex, int shotIndex )
	{
		// True only when the saturation word equals 1.
		return saturation == 1;
	}
}
