package LorveTia;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Temporary files, and files opened through the file access that ExpectSession picked.
 */
final class TempFileFactory
{
	private TempFileFactory()
	{
	}

	/**
	 * The file goes to the JVM's default temporary directory; an I/O failure is rethrown as
	 * CodedException 303.
	 */
	static File createTempFile() throws CodedException
	{
		try
		{
			return File.createTempFile("mime", ".tmp");
		}
		catch (IOException e)
		{
			throw new CodedException(e, 303, "Cannot create a temporary file: " + e.getMessage());
		}
	}

	static RandomAccessFile openRandomAccess(String name, long preAllocateLength) throws IOException
	{
		return ExpectSession.implementation.openRandomAccess(name, preAllocateLength);
	}
}
