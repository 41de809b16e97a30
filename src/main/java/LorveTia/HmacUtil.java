package LorveTia;

import java.security.MessageDigest;

class HmacUtil {

	/**
	 * Standard HMAC inner and outer pad bytes, XORed into every byte of the key.
	 */
	private static final int IPAD = 0x36;
	private static final int OPAD = 0x5C;
	private static final int BLOCK_SIZE = 64;	// Octets (bytes) for SHA-1 and MD5.  Also SHA-2, but with max of 128 where not 64.

    /**
     * Calculates HMAC from specified inputs.
     */
    static byte[] hmac(
        MessageDigest digest,
        byte[] key,
        byte[] buffer) {

        // Reads key[0..63], so the key must first be brought to BLOCK_SIZE bytes by normalizeKey;
        // a shorter key throws ArrayIndexOutOfBoundsException.
        byte[] ipad = new byte[BLOCK_SIZE];
        for (int i = 0 ; i < BLOCK_SIZE; i++)
            ipad[i] = (byte)(key[i] ^ IPAD);
        byte[] opad = new byte[BLOCK_SIZE];
        for (int i = 0 ; i < BLOCK_SIZE; i++)
            opad[i] = (byte)(key[i] ^ OPAD);

        byte[] ibuffer = new byte[BLOCK_SIZE + buffer.length];
        System.arraycopy(ipad, 0, ibuffer, 0, BLOCK_SIZE);
        System.arraycopy(buffer, 0, ibuffer, BLOCK_SIZE, buffer.length);

        // digest() also resets the MessageDigest, which lets the same instance compute the outer
        // hash.
        byte[] idigest = digest.digest(ibuffer);

        byte[] obuffer = new byte[BLOCK_SIZE + idigest.length];
        System.arraycopy(opad, 0, obuffer, 0, BLOCK_SIZE);
        System.arraycopy(idigest, 0, obuffer, BLOCK_SIZE, idigest.length);

        // Result is H((K^opad) || H((K^ipad) || buffer)).
        return digest.digest(obuffer);
    }

    /**
     * Hashes a key longer than the block size and pads the key to the block size.
     */
    static byte[] normalizeKey(
        MessageDigest digest,
        byte[] key) {

        // A longer key is hashed first; e.g. a 100-byte key becomes a 20-byte SHA-1 digest, then
        // is zero-padded to 64 bytes.
        if(key.length > BLOCK_SIZE) {
            key = digest.digest(key);
        }

        byte[] normalizedKey = new byte[BLOCK_SIZE];
        System.arraycopy(key, 0, normalizedKey, 0, Math.min(BLOCK_SIZE, key.length));
        return normalizedKey;
    }
}
