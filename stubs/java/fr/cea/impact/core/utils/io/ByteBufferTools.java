package fr.cea.impact.core.utils.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Stand-in for the CEA IMPACT buffer helpers (fr.cea.impact.core.utils.io.ByteBufferTools), which no registry serves.
 */
public class ByteBufferTools
{
	/**
	 * @return a view of length bytes of src from offset (position 0, limit length, same byte order); src is not moved.
	 */
	public static ByteBuffer subBufferView(ByteBuffer src, int offset, int length)
	{
		ByteBuffer view = src.duplicate();
		view.limit(offset + length).position(offset);
		return view.slice().order(src.order());
	}

	/**
	 * Writes the remaining bytes of buffer to file (appended or replacing it); the buffer is not moved.
	 */
	public static void writeToFile(File file, ByteBuffer buffer, boolean append)
	{
		try (FileChannel channel = new FileOutputStream(file, append).getChannel())
		{
			ByteBuffer data = buffer.duplicate();
			while (data.hasRemaining())
				channel.write(data);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public static void writeToFile(String fileName, ByteBuffer buffer, boolean append)
	{
		writeToFile(new File(fileName), buffer, append);
	}
}
