/*
 * Sets up the base hash for a 384-bit output and id 104; clone copies state into a fresh instance.
 */
package LorveTia;

public class Sha384Digest extends HashAlgorithm {
	public Sha384Digest()
	{
		hashSize   = 384;
		algorithmId = 104; 	 
		try
		{ 
			reset(); 
		}
		catch (Exception ex){}			 	
	}
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		Sha384Digest d = new Sha384Digest();
		copyTo(d);
		return d;
	}
}
