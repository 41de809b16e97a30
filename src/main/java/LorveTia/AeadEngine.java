package LorveTia;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The engine of CipherWrapper: authenticated encryption (the cipher of a group's name, AES when it
 * is empty, in the mode, GCM when it is empty). process takes the bytes, else the text, else what
 * the stream holds; while enabled it seals them under the first group, leaving the tag there; while
 * the second group is enabled it opens them under that group, checking its tag. The result is the
 * output. A group's nonce is the one it holds, or, when that is empty, its segments joined.
 */
class AeadEngine {
	public boolean initializing = false;
	private EngineListener listener;
	private Object lock;
	private boolean locked = false, enabled = false, secondEnabled = false;
	private String text = "", mode = "";
	private byte[] bytes = new byte[0], output = new byte[0];
	private ByteSegments segments = new ByteSegments(), secondSegments = new ByteSegments();
	private CipherParams first = new CipherParams(), second = new CipherParams();
	private InputStream stream;

	AeadEngine(EngineListener listener, Object lock) {
		this.listener = listener;
		this.lock = lock;
	}

	/**
	 * While locked, during process, nothing can be changed.
	 */
	void setLocked(boolean value) {
		locked = value;
	}

	String getText() {
		return text;
	}

	void setText(String value) {
		check();
		text = value == null ? "" : value;
	}

	byte[] getBytes() {
		return bytes;
	}

	void setBytes(byte[] value) {
		check();
		bytes = value == null ? new byte[0] : value;
	}

	String getMode() {
		return mode;
	}

	void setMode(String value) {
		check();
		mode = value == null ? "" : value;
	}

	boolean isEnabled() {
		return enabled;
	}

	void setEnabled(boolean value) {
		check();
		enabled = value;
	}

	boolean isSecondEnabled() {
		return secondEnabled;
	}

	void setSecondEnabled(boolean value) {
		check();
		secondEnabled = value;
	}

	void setSegments(ByteSegments value) {
		check();
		segments = value;
	}

	void setSecondSegments(ByteSegments value) {
		check();
		secondSegments = value;
	}

	CipherParams getFirst() {
		return first;
	}

	CipherParams getSecond() {
		return second;
	}

	void setStream(InputStream value) {
		check();
		stream = value;
	}

	/**
	 * The result of the last process.
	 */
	byte[] getOutput() {
		return output;
	}

	/**
	 * A setting by name: Mode, Text, or Output (the result as UTF-8 text).
	 */
	String getValue(String name) {
		if (name.equalsIgnoreCase("Mode"))
			return mode;
		if (name.equalsIgnoreCase("Text"))
			return text;
		if (name.equalsIgnoreCase("Output"))
			return new String(output, StandardCharsets.UTF_8);
		throw new StoreException("Unknown value: " + name + ".");
	}

	/**
	 * Clears the result and the first group's tag.
	 */
	void initialize() {
		check();
		output = new byte[0];
		first.setTag(null);
	}

	/**
	 * Checks that each enabled group has a key and a nonce.
	 */
	void prepare() {
		// A nonce counts as present when either the group's own nonce or the joined segments are
		// non-empty.
		if (enabled && (first.getKey().length == 0 || nonce(first, segments).length == 0))
			throw new StoreException("The first group needs a key and a nonce.");
		if (secondEnabled && (second.getKey().length == 0 || nonce(second, secondSegments).length == 0))
			throw new StoreException("The second group needs a key and a nonce.");
	}

	void process() {
		// prepare runs before locking, so a missing key or nonce throws while the engine stays
		// unlocked.
		synchronized (lock) {
			prepare();
			locked = true;
			try {
				// Input precedence: non-empty bytes, then non-empty text as UTF-8, then the stream
				// read to its end, otherwise nothing.
				byte[] data = bytes.length > 0 ? bytes : text.length() > 0 ? text.getBytes(StandardCharsets.UTF_8) : stream != null ? stream.readAllBytes() : new byte[0];
				if (enabled) {
					byte[] sealed = cipher(first, segments, true).doFinal(data);
					// GCM appends the tag to the cipher text. With the 128-bit tag set in cipher,
					// 10 bytes in give 26 out, of which the tag is 16.
					int tagLength = sealed.length - data.length;
					first.setTag(ByteUtil.slice(sealed, data.length, tagLength));
					data = ByteUtil.slice(sealed, 0, data.length);
				}
				if (secondEnabled) {
					// Opening needs the cipher text followed by its tag. A tag that does not match
					// makes doFinal throw AEADBadTagException, a GeneralSecurityException.
					data = cipher(second, secondSegments, false).doFinal(new ByteSegments(data, second.getTag()).join());
				}
				output = data;
			} catch (GeneralSecurityException | IOException e) {
				listener.notifyListener(1, "Processing failed: " + e.getMessage());
				throw new StoreException(1, "Processing failed: " + e.getMessage());
			} finally {
				// The lock is cleared even when processing fails, so the setters work again
				// afterwards.
				locked = false;
			}
		}
	}

	/**
	 * Clears the input.
	 */
	void finish() {
		check();
		text = "";
		bytes = new byte[0];
		stream = null;
	}

	void close() {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
			throw new StoreException(e.getMessage());
		} finally {
			stream = null;
		}
	}

	private Cipher cipher(CipherParams group, ByteSegments parts, boolean seal) throws GeneralSecurityException {
		String name = group.getName().length() == 0 ? "AES" : group.getName();
		Cipher cipher = Cipher.getInstance(name + "/" + (mode.length() == 0 ? "GCM" : mode) + "/NoPadding");
		// Both groups use a 128-bit tag, and the AAD is added before any data.
		cipher.init(seal ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(group.getKey(), name),
			new GCMParameterSpec(128, nonce(group, parts)));
		cipher.updateAAD(group.getAad());
		return cipher;
	}

	private static byte[] nonce(CipherParams group, ByteSegments parts) {
		// The group's own nonce wins. Only when it is empty are the segments joined.
		return group.getNonce().length > 0 ? group.getNonce() : parts.join();
	}

	private void check() {
		// initializing lets the setters run while the engine is locked.
		if (locked && !initializing)
			throw new StoreException("The engine is busy.");
	}
}
