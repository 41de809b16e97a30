/*
 * Adapts AES to the block cipher base. The constructor expands the key into the decryption or the
 * encryption schedule, chosen by the mode. processBlock then transforms each 16-byte block in
 * place with that schedule and round count.
 */
package LorveTia;

class AesBlockCipher extends BlockCipherBase
{
	private int[] keySchedule = new int[64];
	private int rounds = 10;
	
	AesBlockCipher(byte[] key, byte[] iv, int mode, int paddingMode)
	{
		super(iv, 16, 16, mode, paddingMode);
		if (this.mode == ECB_DECRYPT || this.mode == CBC_DECRYPT)
		{
			rounds = AesAlgorithm.expandKey(key, keySchedule, new int[64]);	
		}
		else
		{		
			rounds = AesAlgorithm.expandKey(key, new int[64], keySchedule);
		}
		keyInitialized = true;
	}
	
	@Override
	protected void processBlock() throws Exception
	{
		if (mode == ECB_DECRYPT || mode == CBC_DECRYPT)
		{
			AesAlgorithm.decryptBlock(block, keySchedule, rounds);
		}
		else
		{
			AesAlgorithm.encryptBlock(block, keySchedule, rounds);
		}
	}
}
