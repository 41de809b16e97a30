package LorveTia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HexFormat;

/**
 * The engine of TeaCipher and SymmetricCipher: algorithm 0 XXTEA, 1 XTEA or 2 TEA, on 8-byte
 * blocks with a 16-byte key, in mode 0 CBC, 1 ECB, 2 OFB, 3 CFB, 4 CTS or 5 8-bit OFB. The padding
 * (0 PKCS7, 1 zeros, 2 none, 3 ANSI X9.23, 4 ISO 10126) applies while padding is enabled. A
 * password, when set, gives the key and IV, with the salt (PbeKeyGenerator, MD5, 1000 rounds).
 * While data is hashed, getDigest gives the SHA-384 of the plain text of the last operation.
 */
class CipherEngine {
	/**
	 * While set, setKey takes a key of any length. start still refuses a key that is not 16 bytes.
	 */
	public boolean initializing = false;
	private CipherCallback callback;
	private Object lock;
	private boolean autoFlush = false, dataHashed = false, paddingEnabled = false;
	private int algorithm = 0, mode = 0, padding = 0;
	/**
	 * The digest stays empty until a hashed operation ends.
	 */
	private byte[] key = new byte[0], iv = new byte[0], salt = new byte[0], digest = new byte[0];
	private String charset = "", password = "";
	private InputStream input;
	private OutputStream output;
	// The operation under way, which holds back what it cannot give out yet.
	private BlockCipherBase running;
	private boolean decrypting;
	private HashAlgorithm hash;
	private long count;

	CipherEngine(CipherCallback callback, Object lock) {
		this.callback = callback;
		this.lock = lock;
	}

	int getAlgorithm() {
		return algorithm;
	}

	void setAlgorithm(int value) {
		algorithm = check(value, 2, "algorithm");
	}

	int getMode() {
		return mode;
	}

	void setMode(int value) {
		mode = check(value, 5, "cipher mode");
	}

	int getPadding() {
		return padding;
	}

	void setPadding(int value) {
		padding = check(value, 4, "padding mode");
	}

	/**
	 * The key in hexadecimal.
	 */
	String getKeyText() {
		// Uppercase hex. For example, key bytes 0x0A 0xFF give "0AFF".
		return HexFormat.of().withUpperCase().formatHex(key);
	}

	void setKeyText(String value) {
		try {
			// An odd length or a non-hex character becomes a StoreException.
			setKey(HexFormat.of().parseHex(value));
		} catch (IllegalArgumentException e) {
			throw new StoreException("The key text is not hexadecimal.");
		}
	}

	byte[] getKey() {
		return key;
	}

	/**
	 * Takes an empty key or one of 16 bytes.
	 */
	void setKey(byte[] value) {
		value = value == null ? new byte[0] : value;
		if (value.length != 0 && value.length != 16 && !initializing)
			throw new StoreException("The key must be 16 bytes long.");
		key = value;
		// Changing the key material drops the operation under way, with what it held back, and the
		// next piece starts afresh. setAlgorithm, setMode and setPadding do not do this, so they
		// take effect from the next operation.
		running = null;
	}

	byte[] getIv() {
		return iv;
	}

	void setIv(byte[] value) {
		iv = value == null ? new byte[0] : value;
		running = null;
	}

	byte[] getSalt() {
		return salt;
	}

	void setSalt(byte[] value) {
		salt = value == null ? new byte[0] : value;
		running = null;
	}

	/**
	 * The charset of decryptText's result; empty means UTF-8.
	 */
	String getCharset() {
		return charset;
	}

	void setCharset(String value) {
		// Empty is allowed and means UTF-8. An unsupported name is refused here, not later at
		// decrypt time.
		if (value.length() > 0 && !Charset.isSupported(value))
			throw new StoreException("Unsupported charset: " + value + ".");
		charset = value;
	}

	String getPassword() {
		return password;
	}

	void setPassword(String value) {
		password = value == null ? "" : value;
		running = null;
	}

	boolean isDataHashed() {
		return dataHashed;
	}

	void setDataHashed(boolean value) {
		dataHashed = value;
	}

	byte[] getDigest() {
		return digest;
	}

	boolean isPaddingEnabled() {
		return paddingEnabled;
	}

	void setPaddingEnabled(boolean value) {
		paddingEnabled = value;
		running = null;
	}

	/**
	 * When set, every piece of data is the last of its operation.
	 */
	void setAutoFlush(boolean value) {
		autoFlush = value;
	}

	void setInputStream(InputStream value) {
		input = value;
	}

	void setOutputStream(OutputStream value) {
		output = value;
	}

