/*
 * Builds an S/MIME message as a chain of wrapping input streams, and works out the MIME headers
 * for the outermost layer. The setters store the signer key and certificate, the recipient
 * certificates, the cipher and the hash, and encode reads them. encode wraps the source layer by
 * layer: compression comes before signing when compressFirst is set and after it otherwise, and
 * encryption goes last. After each layer, mimeHeaders is rewritten, so once encode returns,
 * getMimeHeaders describes the outer layer. When an enabled SignerStore is present, each stage's
 * output also passes through a StoreStream tagged with a suffix such as .input, .sign or .encrypt.
 */
package LorveTia;

/** Encoder for advanced S/MIME messages. */
class SmimeEncoder extends ProtocolBase {

	/** If true, the message will have a detached signature. */
	private boolean detachedSignature = false;

	/** If true, the message will be compressed. */
	private boolean compressed = false;

	/** If true, the message will use clear-signed-only multipart MIME. If false, 
	it will use opaque signing. */
	private boolean clearSign = true;

	/** If true, the message will be encrypted. */
	private boolean encrypted = false;

	/** If true, the message will sign the attributes. */
	private boolean signAttributes = true;

	/** If true, the message will sign all headers. */
	private boolean signAll = true;

	/** Signing option. */
	private boolean signDetached = false;

	/** If true, the message will have a signature. */
	@SuppressWarnings("unused")
	private boolean hasSignature = false;

	/** If true, the message will be compressed before signing/encryption. */
	private boolean compressFirst = false;

	/** The MIME headers for the outbound message. */
	private String mimeHeaders = "";
	
	/** The cipher name. */
	private String cipherName = "";
	
	/** The key size. */
	private int keySize = 0;
	
	/** The hash name. */
	private String hashName = "";
	
	/** The list of recipients. */
	private java.util.Vector recipientCerts = new java.util.Vector();

	/** The sender public key certificate. */
	private KeyStoreCertificate signerCert = null;

	/** The sender private key certificate. */
	private KeyStoreCertificate signerKey = null;
	
	/** The stream whose output is signed. */
	private EncodingStream encodingStream = null;
	
	/** Source of temporary files, or null for no temporary files. */
	private SignerStore signerStore = null;

	/**
	Constructor.
	*/
	SmimeEncoder(Object signerStore) {
		// The same object goes to the base class. It becomes the store only if it is a
		// SignerStore; any other object leaves hasSigner false.
		super(signerStore);
		if (signerStore instanceof SignerStore) this.signerStore = (SignerStore) signerStore;
	}

	public void setRecipientCerts(java.util.Vector certificates) {
		// encode reads this vector only when encrypting, and expects every element to be a
		// KeyStoreCertificate.
		recipientCerts = certificates;
	}

	public void setSignerKey(KeyStoreCertificate signerKey) {
		this.signerKey = signerKey;
	}

	public void setSignerCert(KeyStoreCertificate signerCert) {
		this.signerCert = signerCert;
	}

	public void setCipher(String cipherName) {
		// The comparisons below run on the upper-cased, normalized name.
		this.cipherName = Encoding.normalizeName(cipherName.toUpperCase());

		// The key size comes from the name: AESCBC192 gives 192, RC2CBC40 gives 40. An OID string
		// listed beside a name gets the same size, and anything else gets 0.
		if (this.cipherName.equals("RC2CBC40")) {
			this.keySize = 40;
		} else if (this.cipherName.equals("RC2CBC64")) {
			this.keySize = 64;
		} else if (this.cipherName.equals("RC2CBC128") || this.cipherName.equals("1.2.840.113549.3.2")) {
			this.keySize = 128;
		} else if (this.cipherName.equals("AESCBC128") || this.cipherName.equals("2.16.840.1.101.3.4.1.2")) {
			this.keySize = 128;
		} else if (this.cipherName.equals("AESCBC192") || this.cipherName.equals("2.16.840.1.101.3.4.1.22")) {
			this.keySize = 192;
		} else if (this.cipherName.equals("AESCBC256") || this.cipherName.equals("2.16.840.1.101.3.4.1.42")) {
			this.keySize = 256;
		} else {
			this.keySize = 0;
		}

		// After sizing, the name is replaced by the value OidResolver returns, and that value is
		// what EnvelopedStream receives.
		this.cipherName = OidResolver.resolve(this.cipherName);

		// no key size known for these ciphers: assume 128 bits
		if ((this.cipherName.equals("1.2.840.113549.3.2") 
				|| this.cipherName.equals("2.16.840.1.101.3.4.1.2") ) 
				&& this.keySize == 0) {
			// For example, a name that no branch above matched, but that resolves to one of these
			// two OIDs, ends with 128 instead of 0.
			this.keySize = 128;
		}
	}

