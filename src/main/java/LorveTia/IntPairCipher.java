/*
 * Transforms an 8-byte block in place. The bytes are packed into two little-endian ints and run
 * through DesAlgorithm as encrypt, decrypt, encrypt with three key schedules. They are then
 * unpacked in the same byte order. decryptBlock reverses this by applying the inverse steps with
 * the keys in reverse order.
 */
package LorveTia;

/**
 * Processes an 8-byte block as two little-endian integers with three subkeys.
 */
public class IntPairCipher extends CipherBase {

    /**
     * Encrypts the block in place: encrypt with the first subkey, decrypt with the second, encrypt with the third.
     */
    static void encryptBlock(byte[] buffer, int[] key1, int[] key2, int[] key3) {
        // The buffer needs at least 8 bytes, and only the first 8 are read and overwritten.
        int[] result = new int[2];

        int index = 0;
        for (int i = 0; i < 2; i++) {
            // The masks stop sign extension of negative bytes. Bytes 0x01, 0x02, 0x03, 0x80 pack
            // to 0x80030201, whereas an unmasked 0x80 would fill the upper bits with ones.
            result[i] = buffer[index++] & 0xFF |
                        buffer[index++] << 8 & 0xFF00 |
                        buffer[index++] << 16 & 0xFF0000 |
                        buffer[index++] << 24 & 0xFF000000;
        }

        DesAlgorithm.encrypt(result, key1);
        DesAlgorithm.decrypt(result, key2);
        DesAlgorithm.encrypt(result, key3);

        index = 0;
        for (int i = 0; i < 2; i++) {
            // The casts keep the low 8 bits of each shift. The unsigned shift makes the byte order
            // match the packing loop.
            buffer[index++] = (byte) result[i];
            buffer[index++] = (byte) (result[i] >>> 8);
            buffer[index++] = (byte) (result[i] >>> 16);
            buffer[index++] = (byte) (result[i] >>> 24);
        }
    }

    /**
     * Decrypts the block in place, reversing encryptBlock.
     */
    static void decryptBlock(byte[] buffer, int[] key1, int[] key2, int[] key3) {
        int[] result = new int[2];

        int index = 0;
        for (int i = 0; i < 2; i++) {
            result[i] = buffer[index++] & 0xFF |
                        buffer[index++] << 8 & 0xFF00 |
                        buffer[index++] << 16 & 0xFF0000 |
                        buffer[index++] << 24 & 0xFF000000;
        }

        // The keys are applied in the opposite order, key3 to key1, so each step undoes the
        // matching step of encryptBlock.
        DesAlgorithm.decrypt(result, key3);
        DesAlgorithm.encrypt(result, key2);
        DesAlgorithm.decrypt(result, key1);

        index = 0;
        for (int i = 0; i < 2; i++) {
            buffer[index++] = (byte) result[i];
            buffer[index++] = (byte) (result[i] >>> 8);
            buffer[index++] = (byte) (result[i] >>> 16);
            buffer[index++] = (byte) (result[i] >>> 24);
        }
    }
}
