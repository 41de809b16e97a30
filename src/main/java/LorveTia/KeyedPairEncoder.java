package LorveTia;

class KeyedPairEncoder extends AbstractSequence
{
	public KeyedPairEncoder()
	{
		super();

		prefix = new EncodedField();
		suffix = new EncodedField();
		// 48 is the DER constructed SEQUENCE tag (0x30).
		tag = 48;
	}

	@Override
	public void encode(ExtensionBuffer parseData) throws CodedException
	{
		ExtensionBuffer encoded = new ExtensionBuffer();

		// Prefix is written before suffix, and parse reads them back in that same order.
		prefix.encode(encoded);

		suffix.encode(encoded);

		encoded.wrap(tag);
		parseData.append(encoded.toByteArray());
	}

	// Reads both fields in order; stops early as soon as one of them is incomplete
	@Override
	protected int decodeContent(byte[] parseData, int position)
	{
		position = prefix.decode(parseData, position);

		if(!prefix.decoded)
		{
			// The position reached so far is returned, so the caller can see how far the partial
			// parse got.
			return position;
		}
		position = suffix.decode(parseData, position);

		if(!suffix.decoded)
		{
			return position;
		}
		// The tail past the two fields is passed to finishDecode only after both fields are
		// complete.
		return finishDecode(parseData, position);
	}

	EncodedField prefix;

	EncodedField suffix;
}
