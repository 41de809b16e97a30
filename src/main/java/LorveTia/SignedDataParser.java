package LorveTia;

/**
 * Implements a sequence with two optional explicitly tagged fields ([0] and [1]).
 */
class SignedDataParser extends SequenceElement {

	// Fields and set.
	VersionField version = new VersionField();
	/**
	 * Fields are encoded and decoded in declaration order; the two optional fields sit between the
	 * signer info and the trailer.
	 */
	SerialNumberField serialNumber = new SerialNumberField();
	SignerInfoField signerInfo = new SignerInfoField();
	OptionalFieldA optionalA = new OptionalFieldA();
	OptionalFieldB optionalB = new OptionalFieldB();
	SignerInfoSet trailer = new SignerInfoSet();

	// Flags.
	private boolean firstFlagRead = false;
	private boolean secondFlagRead = false;

	/**
	 * Basic constructor.
	 */
	public SignedDataParser() {
		tag = 48;
		optionalA.tag = 160;
		// The second optional field starts absent and is included only when set present or found
		// while decoding.
		optionalB.setPresent(false);
	}

	/**
	 * Constructor with source for signer info.
	 * <p>
	 * @param	source
	 *				the source to initialize a signer info.
	 */
	public SignedDataParser(ContentHandler source) {
		signerInfo = new SignerInfoField(source);
		tag = 48;
		optionalA.tag = 160;
		optionalB.setPresent(false);
	}

	/**
	 * Encode the content.
	 * <p>
	 * @param	output
	 *				the output buffer to write into.
	 */
	@Override
	public void encode(ExtensionBuffer output) throws StoreException {
		// Encode and into a temp buffer.
		Asn1Reader temp = new Asn1Reader();

		// Encode field.
		version.value = 1;
		// The version is forced to 1 on every encode, whatever value it held.
		version.encodeContent(temp);
		serialNumber.encodeContent(temp);
		signerInfo.encodeContent(temp);
		if (optionalA.isPresent()) {
			// Optional fields carry context tags 160 ([0]) and 161 ([1]), reset here before each
			// encode.
			optionalA.setTag(160);
			optionalA.encodeContent(temp);
		}
		if (optionalB.isPresent()) {
			optionalB.setTag(161);
			optionalB.encodeContent(temp);
		}
		trailer.encodeContent(temp);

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
		next = version.decode(buffer, next);
		if (!version.decoded) {
			return next;
		}
		next = serialNumber.decode(buffer, next);
		if (!serialNumber.decoded) {
			return next;
		}
		next = signerInfo.decode(buffer, next);
		if (!signerInfo.decoded) {
			return next;
		}
	
		// Read options.
		if (!firstFlagRead) {
			// Presence of each optional is detected once per instance by peeking the next tag; the
			// flags stay set, so reusing an instance keeps the first decision.
			if (next >= buffer.length)
				return next;
			readFirstOptional(buffer, next);
		}
		if (optionalA.isPresent())
			next = optionalA.decode(buffer, next);
		if (!secondFlagRead) {
			if (next >= buffer.length)
				return next;
			readSecondOptional(buffer, next);
		}
		if (optionalB.isPresent())
			next = optionalB.decode(buffer, next);

		// The trailer is required; decoding stops at its position if it fails.
		next = trailer.decode(buffer, next);
		if (!trailer.decoded) {
			return next;
		}

		// Return.
		return finishDecode(buffer, next);
	}

	/**
	 * Read first optional flag.
	 * <p>
	 * @param	buffer
	 *				the buffer to read the flag from.
	 * @param	origin
	 *				the starting position to read.
	 */
	private void readFirstOptional(byte[] buffer, int origin) {
		if (peekTag(buffer, origin) == 160)
			optionalA.setPresent(true);
		else
			optionalA.setPresent(false);
		firstFlagRead = true;
	}

	/**
	 * Read second optional flag.
	 * <p>
	 * @param	buffer
	 *				the buffer to read the flag from.
	 * @param	origin
	 *				the starting position to read.
	 */
	private void readSecondOptional(byte[] buffer, int origin) {
		if (peekTag(buffer, origin) == 161)
			optionalB.setPresent(true);
		else
			optionalB.setPresent(false);
		secondFlagRead = true;
	}

}