	public void setDetachedSignature(boolean detachedSignature) {
		this.detachedSignature = detachedSignature;
	}

	public void setClearSign(boolean clearSign) {
		this.clearSign = clearSign;
	}

	public void setSignAttributes(boolean signAttributes) {
		this.signAttributes = signAttributes;
	}

	public void setSignAll(boolean signAll) {
		this.signAll = signAll;
	}

	public void setSignDetached(boolean signDetached) {
		this.signDetached = signDetached;
	}

	public void setHashName(String name) {
		this.hashName = name;
	}

	public String getMimeHeaders() {
		return mimeHeaders;
	}

	/**
	 * True only when a SignerStore was given and it reports itself enabled. encode checks this
	 * before adding each StoreStream.
	 */
	public boolean hasSigner() {
		return signerStore != null && signerStore.isEnabled();
	}

	/**
	 * Each call overwrites the encrypted, compressed and hasSignature fields and resets
	 * mimeHeaders, so headers from an earlier call don't carry over. The returned stream is the
	 * outermost wrapper.
	 */
	public java.io.InputStream encode(
			java.io.InputStream source, boolean encrypted, boolean compressed,
			boolean hasSignature, String baseHeaders, boolean asBase64, int hashCode) {

		this.encrypted = encrypted;
		this.compressed = compressed;
		this.hasSignature = hasSignature;
		mimeHeaders = "";

		if (hasSignature && hashCode == 0) {
			// A hashCode of 0 means the configured hashName is used, and an unrecognized name
			// throws from hashCodeOf. Without a signature, the value passes on as given.
			hashCode = hashCodeOf(hashName);
		}

		java.io.InputStream output = source;

		if (hasSigner()) output = new StoreStream(
				output, signerStore, ".input", baseHeaders);
		// encodingStream is the stream the signing layer wraps. If compression runs first it is
		// replaced below, so the signature then covers the compressed form.
		output = encodingStream = new EncodingStream(output, baseHeaders, hashCode);

		if (compressed && compressFirst) {
			output =  new CompressedStream(output, mimeHeaders);
			// Base64 is applied at this layer only when no signing or encryption layer will wrap
			// it afterwards.
			boolean base64 = asBase64 && !hasSignature && !encrypted;
			mimeHeaders = "Content-Type: application/pkcs7-mime; smime-type=compressed-data; name=\"smime.p7z\"\r\n";
			mimeHeaders += "Content-Disposition: attachment; filename=smime.p7z\r\n";
			mimeHeaders += "Content-Transfer-Encoding: " + (base64 ? "base64" : "binary") + "\r\n\r\n";
			if (base64) output = new Base64Stream(output);
			if (hasSigner()) output = new StoreStream(
					output, signerStore, ".compress", mimeHeaders);
			encodingStream = new EncodingStream(output, mimeHeaders, hashCode);
		}

		if (hasSignature) {
			String micAlg = hashNameOf(hashCode);
			// The opaque signature is base64-encoded only when no later layer wraps it: the
			// message is not encrypted, and it is either not compressed or was already compressed
			// earlier.
			boolean base64 = asBase64 && !encrypted && (!compressed || compressFirst);
			// Clear signing gives multipart/signed with the boundary in the header and no base64
			// layer. Opaque signing gives a single pkcs7-mime part instead.
			if (clearSign) {
				String boundary = buildBoundary();
				output = new ClearSignStream(encodingStream,
					boundary, detachedSignature, signAttributes, signAll, signDetached,
					hashCode, signerCert, signerKey);
				mimeHeaders = "MIME-Version: 1.0\r\n";
				mimeHeaders += "Content-Type: multipart/signed; " +
					"protocol=\"application/pkcs7-signature\"; micalg=" + micAlg +
					"; boundary=\"" + boundary + "\"\r\n\r\n";
			} else {
				output = new SignedDataStream(encodingStream,
					signAttributes, signAll, signDetached,
					hashCode, signerCert, signerKey);
				mimeHeaders  = "Mime-Version: 1.0\r\n";
				mimeHeaders += "Content-Type: application/pkcs7-mime; " +
					"smime-type=signed-data; name=\"smime.p7m\"\r\n";
				if (base64) {
					mimeHeaders += "Content-Transfer-Encoding: base64\r\n";
				}
				mimeHeaders += "Content-Disposition: attachment; filename=\"smime.p7m\"\r\n\r\n";
				if (base64) {
					output = new Base64Stream(output);
				}
			}
			if (hasSigner()) output = new StoreStream(
					output, signerStore, ".sign", mimeHeaders);
		}

		// Compression after signing wraps the signed output. For example, with signing,
		// compression and asBase64 but no encryption, the signature stays binary and the
		// compressed layer is base64-encoded.
		if (compressed && !compressFirst) {
			output =  new CompressedStream(output, mimeHeaders);
			boolean base64 = asBase64 && !encrypted;
			mimeHeaders = "Content-Type: application/pkcs7-mime; smime-type=compressed-data; name=\"smime.p7z\"\r\n";
			mimeHeaders += "Content-Disposition: attachment; filename=smime.p7z\r\n";
			mimeHeaders += "Content-Transfer-Encoding: " + (base64 ? "base64" : "binary") + "\r\n\r\n";
			if (base64) output = new Base64Stream(output);
			if (hasSigner()) output = new StoreStream(
					output, signerStore, ".compress", mimeHeaders);
		}

		if (encrypted) {
			// Gathers the encoded form of each recipient's certificate; an empty vector means zero
			// recipients.
			byte[][] certs = new byte[recipientCerts.size()][];
			for (int i = 0; i < recipientCerts.size(); i++) {
				certs[i] = ((KeyStoreCertificate) recipientCerts.elementAt(i)).getEncoded();
			}

			output = new EnvelopedStream(output,
				mimeHeaders, certs, recipientCerts.size(),
				cipherName, keySize);
			// Encryption is the outer layer, so its headers are the final mimeHeaders. Here base64
			// depends on asBase64 alone.
			mimeHeaders  = "Mime-Version: 1.0\r\n";
			mimeHeaders += "Content-Type: application/pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\"\r\n";
			if (asBase64) {
				mimeHeaders += "Content-Transfer-Encoding: base64\r\n";
			}
			mimeHeaders += "Content-Disposition: attachment; filename=\"smime.p7m\"\r\n\r\n";
			if (asBase64) {
				output = new Base64Stream(output);
			}
			if (hasSigner()) output = new StoreStream(
					output, signerStore, ".encrypt", mimeHeaders);
		}

		return output;
	}

