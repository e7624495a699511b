/*
 * Interface holding only constants: four status codes equal to DataProviderC's STATUS_* values,
 * and three numeric TYPE_* identifiers.
 */
package fr.m2m.hal.platform.portable.lowlevel;

public interface IAcquisitionManagerConstants {

	// #region Replicate of AcquisitionManager Constants

	public static final int STATUS_FULL= -3;
	public static final int STATUS_RETRY= -2;
	public static final int STATUS_FAILURE= -1;
	public static final int STATUS_SUCCESS= 0;

	public static final int TYPE_FALLBACK= 4011;
	public static final int TYPE_FACTORY= 36780;
	public static final int TYPE_APPLICATIVE= 2762;

	// #endregion
}
