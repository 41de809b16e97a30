package LorveTia;

/**
 * Implements a sequence with two optional explicitly tagged fields ([0] and [1]).
 */
class ContentWithOptionalFields extends AbstractSequence {

	// Fields.
	PrefixField subjectField = new PrefixField();
	/**
	 * Field names do not match their types; the encode and decode order below is the wire order.
	 */
	CertificateField issuerField = new CertificateField();
	ContentField prefixField = new ContentField();
	OptionalFieldC optionalC = new OptionalFieldC();
	IssuerField certificateField = new IssuerField();
	SubjectField contentField = new SubjectField();
	OptionalFieldD optionalD = new OptionalFieldD();

	// Flags.
	private boolean firstFlagRead = false;
	private boolean secondFlagRead = false;

	/**
	 * Constructor.
	 */
	public ContentWithOptionalFields() {
		tag = 48;
		optionalC.setPresent(false);
		optionalD.setPresent(false);
		optionalC.tag = 160;
		optionalD.tag = 161;
	}

	/**
	 * Encode the content.
	 * <p>
	 * @param	output
	 *				the output buffer to write into.
	 */
	@Override
	public void encode(ExtensionBuffer output) throws CodedException {
		// Encode and into a temp buffer.
		ContentBuffer temp = new ContentBuffer();

		// Encode field.
		subjectField.encodeContent(temp);
		issuerField.encodeContent(temp);
		prefixField.encodeContent(temp);
		if (optionalC.isPresent()) {
			optionalC.setTag(160);
			optionalC.encodeContent(temp);
		}
		certificateField.encodeContent(temp);
		contentField.encodeContent(temp);
		if (optionalD.isPresent()) {
			optionalD.setTag(161);
			optionalD.encodeContent(temp);
		}

		// Set TAG, length and tail.
		temp.wrap(tag);

		// Write into output buffer.
		output.write(temp.toByteArray());
	}

	/**
	 * Decode the content.
	 * <p>
	 * @param	buffer
	 *				the input buffer.
	 * @param	origin
	 *				the starting position to read.
	 */
	@Override
	protected int decodeContent(byte[] buffer, int origin) {
		int next = origin;

		// Read field.
		next = subjectField.decode(buffer, next);
		if (!subjectField.decoded)
			return next;
		next = issuerField.decode(buffer, next);
		if (!issuerField.decoded)
			return next;
		next = prefixField.decode(buffer, next);
		if (!prefixField.decoded)
			return next;
		// The first optional is detected once, between the third and fourth fields, by its 160
		// tag.
		if (!firstFlagRead) {
			if (next >= buffer.length)
				return next;
			readFirstOptional(buffer, next);
		}
		if (optionalC.isPresent())
			next = optionalC.decode(buffer, next);
		next = certificateField.decode(buffer, next);
		if (!certificateField.decoded)
			return next;
		next = contentField.decode(buffer, next);
		if (!contentField.decoded)
			return next;
		// The second optional is trailing, so it is looked for only when bytes remain after the
		// last required field.
		if (next < buffer.length) {
			if (!secondFlagRead)
				readSecondOptional(buffer, next);
			if (optionalD.isPresent())
				next = optionalD.decode(buffer, next);
		}

		// Return.
		return finishDecode(buffer, next);
	}

	/**
	 * Helper method to read the first optional.
	 * <p>
	 * @param	buffer
	 *				the buffer.
	 * @param	origin
	 *				the position of the buffer to start reading.
	 */
	protected void readFirstOptional(byte[] buffer, int origin) {
		if (peekTag(buffer, origin) == 160)
			optionalC.setPresent(true);
		else
			optionalC.setPresent(false);
		firstFlagRead = true;
	}

	/**
	 * Helper method to read the second optional.
	 * <p>
	 * @param	buffer
	 *				the buffer.
	 * @param	origin
	 *				the position of the buffer to start reading.
	 */
	protected void readSecondOptional(byte[] buffer, int origin) {
		if (peekTag(buffer, origin) == 161)
			optionalD.setPresent(true);
		else
			optionalD.setPresent(false);
		secondFlagRead = true;
	}

}
