package LorveTia;

import java.io.ByteArrayOutputStream;

/**
 * Byte strings that are used joined in order; a null one is left out.
 */
public class ByteSegments {
	private byte[][] parts;

	public ByteSegments(byte[]... parts) {
		// The caller's array is kept, not copied, so later changes to it show in join.
		this.parts = parts;
	}

	byte[] join() {
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		// When every part is null, join gives an empty array.
		for (byte[] part : parts)
			if (part != null)
				joined.writeBytes(part);
		return joined.toByteArray();
	}
}
