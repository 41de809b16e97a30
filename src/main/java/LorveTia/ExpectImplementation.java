package LorveTia;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * File access as the running JDK level allows it; ExpectSession picks the implementation.
 */
interface ExpectImplementation
{
	/**
	 * Each implementation gives the roots its JDK level can list.
	 */
	File[] listRoots();

	/** Opens name for writing at preAllocateLength. */
	RandomAccessFile openRandomAccess(String name, long preAllocateLength) throws IOException;
}
