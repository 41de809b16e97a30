package LorveTia;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The chaining modes and paddings that the block ciphers share. A subclass keys its core and
 * transforms block in place in processBlock. mode tells it which way: 3 and 4 (CBC and ECB
 * decryption) take the inverse cipher; every other mode takes the forward one, which OFB and CFB
 * run in both directions.
 */
abstract class BlockCipherBase implements CryptoTransform {
	// Codes of mode.
	static final int CBC = 1, ECB = 2, CBC_DECRYPT = 3, ECB_DECRYPT = 4, OFB = 5, CFB = 6, CFB_DECRYPT = 7, OFB8 = 8;
	// Codes of padding. CTS is ciphertext stealing on CBC, with the last two blocks swapped (CS3).
	static final int PKCS7 = 1, ZEROS = 2, NONE = 3, ANSIX923 = 4, ISO10126 = 5, CTS = 6;

	/**
	 * The mode codes for the cipher modes that the algorithms take (1 CBC, 2 ECB, 3 OFB, 4 CFB,
	 * 5 CTS, 6 8-bit OFB): the first row encrypts, the second decrypts.
	 */
	private static final int[][] MODES = { { CBC, ECB, OFB, CFB, CBC, OFB8 },
		{ CBC_DECRYPT, ECB_DECRYPT, OFB, CFB_DECRYPT, CBC_DECRYPT, OFB8 } };

	protected byte[] block;
	protected int mode;
	protected boolean keyInitialized;
	private int padding;
	private int blockSize;
	private int ivSize;
	private byte[] iv;
	private byte[] register = null;
	private byte[] pending = new byte[0];

	BlockCipherBase(byte[] iv, int blockSize, int ivSize, int mode, int padding) {
		// The IV is copied, so later changes to the caller's array do not reach the cipher.
		this.iv = iv == null ? new byte[0] : iv.clone();
		this.blockSize = blockSize;
		this.ivSize = ivSize;
		this.mode = mode;
		this.padding = padding;
		block = new byte[blockSize];
	}

	/**
	 * The mode code for an algorithm's cipher mode; 0, which no transform takes, for an unknown one.
	 */
	static int modeCode(int cipherMode, boolean decrypt) {
		// A cipher mode outside 1 to 6 gives 0, which run rejects as unsupported.
		return cipherMode < 1 || cipherMode > 6 ? 0 : MODES[decrypt ? 1 : 0][cipherMode - 1];
	}

	/**
	 * The padding code for an algorithm's cipher mode and padding mode (1 PKCS7, 2 zeros, 3 none,
	 * 4 ANSI X9.23, 5 ISO 10126).
	 */
	static int paddingCode(int cipherMode, int paddingMode) {
		// Cipher mode 5 always takes CTS, whatever padding mode is given.
		return cipherMode == 5 ? CTS : paddingMode;
	}

	protected abstract void processBlock() throws Exception;

	public byte[] transformBlock(byte[] data, int offset, int length) throws CryptoException {
		return run(data, offset, length, false);
	}

	public byte[] transformFinalBlock(byte[] data, int offset, int length) throws CryptoException {
		return run(data, offset, length, true);
	}

	private byte[] run(byte[] data, int offset, int length, boolean last) throws CryptoException {
		if (!keyInitialized)
			throw new CryptoException("The cipher has no key.");
		if (mode < CBC || mode > OFB8 || padding < PKCS7 || padding > CTS)
			throw new CryptoException("The cipher mode or padding is not supported.");
		if (register == null) {
			// ECB needs no IV. The register is the IV filled out with zeros, or cut, to the block
			// size.
			if (iv.length != ivSize && mode != ECB && mode != ECB_DECRYPT)
				throw new CryptoException("The IV must be " + ivSize + " bytes long.");
			register = Arrays.copyOf(iv, blockSize);
		}
		// Bytes held back by the last call come before the new data.
		byte[] in = new byte[pending.length + length];
		System.arraycopy(pending, 0, in, 0, pending.length);
		System.arraycopy(data, offset, in, pending.length, length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Codes from OFB (5) up are the feedback modes; CBC and ECB go through blocks.
			int used = mode >= OFB ? feedback(in, last, out) : blocks(in, last, out);
			pending = Arrays.copyOfRange(in, used, in.length);
		} catch (CryptoException e) {
			throw e;
		} catch (Exception e) {
			throw new CryptoException(e.getMessage());
		} finally {
			// After the final block, and after a failure in it, the next call starts over from the
			// IV with nothing pending.
			if (last) {
				register = null;
				pending = new byte[0];
			}
		}
		return out.toByteArray();
	}

	/**
	 * OFB, CFB and 8-bit OFB: each step XORs the data with the cipher of the register. Returns how
	 * many bytes of in were used; a short last block waits for the end of the data.
	 */
	private int feedback(byte[] in, boolean last, ByteArrayOutputStream out) throws Exception {
		int step = mode == OFB8 ? 1 : blockSize;
		// Before the end, only whole steps are used, and the rest waits in pending.
		int end = last ? in.length : in.length / step * step;
		for (int i = 0; i < end; i += step) {
			int n = Math.min(step, end - i);
			System.arraycopy(register, 0, block, 0, blockSize);
			processBlock();
			byte[] result = new byte[n];
			for (int j = 0; j < n; j++)
				result[j] = (byte) (in[i + j] ^ block[j]);
			// OFB feeds back the cipher output and CFB the ciphertext, which is result when
			// encrypting and the input when decrypting. 8-bit OFB shifts the register left one
			// byte and appends the first output byte.
			if (mode == OFB)
				System.arraycopy(block, 0, register, 0, blockSize);
			else if (mode == OFB8) {
				System.arraycopy(register, 1, register, 0, blockSize - 1);
				register[blockSize - 1] = block[0];
			} else if (mode == CFB)
				System.arraycopy(result, 0, register, 0, n);
			else
				System.arraycopy(in, i, register, 0, n);
			out.write(result, 0, n);
		}
		return end;
	}