	/**
	 * Maps a hash name, matched case-insensitively, or its OID string to the numeric code the
	 * streams use. For example, SHA-256 gives 4, and any unknown name throws.
	 */
	private static int hashCodeOf(String hash) {
		int hashCode;
		if (hash.toLowerCase().equals("sha1") ||
			 hash.equals("1.3.14.3.2.26")) {
			hashCode = 1;
		} else if (hash.toLowerCase().equals("md5") ||
			 hash.equals("1.2.840.113549.2.5")) {
			hashCode = 2;
		} else if (hash.toLowerCase().equals("sha-256") ||
			 hash.equals("2.16.840.1.101.3.4.2.1")) {
			hashCode = 4;
		} else if (hash.toLowerCase().equals("sha-384") ||
			 hash.equals("2.16.840.1.101.3.4.2.2")) {
			hashCode = 5;
		} else if (hash.toLowerCase().equals("sha-512") ||
			 hash.equals("2.16.840.1.101.3.4.2.3")) {
			hashCode = 6;
		} else if (hash.toLowerCase().equals("sha-224") ||
			 hash.equals("2.16.840.1.101.3.4.2.4")) {
			hashCode = 3;
		} else {
			throw new EncodingException(194, "Unrecognized hash algorithm.");
		}
		return hashCode;
	}

	/**
	 * Gives the micalg name for a code, the reverse of hashCodeOf. Codes outside 1 to 6 give an
	 * empty string.
	 */
	private static String hashNameOf(int hashCode) {

		String ret = "";
		if (hashCode == 1) {
			ret = "sha1";
		} else if (hashCode == 2) {
			ret = "md5";
		} else if (hashCode == 4) {
			ret = "sha-256";
		} else if (hashCode == 5) {
			ret = "sha-384";
		} else if (hashCode == 6) {
			ret = "sha-512";
		} else if (hashCode == 3) {
			ret = "sha-224";
		}

		return ret;
	}

	/**
	 * The boundary is the word boundary followed by the hex SHA1 digest of this object's
	 * hashCode() bytes. If the digest fails, the word boundary alone is returned.
	 */
	private String buildBoundary() {
		byte[] random = Encoding.intToBytes(hashCode());
		String value = "";
		try {
			value = Encoding.toHex(DigestUtil.createDigest("SHA1").digest(random));
		} catch (CryptoException ex) {}
		return "boundary" + value;
	}
}
