package LorveTia;

/**
 * A PKCS #7 EncryptedData: its version, then the type of the content, the algorithm that
 * encrypted it (with its parameters) and the encrypted bytes.
 */
class EncryptedDataParser extends RecordBase
{
	IntegerFieldCodec version = new IntegerFieldCodec();
	ObjectIdentifierElement contentType = new ObjectIdentifierElement();
	EncodedSequence algorithm = new EncodedSequence();
	OctetStringElement encryptedContent = new OctetStringElement();

	public EncryptedDataParser()
	{
		// 48 is 0x30, a SEQUENCE.
		tag = 48;
		// The encrypted bytes may be absent, as an EncryptedContentInfo allows.
		encryptedContent.setOptional(true);
	}

	public void decode(ExtensionBuffer in)
	{
		ExtensionBuffer b = in.openNested();
		readHeader(b);
		version.decode(b);
		// The EncryptedContentInfo is a SEQUENCE of its own; endNested fails if any of its
		// elements is left unread.
		ExtensionBuffer info = b.openNested();
		info.readTag();
		contentType.decode(info);
		algorithm.decode(info);
		encryptedContent.decode(info);
		info.endNested();
	}
}
