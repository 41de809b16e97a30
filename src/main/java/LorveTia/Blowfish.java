package LorveTia;

/**
 * The static core of the 64-bit block cipher of BlowfishSpec and Blowfish128Spec: Blowfish, with
 * each block handed to the JDK. encryptBlock encrypts the 8-byte block in place, decryptBlock
 * decrypts it.
 */
class Blowfish extends CipherBase {
	/**
	 * false selects encryption here and true decryption below; only the 8 bytes at offset 0 are
	 * used.
	 */
	static void encryptBlock(byte[] block, KeyHolder key) {
		runBlock("Blowfish", key.key, false, block, 0);
	}

	static void decryptBlock(byte[] block, KeyHolder key) {
		runBlock("Blowfish", key.key, true, block, 0);
	}
}
