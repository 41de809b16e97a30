package LorveTia;

/**
 * Implements a sequence with two optional explicitly tagged fields ([0] and [1]).
 */
class ContentWithOptionalFields extends AbstractSequence {

	// Fields.
	RecordBase version = new RecordBase();
	/**
	 * The encode and decode order below is the wire order.
	 */
	RecordBase issuerAndSerialNumber = new RecordBase();
	RecordBase digestAlgorithm = new RecordBase();
	RecordBase signedAttributes = new RecordBase();
	RecordBase signatureAlgorithm = new RecordBase();
	RecordBase signature = new RecordBase();
	RecordBase unsignedAttributes = new RecordBase();

	// Flags.
	private boolean firstFlagRead = false;
	private boolean secondFlagRead = false;

	/**
	 * Constructor.
	 */
	public ContentWithOptionalFields() {
		tag = 48;
		signedAttributes.setPresent(false);
		unsignedAttributes.setPresent(false);
		signedAttributes.tag = 160;
		unsignedAttributes.tag = 161;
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
		ExtensionBuffer temp = new ExtensionBuffer();

		// Encode field.
		version.encode(temp);
		issuerAndSerialNumber.encode(temp);
		digestAlgorithm.encode(temp);
		if (signedAttributes.isPresent()) {
			signedAttributes.setTag(160);
			signedAttributes.encode(temp);
		}
		signatureAlgorithm.encode(temp);
		signature.encode(temp);
		if (unsignedAttributes.isPresent()) {
			unsignedAttributes.setTag(161);
			unsignedAttributes.encode(temp);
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
	 * @param	origin
	 *				the starting position to read.
	 */
	@Override
	protected int decodeContent(byte[] buffer, int origin) {
		int next = origin;

		// Read field.
		next = version.decode(buffer, next);
		if (!version.decoded)
			return next;
		next = issuerAndSerialNumber.decode(buffer, next);
		if (!issuerAndSerialNumber.decoded)
			return next;
		next = digestAlgorithm.decode(buffer, next);
		if (!digestAlgorithm.decoded)
			return next;
		// The first optional is detected once, between the third and fourth fields, by its 160
		// tag.
		if (!firstFlagRead) {
			if (next >= buffer.length)
				return next;
			readFirstOptional(buffer, next);
		}
		if (signedAttributes.isPresent())
			next = signedAttributes.decode(buffer, next);
		next = signatureAlgorithm.decode(buffer, next);
		if (!signatureAlgorithm.decoded)
			return next;
		next = signature.decode(buffer, next);
		if (!signature.decoded)
			return next;
		// The second optional is trailing, so it is looked for only when bytes remain after the
		// last required field.
		if (next < buffer.length) {
			if (!secondFlagRead)
				readSecondOptional(buffer, next);
			if (unsignedAttributes.isPresent())
				next = unsignedAttributes.decode(buffer, next);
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
			signedAttributes.setPresent(true);
		else
			signedAttributes.setPresent(false);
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
			unsignedAttributes.setPresent(true);
		else
			unsignedAttributes.setPresent(false);
		secondFlagRead = true;
	}

}
