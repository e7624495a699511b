package fr.m2m.capture.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;

/**
 * Stand-in for the Capture application's properties helper (fr.m2m.capture.properties.PropertiesHelper), which no
 * registry serves: a properties file whose keys are the names of enum constants, with numeric getters.
 * Lists are written with commas between the values.
 */
public class PropertiesHelper
{
	private final Properties properties = new Properties();

	public enum NumericFormat
	{
		DECIMAL,
		HEXADECIMAL
	}

	public void load(File file) throws IOException
	{
		try (InputStream stream = new FileInputStream(file))
		{
			properties.load(stream);
		}
	}

	public void load(InputStream stream) throws IOException
	{
		properties.load(stream);
	}

	public int getInt(Enum<?> key)
	{
		return getInt(key, NumericFormat.DECIMAL);
	}

	public int getInt(Enum<?> key, NumericFormat format)
	{
		String value = getValue(key);
		if (format == NumericFormat.HEXADECIMAL)
			return Integer.parseUnsignedInt(value.replaceFirst("^0[xX]", ""), 16);
		return Integer.parseInt(value);
	}

	public double getDouble(Enum<?> key)
	{
		return Double.parseDouble(getValue(key));
	}

	public List<Integer> getIntList(Enum<?> key)
	{
		return getList(key, Integer::valueOf);
	}

	public List<Double> getDoubleList(Enum<?> key)
	{
		return getList(key, Double::valueOf);
	}

	private <T> List<T> getList(Enum<?> key, Function<String, T> parser)
	{
		List<T> list = new ArrayList<>();
		for (String item : getValue(key).split(","))
			list.add(parser.apply(item.trim()));
		return list;
	}

	private String getValue(Enum<?> key)
	{
		String value = properties.getProperty(key.name());
		if (value == null)
			throw new IllegalArgumentException("Missing property " + key.name());
		return value.trim();
	}
}
