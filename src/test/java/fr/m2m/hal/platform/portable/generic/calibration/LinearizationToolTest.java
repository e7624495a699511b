/*
 * Checks LinearizationTool in two ways: the values its main method prints, and the linearized
 * value and overflow that getValueLinearized returns for inputs inside and past a three-entry
 * table.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * Linearisation through a calibration table.
 */
public class LinearizationToolTest
{
	@Test
	public void mainPrintsTheLinearizedValuesThenTheOverflow()
	{
		// Output is captured so each printed line can be parsed; System.out is restored even if
		// main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			LinearizationTool.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}

		double[] expected = {3, 4, 4, 6, 8, 9, 10, 13, 15, 23, 30, 30};
		String[] lines = printed.toString().trim().split("\\R");
		double[] values = new double[lines.length];
		for (int i = 0; i < lines.length; i++)
			values[i] = Double.parseDouble(lines[i].replaceAll(".*Linearized: value = (\\S+) .*", "$1"));
		assertArrayEquals(expected, values);
		// Only the twelfth line carries the "+ 0.5" overflow suffix.
		assertTrue(lines[11].endsWith("+ 0.5"), lines[11]);
	}

	@Test
	public void valuePastTheTableGivesTheLastEntryAndTheOverflow()
	{
		LinearizationTool tool = new LinearizationTool(new short[] {20, 40, 60}, 2.0, 10.0);

		// Inside the table the overflow is 0.0; input 7.0 is past it and yields 6.0 with an
		// overflow of 3.0.
		assertArrayEquals(new double[] {5.0, 0.0}, tool.getValueLinearized(3.0, null));
		assertArrayEquals(new double[] {6.0, 3.0}, tool.getValueLinearized(7.0, null));
	}
}
