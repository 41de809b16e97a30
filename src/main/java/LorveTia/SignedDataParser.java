package LorveTia;

/**
 * Implements a sequence with two optional explicitly tagged fields ([0] and [1]).
 */
class SignedDataParser extends SequenceElement {

	// Fields and set.
	VersionField version = new VersionField();
	/**
	 * Fields are encoded and decoded in declaration order; the two optional fields sit between the
	 * content info and the signer infos.
	 */
	DigestAlgorithms digestAlgorithms = new DigestAlgorithms();
	ContentInfo contentInfo = new ContentInfo();
	CertificateSet certificates = new CertificateSet();
	RecordBase crls = new RecordBase();
	SignerInfoSet signerInfos = new SignerInfoSet();

	// Flags.
	private boolean firstFlagRead = false;
	private boolean secondFlagRead = false;

	/**
	 * Basic constructor.
	 */
	public SignedDataParser() {
		tag = 48;
		certificates.tag = 160;
		// The second optional field starts absent and is included only when set present or found
		// while decoding.
		crls.setPresent(false);
	}

	/**
	 * Constructor with source for the content info.
	 * <p>
	 * @param	source
	 *				the source to initialize the content info.
	 */
	public SignedDataParser(ContentHandler source) {
		// Does not call the other constructor, so both must set the same tags and the same crls
		// presence.
		contentInfo = new ContentInfo(source);
		tag = 48;
		certificates.tag = 160;
		crls.setPresent(false);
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
		ExtensionBuffer temp = new ExtensionBuffer();

		// Encode field.
		version.value = 1;
		// The version is forced to 1 on every encode, whatever value it held.
		version.encode(temp);
		digestAlgorithms.encode(temp);
		contentInfo.encode(temp);
		// An absent optional field writes nothing, not even its tag.
		if (certificates.isPresent()) {
			// Optional fields carry context tags 160 ([0]) and 161 ([1]), reset here before each
			// encode.
			certificates.setTag(160);
			certificates.encode(temp);
		}
		if (crls.isPresent()) {
			crls.setTag(161);
			crls.encode(temp);
		}
		signerInfos.encode(temp);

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
		// Decoding stops at the first required field that fails; later fields keep their previous
		// values.
		if (!version.decoded) {
			return next;
		}
		next = digestAlgorithms.decode(buffer, next);
		if (!digestAlgorithms.decoded) {
			return next;
		}
		next = contentInfo.decode(buffer, next);
		if (!contentInfo.decoded) {
			return next;
		}
	
		// Read options.
		if (!firstFlagRead) {
			// Presence of each optional is detected once per instance by peeking the next tag; the
			// flags stay set, so reusing an instance keeps the first decision.
			if (next >= buffer.length)
				return next;
			// Reached only when there is a byte to peek at; at the buffer's end the flag stays
			// unread, so a later decode checks again.
			readFirstOptional(buffer, next);
		}
		if (certificates.isPresent())
			next = certificates.decode(buffer, next);
		if (!secondFlagRead) {
			if (next >= buffer.length)
				return next;
			// Peeked after the certificates are decoded, so it checks the tag that follows them.
			readSecondOptional(buffer, next);
		}
		if (crls.isPresent())
			next = crls.decode(buffer, next);

		// The signer infos are required; decoding stops at its position if it fails.
		next = signerInfos.decode(buffer, next);
		if (!signerInfos.decoded) {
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
		// Any tag but 160 means the field is absent, and its bytes are left for the next field.
		if (peekTag(buffer, origin) == 160)
			certificates.setPresent(true);
		else
			certificates.setPresent(false);
		// Set even when the field is absent, so this instance never peeks here again.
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
		// Any tag but 161 means the field is absent, and its bytes are left for the signer infos.
		if (peekTag(buffer, origin) == 161)
			crls.setPresent(true);
		else
			crls.setPresent(false);
		secondFlagRead = true;
	}

}
