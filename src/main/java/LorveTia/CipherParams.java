package LorveTia;

/**
 * One parameter group of AeadEngine: the key (primary), the nonce (aux), the additional
 * authenticated data (extra), the authentication tag, the cipher's name, and a label that names
 * the group.
 */
public class CipherParams {
	private byte[] primary = new byte[0];
	private byte[] aux = new byte[0];
	private byte[] tag = new byte[0];
	private byte[] extra = new byte[0];
	private String name = "";
	private String label = "";

	public byte[] getPrimary() {
		return primary;
	}

	public void setPrimary(byte[] value) {
		primary = value == null ? new byte[0] : value;
	}

	public byte[] getAux() {
		return aux;
	}

	public void setAux(byte[] value) {
		aux = value == null ? new byte[0] : value;
	}

	public byte[] getTag() {
		return tag;
	}

	public void setTag(byte[] value) {
		tag = value == null ? new byte[0] : value;
	}

	public byte[] getExtra() {
		return extra;
	}

	public void setExtra(byte[] value) {
		extra = value == null ? new byte[0] : value;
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
