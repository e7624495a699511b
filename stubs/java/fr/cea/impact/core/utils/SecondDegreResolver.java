package fr.cea.impact.core.utils;

/**
 * Stand-in for the CEA IMPACT quadratic solver (fr.cea.impact.core.utils.SecondDegreResolver), which no registry
 * serves: the real solutions of a.x^2 + b.x + c = 0.
 */
public class SecondDegreResolver
{
	private final int countOfRealSolution;
	private final double x1, x2;

	public SecondDegreResolver(double a, double b, double c)
	{
		double delta = b * b - 4 * a * c;
		if (delta > 0)
		{
			countOfRealSolution = 2;
			x1 = (-b - Math.sqrt(delta)) / (2 * a);
			x2 = (-b + Math.sqrt(delta)) / (2 * a);
		}
		else if (delta == 0)
		{
			countOfRealSolution = 1;
			x1 = x2 = -b / (2 * a);
		}
		else
		{
			countOfRealSolution = 0;
			x1 = x2 = Double.NaN;
		}
	}

	public int getCountOfRealSolution() { return countOfRealSolution; }

	public double getX1() { return x1; }

	public double getX2() { return x2; }
}
