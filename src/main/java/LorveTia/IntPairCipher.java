package LorveTia;

/**
 * Processes an 8-byte block as two little-endian integers with three subkeys.
 */
public class IntPairCipher extends CipherBase {

    /**
     * Encrypts the block in place: encrypt with the first subkey, decrypt with the second, encrypt with the third.
     */
    static void encryptBlock(byte[] buffer, int[] encryptSubkey1Input, int[] encryptSubkey2, int[] encryptSubkey3payload) {
        int[] result = new int[2];

        int index = 0;
        for (int i = 0; i < 2; i++) {
            // Bytes are packed little-endian, with each byte masked to stop sign extension. For
            // example, 01 02 03 04 gives 0x04030201.
            result[i] = buffer[index++] & 0xFF |
                        buffer[index++] << 8 & 0xFF00 |
                        buffer[index++] << 16 & 0xFF0000 |
                        buffer[index++] << 24 & 0xFF000000;
        }

        // The order encrypt, decrypt, encrypt must mirror the reverse order in decryptBlock.
        DesAlgorithm.encrypt(result, encryptSubkey1Input);
        DesAlgorithm.decrypt(result, encryptSubkey2);
        DesAlgorithm.encrypt(result, encryptSubkey3payload);

        index = 0;
        for (int i = 0; i < 2; i++) {
            // The casts keep only the low 8 bits of each shift, writing the integers back
            // little-endian.
            buffer[index++] = (byte) result[i];
            buffer[index++] = (byte) (result[i] >>> 8);
            buffer[index++] = (byte) (result[i] >>> 16);
            buffer[index++] = (byte) (result[i] >>> 24);
        }
    }

    /**
     * Decrypts the block in place, reversing encryptBlock.
     */
    static void decryptBlock(byte[] buffer, int[] decryptSubkey1Input, int[] decryptSubkey2Input, int[] decryptSubkey3payload) {
        int[] result = new int[2];

        int index = 0;
        for (int i = 0; i < 2; i++) {
            result[i] = buffer[index++] & 0xFF |
                        buffer[index++] << 8 & 0xFF00 |
                        buffer[index++] << 16 & 0xFF0000 |
                        buffer[index++] << 24 & 0xFF000000;
        }

        // The subkeys are applied in reverse: third, second, then first.
        DesAlgorithm.decrypt(result, decryptSubkey3payload);
        DesAlgorithm.encrypt(result, decryptSubkey2Input);
        DesAlgorithm.decrypt(result, decryptSubkey1Input);

        index = 0;
        for (int i = 0; i < 2; i++) {
            buffer[index++] = (byte) result[i];
            buffer[index++] = (byte) (result[i] >>> 8);
            buffer[index++] = (byte) (result[i] >>> 16);
            buffer[index++] = (byte) (result[i] >>> 24);
        }
    }
}
