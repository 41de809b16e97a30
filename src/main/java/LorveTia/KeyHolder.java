package LorveTia;

/**
 * The key of the 64-bit block cipher that Blowfish runs.
 */
class KeyHolder {
	byte[] key;

	void setKey(byte[] key) {
		// A copy, so later changes to the caller's array do not change the key.
		this.key = key.clone();
	}
}
