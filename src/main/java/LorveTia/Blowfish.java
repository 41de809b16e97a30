package LorveTia;

/**
 * The static core of the 64-bit block cipher of HashSpec and RijndaelAlgorithm: Blowfish, with
 * each block handed to the JDK. run encrypts the 8-byte block in place, transformBlock decrypts it.
 */
class Blowfish extends CipherBase {
	static void run(byte[] block, KeyHolder key) {
		runBlock("Blowfish", key.key, false, block, 0);
	}

	static void transformBlock(byte[] block, KeyHolder key) {
		runBlock("Blowfish", key.key, true, block, 0);
	}
}
