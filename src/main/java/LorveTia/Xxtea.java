/*
 * Implements XXTEA in place over a byte array, read as big-endian 32-bit words, with a 128-bit
 * key. readKey takes four words from the first 16 key bytes. encrypt runs 6 + 52/n mixing cycles
 * forward through the words. decrypt uses the same count, runs the cycles backward and steps sum
 * down from delta*rounds to zero.
 */
package LorveTia;

public class Xxtea extends CipherBase
{
	private static int readInt(byte[] input, int offset) 
	{
		// Each shifted byte is masked so that the sign extension of a negative byte can't spill
		// into other bits; bytes 01 02 03 04 give 0x01020304.
		return (input[offset]  << 24) & 0xff000000 |  
        (input[offset+1] << 16) & 0x00ff0000 |  
        (input[offset+2] <<  8) & 0x0000ff00 | 
        (input[offset+3]      ) & 0x000000ff;   
	}
	
	private static void writeInt(int input, byte[] output, int offset)
	{
		// Writes big-endian, the inverse of readInt.
		output[offset] = (byte) (input >>> 24);
		output[offset+1] = (byte) (input >>> 16);
		output[offset+2] = (byte) (input >>> 8);
		output[offset+3] = (byte)  input;
	}
	
	static void readKey(byte[] input, int[] key)
	{
		for (int ix=0; ix < 4; ix++)
		{
			key[ix] = readInt(input, ix * 4);
		}
	}
	
	static void encrypt(byte[] block, int[] key)
	{
	   int z, y, sum = 0, delta = 0x9e3779b9;
	   // One to three trailing bytes fall outside the words and are left unchanged.
	   int n = block.length >>> 2; // should be divisible by 4, otherwise this will get ugly
	   // A 16-byte block gives n=4, so 13+6 = 19 cycles; an 8-byte block gives n=2, so 32 cycles.
	   int rounds = (52 / n) + 6 ;
	   int e, p, q;
	   int[] v = new int[n];

	   for (int ix=0; ix < v.length; ix++)
	   {
		   v[ix] = readInt(block, ix*4);
	   }
	   
	   y = v[n - 1];
	    
	   while (rounds > 0)
	   {
	       sum += delta;
	       // e changes with sum each cycle, and p&3^e picks the key word for each step.
	       e = (sum >>> 2) & 3;
	       for (p = 0; p < n-1; p++) 
	       {
	    	   z = v[p+1];
	    	   int y2 = (((y >>> 5)^(z << 2)) + ((z >>> 3 )^(y << 4)));
	    	   q = p & 3 ^ e;
	    	   v[p] += y2 ^ ((sum ^ z) + (key[q] ^ y));
	    	   y = v[p];
	       }
	       // After the loop p equals n-1, and the last word mixes with v[0], so the words form a
	       // ring.
	       z = v[0];
	       int y3 = (((y >>> 5)^(z << 2)) + ((z >>> 3)^(y << 4)));
	       q = p & 3 ^ e;
	       v[n - 1] += (y3 ^ ((sum ^ z) + (key[q] ^ y)));
	       y = v[n - 1];
	       rounds--;
	   }
	   for (int ix=0; ix < v.length; ix++)
	   {
		   writeInt(v[ix], block, ix*4);
	   }
	}
	      
	static void decrypt(byte[] block, int[] key)
	{
	   int z, y, sum, delta = 0x9e3779b9;
	   int n = block.length >>> 2; // should be divisible by 4, otherwise this will get ugly
	   int rounds = (52 / n) + 6 ;
	   int e, p, q;
	   int[] v = new int[n];
	   
	   // sum starts where encrypt's sum ended, since int overflow wraps both the same way, so the
	   // loop stops after exactly rounds cycles.
	   sum = delta * rounds;
	    	      
	   for (int ix=0; ix<n; ix++)
	   {
		   v[ix] = readInt(block, ix * 4);
	   }
	   
	   y = v[0];
	   while (sum != 0) 
	   {
	       e = (sum >>> 2) & 3;
	      
	       for (p = n - 1; p > 0; p--) 
	       {
	    	   z = v[p - 1];
	    	   int y2 = (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)));
	    	   q =  p & 3 ^ e ;
	    	   v[p] -= y2 ^ ((sum ^ y) + (key[q] ^ z));
	    	   y = v[p];
	       }
	      
	       z = v[n - 1];
	       int y3 = (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)));
    	   q =  p & 3 ^ e ;
    	   v[0] -= y3 ^ ((sum ^ y) + (key[q] ^ z));
	       y = v[0];
	       sum = sum - delta;
	   }
	   for (int ix=0; ix<v.length; ix++)
	   {
		   writeInt(v[ix], block, ix*4);
	   }
	}
}
