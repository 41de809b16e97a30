package LorveTia;

import java.util.Vector;

/**
 * Implements ExtensionList: Sequence of Extension.
 */
class ExtensionList extends RecordBase {

	// Fields.
	Vector extensions = new Vector();

	/**
	 * Constructor: basic constructor.
	 */
	public ExtensionList() {
		// 48 (0x30) is the tag that encode wraps the items in.
		tag = 48;
	}

	/**
	 * Add an extension.
	 * <p>
	 * @param	value
	 *				the extension to add.
	 */
	public void addExtension(Extension value) {
		// The Vector is untyped, so encode checks each element's type again.
		extensions.add(value);
	}

	/**
	 * Encode the content.
	 * <p>
	 * @param	output
	 *				the output buffer to write into.
	 */
	@Override
	public void encode(ExtensionBuffer output) throws ExtensionException {
		// Encode and into a temp buffer.
		ExtensionBuffer temp = new ExtensionBuffer();

		// Encode extensions.
		for (int i=0; i<extensions.size(); i++) {
			// The list is an untyped Vector, so each element is checked before encoding.
			if (!(extensions.get(i) instanceof Extension))
				throw new ExtensionException(222, "Type validation error in Extensions.");
			((Extension)extensions.get(i)).encode(temp);
		}

		// Set TAG, length and tail.
		temp.wrap(tag);

		// Write into output buffer.
		output.append(temp.toByteArray());
	}

	/**
	 * Decode the content.
	 * <p>
	 * @param	buffer
	 *				the input buffer.
	 */
	@Override
	public void decode(ExtensionBuffer buffer) throws ExtensionException {
		// Check home state.
		ExtensionBuffer temp = buffer.openNested();
		// The header is read before the items, so the loop sees only item bytes.
		readHeader(temp);

		// Decode value.
		extensions = new Vector();
		// Extensions are read until the nested buffer ends; an empty sequence yields an empty
		// list.
		while (!temp.atEnd()) {
			// Read extension item.
			Extension item = new Extension();
			// Each item must consume its own bytes from temp, or the loop never reaches the end.
			item.decode(temp);
			// Add to list.
			extensions.add(item);
		}

		// Check end state
		temp.endNested();
	}

}