	/**
	 * CBC and ECB. Until the end, the blocks that the padding or the stealing needs are kept back.
	 */
	private int blocks(byte[] in, boolean last, ByteArrayOutputStream out) throws Exception {
		boolean decrypt = mode == CBC_DECRYPT || mode == ECB_DECRYPT;
		if (!last) {
			// CTS holds back two blocks and a padded decryption one, so the final call has the
			// blocks it must steal from or unpad. With 16-byte blocks, 40 bytes in and PKCS7
			// decryption: hold 16, end (40-16)/16*16 = 16.
			int hold = padding == CTS ? 2 * blockSize : decrypt && padding != NONE && padding != ZEROS ? blockSize : 0;
			int end = Math.max(0, (in.length - hold) / blockSize * blockSize);
			chain(in, 0, end, out);
			return end;
		}
		if (padding == CTS) {
			steal(in, decrypt, out);
			return in.length;
		}
		// Decryption input is not padded, so it must already be whole blocks.
		byte[] data = decrypt ? in : pad(in);
		if (data.length % blockSize != 0)
			throw new CryptoException("The data is not a whole number of blocks.");
		chain(data, 0, data.length, out);
		if (decrypt && padding != NONE && padding != ZEROS) {
			byte[] result = out.toByteArray();
			// The last byte gives the pad length. PKCS7 checks that all pad bytes equal it, ANSI
			// X9.23 that they are zero, and ISO 10126 only the last byte.
			int n = result.length == 0 ? 0 : result[result.length - 1] & 0xFF;
			boolean valid = n >= 1 && n <= blockSize && n <= result.length;
			for (int i = result.length - n; valid && i < result.length - 1; i++)
				valid = padding == PKCS7 ? result[i] == n : padding != ANSIX923 || result[i] == 0;
			if (!valid)
				throw new CryptoException("Padding is invalid and cannot be removed.");
			out.reset();
			out.write(result, 0, result.length - n);
		}
		return in.length;
	}

	private byte[] pad(byte[] in) {
		int n = blockSize - in.length % blockSize;
		// Zero padding adds nothing to data that already fills whole blocks, while the other
		// paddings then add a whole block. With 8-byte blocks, 5 bytes and PKCS7 get three bytes
		// of 3.
		if (padding == NONE || padding == ZEROS && n == blockSize)
			return in;
		byte[] padded = Arrays.copyOf(in, in.length + n);
		if (padding == PKCS7)
			Arrays.fill(padded, in.length, padded.length, (byte) n);
		if (padding == ISO10126)
			System.arraycopy(RandomBytes.generate(n), 0, padded, in.length, n);
		if (padding == ANSIX923 || padding == ISO10126)
			padded[padded.length - 1] = (byte) n;
		return padded;
	}

	private void chain(byte[] in, int from, int to, ByteArrayOutputStream out) throws Exception {
		for (int i = from; i < to; i += blockSize) {
			System.arraycopy(in, i, block, 0, blockSize);
			if (mode == CBC)
				xor(block, register);
			processBlock();
			if (mode == CBC_DECRYPT) {
				xor(block, register);
				// Decrypting CBC chains on this block's ciphertext, which is taken from in because
				// block now holds the plaintext.
				System.arraycopy(in, i, register, 0, blockSize);
			} else if (mode == CBC)
				System.arraycopy(block, 0, register, 0, blockSize);
			out.write(block, 0, blockSize);
		}
	}

	/**
	 * The end of CTS: the last block, padded with zeros, is chained to the cipher of the one before,
	 * whose first bytes stand in for it at the end.
	 */
	private void steal(byte[] in, boolean decrypt, ByteArrayOutputStream out) throws Exception {
		if (in.length < blockSize)
			throw new CryptoException("Ciphertext stealing needs at least one block of data.");
		if (in.length == blockSize) {
			chain(in, 0, blockSize, out);
			return;
		}
		// A tail that is a whole block is stolen whole. With 16-byte blocks, 40 bytes give tail 8
		// and head 16; 32 bytes give tail 16 and head 0.
		int tail = in.length % blockSize == 0 ? blockSize : in.length % blockSize;
		int head = in.length - tail - blockSize;
		chain(in, 0, head, out);
		byte[] stolen = new byte[blockSize];
		System.arraycopy(in, head, block, 0, blockSize);
		if (!decrypt) {
			xor(block, register);
			processBlock();
			System.arraycopy(block, 0, stolen, 0, blockSize);
			Arrays.fill(block, (byte) 0);
			System.arraycopy(in, head + blockSize, block, 0, tail);
			xor(block, stolen);
			processBlock();
			// The full last block is written before the shortened next-to-last one: the swapped
			// order of CS3.
			out.write(block, 0, blockSize);
			out.write(stolen, 0, tail);
		} else {
			processBlock();
			System.arraycopy(in, head + blockSize, stolen, 0, tail);
			// The missing bytes of the short ciphertext are taken from the decrypted full block,
			// which rebuilds the next-to-last ciphertext block.
			System.arraycopy(block, tail, stolen, tail, blockSize - tail);
			byte[] last = new byte[tail];
			for (int i = 0; i < tail; i++)
				last[i] = (byte) (block[i] ^ stolen[i]);
			System.arraycopy(stolen, 0, block, 0, blockSize);
			processBlock();
			xor(block, register);
			out.write(block, 0, blockSize);
			out.write(last, 0, tail);
		}
	}

	private static void xor(byte[] target, byte[] source) {
		for (int i = 0; i < target.length; i++)
			target[i] ^= source[i];
	}
}
