package LorveTia;

/**
 * Triple DES with two or three keys (PKCS7 padding), on TripleKeyBlockEngine.
 */
public class TripleDesAlgorithm extends SymmetricAlgorithm {
	public TripleDesAlgorithm() {
		// From 128 to 192 bits in 64-bit steps allows only 16 bytes (two keys) or 24 bytes (three
		// keys).
		legalKeySizes = new KeySizeRange[] { new KeySizeRange(128, 192, 64) };
		// A single block size of 64 bits, so the step is 0.
		legalBlockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
		keySize = 192;
		blockSize = 64;
		feedbackSize = 64;
		mode = 1;
	}

	@Override
	public void generateKey() throws ConnectorException {
		// With keySize 192 this makes 24 random bytes.
		setKey(RandomBytes.generate(keySize / 8));
	}

	@Override
	public void generateIV() throws ConnectorException {
		// 64 / 8 gives an 8-byte IV, one block.
		setIV(RandomBytes.generate(blockSize / 8));
	}

	@Override
	public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws ConnectorException {
		return new TripleKeyBlockEngine(key, iv, BlockCipherBase.modeCode(mode, false), BlockCipherBase.paddingCode(mode, BlockCipherBase.PKCS7));
	}

	@Override
	public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws ConnectorException {
		// The same engine serves both directions; only the decrypt flag passed to modeCode
		// differs.
		return new TripleKeyBlockEngine(key, iv, BlockCipherBase.modeCode(mode, true), BlockCipherBase.paddingCode(mode, BlockCipherBase.PKCS7));
	}
}
