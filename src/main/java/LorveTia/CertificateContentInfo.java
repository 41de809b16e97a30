package LorveTia;

/**
 * Implements certificate Content-Info.
 */
class CertificateContentInfo extends SequenceElement {

	// Fields.
	ContentTypeField contentType = new ContentTypeField();
	/**
	 * The certificate is held under context tag 160.
	 */
	ExplicitField certificate = new ExplicitField(160);

	/**
	 * Constructor: basic constructor.
	 */
	public CertificateContentInfo() {
		tag = 48;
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
		contentType.encode(temp);
		certificate.encode(temp);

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
		next = contentType.decode(buffer, next);
		if (!contentType.decoded)
			return next;

		// Read certificates.
		ContentHandler contentTypeHandler = null;
		// Only this content type decodes a certificate; any other value fails the decode.
		if (contentType.value.equals("1.2.840.113549.1.9.22.1")) {
			contentTypeHandler = new ContentHandler();
			next = certificate.decode(buffer, next, contentTypeHandler);
			if (!certificate.decoded)
				return next;
		} else {
			throw new StoreException(224, "Unrecognized Content-Type object identifier " + contentType.value);
		}

		// Return.
		return finishDecode(buffer, next);
	}

}
