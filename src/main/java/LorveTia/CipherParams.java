package LorveTia;

/**
 * One parameter group of AeadEngine: the key, the nonce, the additional authenticated data
 * (aad), the authentication tag, the cipher's name, and a label that names the group.
 */
public class CipherParams {
	/**
	 * No field is ever null: each setter turns null into an empty array or string, so readers can
	 * test the length instead.
	 */
	private byte[] key = new byte[0];
	private byte[] nonce = new byte[0];
	private byte[] tag = new byte[0];
	private byte[] aad = new byte[0];
	private String name = "";
	private String label = "";

	public byte[] getKey() {
		// Returns the array itself, not a copy, so changing it changes the group.
		return key;
	}

	public void setKey(byte[] value) {
		key = value == null ? new byte[0] : value;
	}

	public byte[] getNonce() {
		return nonce;
	}

	public void setNonce(byte[] value) {
		nonce = value == null ? new byte[0] : value;
	}

	public byte[] getTag() {
		return tag;
	}

	public void setTag(byte[] value) {
		tag = value == null ? new byte[0] : value;
	}

	public byte[] getAad() {
		return aad;
	}

	public void setAad(byte[] value) {
		aad = value == null ? new byte[0] : value;
	}

	/**
	 * The cipher; empty means AES.
	 */
	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value == null ? "" : value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String value) {
		label = value == null ? "" : value;
	}
}
