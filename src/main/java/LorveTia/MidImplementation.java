package LorveTia;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * File access for JDK levels 2 and 3: the file keeps what lies past preAllocateLength.
 */
class MidImplementation implements ExpectImplementation
{
	public File[] listRoots()
	{
		return File.listRoots();
	}

	public RandomAccessFile openRandomAccess(String name, long preAllocateLength) throws IOException
	{
		RandomAccessFile outputFile = new RandomAccessFile(name, "rw");
		// seek only moves the pointer; the file is neither cut nor grown, so bytes past that
		// offset stay until overwritten.
		outputFile.seek(preAllocateLength);
		return outputFile;
	}
}
