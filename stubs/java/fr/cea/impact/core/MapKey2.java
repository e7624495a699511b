package fr.cea.impact.core;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Stand-in for the CEA IMPACT two-part map key (fr.cea.impact.core.MapKey2), which no registry serves:
 * a value-based key made of two parts, with the set helpers the frame characterizers call.
 */
public class MapKey2<K1, K2>
{
	private final K1 key1;
	private final K2 key2;

	public MapKey2(K1 key1, K2 key2)
	{
		this.key1 = key1;
		this.key2 = key2;
	}

	/**
	 * @return the distinct first parts of the keys.
	 */
	public static <K1, K2> Set<K1> buildKey1Set(Set<MapKey2<K1, K2>> keys)
	{
		Set<K1> result = new HashSet<>();
		for (MapKey2<K1, K2> key : keys)
			result.add(key.key1);
		return result;
	}

	/**
	 * @return the second parts of the keys whose first part is key1.
	 */
	public static <K1, K2> Set<K2> buildKey21Set(K1 key1, Set<MapKey2<K1, K2>> keys)
	{
		Set<K2> result = new HashSet<>();
		for (MapKey2<K1, K2> key : keys)
			if (Objects.equals(key.key1, key1))
				result.add(key.key2);
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof MapKey2))
			return false;
		MapKey2<?, ?> other = (MapKey2<?, ?>) obj;
		return Objects.equals(key1, other.key1) && Objects.equals(key2, other.key2);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(key1, key2);
	}
}
