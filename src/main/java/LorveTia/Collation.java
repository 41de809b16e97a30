package LorveTia;

/**
 * A collation: its name and its numeric code.
 */
public class Collation {
	private String name;
	private long code;

	/**
	 * Immutable: both fields are set only here.
	 */
	public Collation(String name, long code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public long getCode() {
		return code;
	}
}
