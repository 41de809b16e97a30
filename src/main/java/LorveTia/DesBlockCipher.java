/*
 * DES cipher on the block base: the constructor expands the key once into a 32-int schedule, and
 * each block is decrypted in either decrypt mode and encrypted otherwise.
 */
package LorveTia;

class DesBlockCipher extends BlockCipherBase
{

	private int[] workingKey = new int[32];
	DesBlockCipher(byte key[], byte iv[], int mode, int padding)
	{
		super(iv, 8, 8, mode, padding);
		DesAlgorithm.expandKey(key, 0, workingKey);
		keyInitialized = true;
	}

	@Override
	protected void processBlock()
		throws Exception
	{
		if (mode == ECB_DECRYPT || mode == CBC_DECRYPT)
			DesAlgorithm.decryptBlock(block, workingKey);
		else
			DesAlgorithm.encryptBlock(block, workingKey);
	}
}
