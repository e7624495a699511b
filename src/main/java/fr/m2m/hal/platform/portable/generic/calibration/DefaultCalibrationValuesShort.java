/*
 * Loads a column of unsigned integers from a text file into a short array. The constructor
 * collects the leading digits of each line into a list, then converts that list into a primitive
 * array through reflection.
 */
package fr.m2m.hal.platform.portable.generic.calibration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

public class DefaultCalibrationValuesShort
{
    private final short[] data;

    public DefaultCalibrationValuesShort(final File file)
    {
        final List<Short> list = new ArrayList<>();
        final Pattern valuePattern = Pattern.compile("[0-9]*");// any unsigned integer

        try (final Scanner scanner = new Scanner(new BufferedReader(new FileReader(file))))
        {
            // read the leading number of each line until end of file
            while (true)
            {
                // Reading stops at the first line with no match or after the last line. Each value
                // must fit in a short, at most 32767; otherwise the parse error is rethrown as a
                // RuntimeException, as is a missing file.
                String current = scanner.findInLine(valuePattern);
                if (current != null)
                {
                    list.add(Short.parseShort(current));
                    if (scanner.hasNextLine()) // last one
                        scanner.nextLine(); // for next lines
                    else
                        break;
                } else
                {
                    break;
                }
            }
        } catch (FileNotFoundException e)
        {
            throw new RuntimeException(e);
        } catch (Throwable throwable)
        {
            throw new RuntimeException(throwable);
        }

        this.data = toPrimitiveArray(list, short[].class);
    }

    public short[] getData()
    {
        return data;
    }

    private static <P> P toPrimitiveArray(List<?> list, Class<P> wrapper)
    {
        if (!wrapper.isArray())
        {
            throw new IllegalArgumentException(wrapper.toString());
        }

        Class<?> primitiveClass = wrapper.getComponentType();
        if (!primitiveClass.isPrimitive())
        {
            throw new IllegalArgumentException(primitiveClass.toString());
        }

        // Array.set unboxes each Short into the short array, so the list [3, 7] with short[].class
        // gives {3, 7}. A class that is not an array, or whose component type is not primitive, is
        // rejected first.
        P array = wrapper.cast(Array.newInstance(primitiveClass, list.size()));
        for (int i = 0; i < list.size(); i++)
        {
            Array.set(array, i, list.get(i));
        }
        return array;
    }
}
