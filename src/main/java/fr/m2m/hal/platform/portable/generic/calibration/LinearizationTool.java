package fr.m2m.hal.platform.portable.generic.calibration;

import fr.cea.impact.core.LogSettings;

/**
 * Outils pour la linearisation.
 */
public class LinearizationTool
{
	private final short calibrationTable[];
	private final double precision, tableStep;

	public static void main(String [] args)
	{
		short calibTable[] = {3,4,8,10,15,30};
		LinearizationTool lt = new LinearizationTool(calibTable, 1.0, 1.0);

		double[] out = null;
		for(double x=0; x<6; x+=0.5)
		{
			out = lt.getValueLinearized(x, out);
			LogSettings.printLn("value = "+x+"  Linearized: value = "+out[0]+"  + "+out[1]);

		}
	}

	public LinearizationTool(short calibTable[], double tableStep, double precision)
	{
		this.precision = precision;
		this.tableStep = tableStep;
		this.calibrationTable = calibTable;
	}

	public short[] getCalibrationTable() { return calibrationTable; }

	/**
	 * Linearisation d'une valeur en fonction d'une table de calibration.
	 * @param value Valeur du capteur.
	 * @param linearizedValue (optional) Tableau de valeur de retour.
	 * @return Tableau contenant la valeur linearisee et le delta si pasanrise.
	 */
	public double[] getValueLinearized(double value, double[] linearizedValue)
	{
		// The index is the table slot below the value. For value 2.5 and tableStep 1.0, indLinMin
		// is 2 and indLinMax is 3. The int cast truncates toward zero, so negative values also
		// give index 0.
		int indLinMin = (int)(value/tableStep);
		int indLinMax = indLinMin+1;

		// A null array makes the method allocate a new one. Passing the returned array back in
		// reuses it, as main does.
		if(linearizedValue == null)
			linearizedValue = new double[2];

		double val1 = indLinMin*tableStep;
		double val2 = indLinMax*tableStep;

		// Beyond the table: saturate on the last entry and return the overflow
		if (indLinMin >= calibrationTable.length || indLinMax >= calibrationTable.length)
		{
			linearizedValue[0] = calibrationTable[calibrationTable.length - 1]/precision;
			linearizedValue[1] = value-tableStep*(calibrationTable.length - 1);
		}
		else
		{
			val1 = calibrationTable[indLinMin]/precision;
			val2 = calibrationTable[indLinMax]/precision;

			// Interpolates between the two entries, then rounds to a 1/precision step. With the
			// table in main, value 1.5 gives 4 + 0.5*(8-4) = 6.0.
			linearizedValue[0] = Math.round((val1+((value - indLinMin*tableStep)/(indLinMax*tableStep - indLinMin*tableStep))*(val2-val1))*precision)/precision;
			linearizedValue[1] = 0.0;
		}

		return linearizedValue;
	}

}