	/**
	 * Encrypts a piece of data (all that is left of the input stream when null). Unless flush is
	 * set, the bytes that the next pieces or the padding need are held back. What comes out is
	 * returned, and written to the output stream when there is one.
	 */
	byte[] encrypt(byte[] data, boolean flush) {
		return run(data, flush, false);
	}

	byte[] decrypt(byte[] data, boolean flush) {
		return run(data, flush, true);
	}

	/**
	 * Decrypts hexadecimal cipher text into text in the charset.
	 */
	String decryptText(String encrypted) {
		byte[] data;
		try {
			data = HexFormat.of().parseHex(encrypted);
		} catch (IllegalArgumentException e) {
			throw new StoreException("The encrypted text is not hexadecimal.");
		}
		// Flushes, so bytes held back by an earlier decrypt call come out together with this text.
		return new String(decrypt(data, true), charset.length() == 0 ? Charset.forName("UTF-8") : Charset.forName(charset));
	}

	/**
	 * Ends the operation under way; its last bytes go to the output stream.
	 */
	void finish() {
		if (running != null)
			run(new byte[0], true, decrypting);
	}

	void flush() {
		try {
			if (output != null)
				output.flush();
		} catch (IOException e) {
			throw new StoreException(e.getMessage());
		}
	}

	/**
	 * Drops the operation under way, with what it held back, and the digest.
	 */
	void reset() {
		// The key, IV, password and settings are kept; only the operation, the digest and the byte
		// count are cleared.
		running = null;
		digest = new byte[0];
		count = 0;
	}

	void close() {
		try {
			if (input != null)
				input.close();
			if (output != null)
				output.close();
		} catch (IOException e) {
			throw new StoreException(e.getMessage());
		} finally {
			// The streams are cleared even when closing one of them fails.
			input = null;
			output = null;
		}
	}

	private byte[] run(byte[] data, boolean last, boolean decrypt) {
		// The owner's lock serializes the pieces, so one operation's pieces are never interleaved
		// through this engine.
		synchronized (lock) {
			try {
				if (data == null)
					data = input == null ? new byte[0] : input.readAllBytes();
				// Switching between encrypting and decrypting starts a new operation and drops
				// what the old one held back.
				if (running == null || decrypting != decrypt)
					start(decrypt);
				// The digest always covers the plain text: the input when encrypting, the output
				// when decrypting.
				if (hash != null && !decrypt)
					hash.update(data, 0, data.length);
				last |= autoFlush;
				byte[] out = last ? running.transformFinalBlock(data, 0, data.length) : running.transformBlock(data, 0, data.length);
				if (hash != null && decrypt)
					hash.update(out, 0, out.length);
				if (last) {
					if (hash != null)
						digest = DigestUtil.finishDigest(hash);
					// After the final block, the next piece starts a new operation from the key
					// and IV.
					running = null;
				}
				if (output != null)
					output.write(out);
				// count adds up across operations until reset.
				callback.notifyProgress(count += data.length, out.length);
				return out;
			} catch (CryptoException | IOException e) {
				// A failed piece drops the operation. The listener gets code 1 before the
				// StoreException is thrown.
				running = null;
				callback.notifyListener(1, e.getMessage());
				throw new StoreException(e.getMessage());
			}
		}
	}

	private void start(boolean decrypt) throws CryptoException {
		byte[] k = key, v = iv;
		// A password overrides the key and IV: 16 key bytes and 8 IV bytes come from the password
		// and salt in 1000 rounds.
		if (password.length() > 0) {
			k = new byte[16];
			v = new byte[8];
			PbeKeyGenerator generator = new PbeKeyGenerator();
			generator.setPassword(password);
			generator.setSalt(salt);
			generator.fillKeys(1000, k, v);
		}
		if (k.length != 16)
			throw new CryptoException("The key must be 16 bytes long.");
		// The engine's codes start at 0 and BlockCipherBase's at 1, hence mode + 1 and padding +
		// 1. With padding disabled, NONE is passed.
		int cipherMode = BlockCipherBase.modeCode(mode + 1, decrypt);
		int padded = BlockCipherBase.paddingCode(mode + 1, paddingEnabled ? padding + 1 : BlockCipherBase.NONE);
		running = new TeaBlockCipher(k, v, cipherMode, padded, 32, algorithm);
		decrypting = decrypt;
		// Each operation gets a fresh digest.
		hash = dataHashed ? new Sha384Digest() : null;
	}

	private static int check(int value, int max, String name) {
		// Both ends are included, so setMode takes 0 through 5.
		if (value < 0 || value > max)
			throw new StoreException("Invalid " + name + ": " + value + ".");
		return value;
	}
}
