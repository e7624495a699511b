/*
 * Describes the layout of an A-TFM shot. It has two image grids, profile and specimen, plus a
 * profile curve and specimen horizontal and vertical echo data, each with a presence flag, a
 * position and a size. ADataSlotCharacterizer treats the addresses as offsets within a shot and
 * adds the shot's base address. Decoders read single values from a ByteBuffer by column or row
 * index.
 */
package fr.m2m.hal.access.frame.dataSlot;

import java.nio.ByteBuffer;

/**
 * Extends IShotCharacteristics, so an A-TFM shot also answers the shot-level queries such as shot
 * type.
 */
public interface IAtfmShotCharacteristics extends IShotCharacteristics {

	/*========================================================================================
	 * Profile pixel data
	 *========================================================================================*/

	public boolean hasProfilePixelData();
	/**
	 * Grid width of the profile image, which ADataSlotCharacterizer exposes per slot from shot 0.
	 */
	public int getProfileColumnCount();
	public int getProfileRowCount();
	/**
	 * Returned relative to the shot. The caller adds the shot base to get a frame position.
	 */
	public int getProfilePixelDataAddress();
	public int getProfilePixelDataSize();

	/*========================================================================================
	 * Profile curve
	 *========================================================================================*/

	public boolean hasProfileCurve();
	/**
	 * The offset of the profile curve block within the shot.
	 */
	public int getProfileCurveDataAddress();
	public int getProfileCurveDataSize();

	/*========================================================================================
	 * Specimen pixel data
	 *========================================================================================*/

	public boolean hasSpecimenPixelData();
	/**
	 * Grid sizes for the specimen image, kept separate from the profile grid sizes.
	 */
	public int getSpecimenColumnCount();
	public int getSpecimenRowCount();
	public int getSpecimenPixelDataAddress();
	public int getSpecimenPixelDataSize();

	/*========================================================================================
	 * Specimen echo data
	 *========================================================================================*/

	public boolean hasSpecimenHEcho();
	/**
	 * Pairs with hasSpecimenHEcho, although the name has no "Specimen".
	 */
	public int getHEchoDataAddress();
	public int getHEchoDataSize();
	public boolean hasSpecimenVEcho();
	/**
	 * Pairs with hasSpecimenVEcho and is also relative to the shot.
	 */
	public int getVEchoDataAddress();
	public int getVEchoDataSize();

	/*========================================================================================
	 * Profile pixel data
	 *========================================================================================*/

	public float extractProfilePixelValue(ByteBuffer buffer, int columnIndex, int rowIndex);

	/*========================================================================================
	 * Profile curve
	 *========================================================================================*/

	public float extractProfileCurveDepth(ByteBuffer buffer, int columnIndex);

	/*========================================================================================
	 * Specimen pixel data
	 *========================================================================================*/

	public float extractSpecimenPixelValue(ByteBuffer buffer, int columnIndex, int rowIndex);

	/*========================================================================================
	 * Specimen echo data
	 *========================================================================================*/

	public float extractSpecimenHEchoValue(ByteBuffer buffer, int columnIndex);
	/**
	 * Returns an int row index for the given column, alongside the float value from
	 * extractSpecimenHEchoValue.
	 */
	public int extractSpecimenHEchoRowIndex(ByteBuffer buffer, int columnIndex);
	public float extractSpecimenVEchoValue(ByteBuffer buffer, int rowIndex);
	/**
	 * The vertical counterpart: for a row, it gives the column index of the echo.
	 */
	public int extractSpecimenVEchoColumnIndex(ByteBuffer buffer, int rowIndex);

}
