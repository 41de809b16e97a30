package LorveTia;

import java.io.InputStream;

/**
 * A named resource whose content is a file or a stream.
 */
public class NamedResource {
	/**
	 * "" and null mean unset; each constructor sets a file or a stream, never both.
	 */
	protected String name = "";
	protected String file = "";
	protected InputStream stream = null;

	public NamedResource() {
	}

	public NamedResource(String name) {
		this.name = name;
	}

	public NamedResource(String name, String file) {
		this.name = name;
		this.file = file;
	}

	public NamedResource(String name, InputStream stream) {
		this.name = name;
		this.stream = stream;
	}
}
