/*
 * Lists the file-system roots and opens a file read-write at a requested length.
 */
package LorveTia;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LocalFileAccessor extends MidImplementation implements ExpectImplementation
{
	@Override
	public File[] listRoots() 
	{
		return File.listRoots();
	}
	
	@Override
	public RandomAccessFile openRandomAccess(String name, long preAllocateLength) throws IOException 
	{
		RandomAccessFile outputFile = new RandomAccessFile(name, "rw");

		// The file ends exactly preAllocateLength bytes long, with the pointer at its end.
		outputFile.seek(preAllocateLength);
		outputFile.setLength(preAllocateLength);

		return outputFile;
	}
}
