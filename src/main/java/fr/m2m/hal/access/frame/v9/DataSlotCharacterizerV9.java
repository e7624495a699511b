package fr.m2m.hal.access.frame.v9;

import fr.m2m.hal.access.frame.dataSlot.ADataSlotCharacterizer;
import fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics;
import fr.m2m.hal.access.frame.dataSlot.IShotCharacteristics;

import java.nio.ByteBuffer;

/**
 * Describes a V9 data slot. It holds a header, a cumulative shot index per salvo and a saturation
 * flag, followed by every shot of every salvo packed back to back.
 */
public class DataSlotCharacterizerV9 extends ADataSlotCharacterizer implements IDataSlotCharacteristics {

	private int salvoCount;
	private int[] firstShotIndex, shotCount, shotAddress;
	private IShotCharacteristics[] shotInfo;
	
	private int saturation;  /* saturation enabled flag */

	/**
	 * Shot addresses are offsets from buffer.position() on entry, and absolute reads leave that
	 * position unchanged. Throws IllegalStateException on negative counts or an inconsistent
	 * index.
	 */
	static public IDataSlotCharacteristics characterizeDataSlot (ByteBuffer buffer) {
		DataSlotCharacterizerV9 characterizer = new DataSlotCharacterizerV9();
		
		int current = buffer.position();
		// DataHeader_t
		
		// short int  totalShotCount; /* total number of shots */ 
		short totalShotCount = buffer.getShort(current);
        current        += SHORT_SIZE;
		
		// indexCount and salvoCount are read as signed bytes, so stored values from 128 up come
		// out negative. A negative salvoCount is rejected below.
		int indexCount = buffer.get(current);
		// char  indexCount;          /* number of elements in index */
        current        += BYTE_SIZE;
		
		int salvoCount = buffer.get(current);
		// char  salvoCount;          /* number of salvos in the shot slot */
        current        += BYTE_SIZE;
		if (totalShotCount < 0 || salvoCount < 0)
			throw new IllegalStateException();
        
		characterizer.firstShotIndex = new int[salvoCount];
		characterizer.shotCount = new int[salvoCount];
		characterizer.shotAddress = new int[totalShotCount];
		characterizer.shotInfo = new IShotCharacteristics[salvoCount];
        
		int lastShotIndex = -1;
        for (int salvo=0; salvo<salvoCount; salvo++) {
			characterizer.firstShotIndex[salvo] = lastShotIndex + 1;

			// following value is the number of shots in the N first salvos
			lastShotIndex = buffer.getShort(current + salvo * SHORT_SIZE) - 1;
			characterizer.shotCount[salvo] = lastShotIndex - characterizer.firstShotIndex[salvo] + 1;
			// Rejects a decreasing entry and any shot index at or beyond totalShotCount, which
			// keeps the shotAddress writes below in range.
			if (characterizer.shotCount[salvo] < 0 || lastShotIndex >= totalShotCount)
				throw new IllegalStateException();
        }
        
		// The index table occupies indexCount entries, however many entries were read above.
		current += indexCount * SHORT_SIZE;
		
		// short int  saturation;     /* status of the general saturation enabling on shots */
		characterizer.saturation = buffer.getShort(current);
        current        += SHORT_SIZE;
        
		// -- repeated 	salvoCount times -----
        characterizer.salvoCount = salvoCount;
		for (int salvo=0; salvo<salvoCount; salvo++) {
			// Only the first shot of each salvo is characterized. Every later shot of that salvo
			// is taken to have the same layout and size.
			characterizer.shotInfo[salvo] = ShotCharacterizerV9.charaterizeShot(
					subBufferView(buffer, current), characterizer.saturation != 0);
			
			// -- repeated 	shotCount[salvo] times -----
			for (int shot = characterizer.firstShotIndex[salvo]; shot < characterizer.firstShotIndex[salvo] + characterizer.shotCount[salvo]; shot++) {
				characterizer.shotAddress[shot] = current - buffer.position();
				current += characterizer.shotInfo[salvo].getShotSize();
			}
		}
		
		return characterizer;
    }

	private DataSlotCharacterizerV9()      {   
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics#getSalvoCount()
	 */
	@Override
	public int getSalvoCount() {
		return salvoCount;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics#getShotCount(int)
	 */
	@Override
	public int getShotCount(int salvo) {
		return shotCount[salvo];
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics#getShotAddress(int, int)
	 */
	@Override
	public int getShotAddress(int salvo, int shot) {
		// shot counts from 0 within the salvo.
		return shotAddress[firstShotIndex[salvo] + shot];
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics#getShotSize(int, int)
	 */
	@Override
	public int getShotSize(int salvo, int shot) {
		// Every shot of a salvo shares one characterization, so shot is not used.
		return shotInfo[salvo].getShotSize();
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics#getShotCharacteristics(int, int)
	 */
	@Override
	public IShotCharacteristics getShotCharacteristics(int salvo, int shot) {
		return shotInfo[salvo];
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics#hasFmcData(int)
	 */
	@Override
	public boolean hasFmcData(int salvo) {
		return false;
	}

	/* (non-Javadoc)
	 * @see fr.m2m.hal.access.frame.dataSlot.IDataSlotCharacteristics#isSaturationEnabled(int, int)
	 */
	@Override
	public boolean isSaturationEnabled(int salvo, int shot) {
		return saturation == 1 ? true : false;
	}
}
