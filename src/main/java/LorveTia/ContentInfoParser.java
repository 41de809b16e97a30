/*
 * Reads and writes a content-info record: a SEQUENCE (tag 48) holding a content-type identifier
 * and an optional explicit body (tag 160). Decoding reads the type first and decides from the
 * bytes left whether a body follows. It then hands the body to a parser chosen by the type
 * identifier, passing the content handler given at construction to most of them. The record is
 * closed with finishDecode only once the body is absent or fully decoded.
 */
package LorveTia;

class ContentInfoParser extends RecordBase {
	ContentTypeField  header = new ContentTypeField();
	ExplicitField body = new ExplicitField(160);
	private ContentHandler input;
	public ContentInfoParser()
	{
		tag = 48;
	}
	public ContentInfoParser(ContentHandler input)
	{
		this.input   = input;
		tag = 48;
	}
	@Override
	public void encode(ExtensionBuffer db) throws Pkcs12Exception
	{
		ExtensionBuffer sb = new ExtensionBuffer();
		header.encode(sb);
		if (body.isPresent())
			body.encode(sb);
		sb.wrap(tag);
		db.append(sb.toByteArray());
	}
	@Override
	protected int decodeContent(byte[] data, int offset)
	{
		int pos = offset;
		pos = header.decode(data, pos);
		if (!header.decoded)
			return pos;
		int end = header.offset + header.length;
		// With indefinite length, two zero bytes at the current position are the end-of-contents
		// marker, so no body follows; with fewer than two bytes left, the method stops at pos.
		if (indefiniteLength)
		{
			if (pos + 1 >= data.length)
				return pos; 
			if (peekTag(data, pos) == 0 && peekTag(data, pos + 1) == 0)
				body.setPresent(false);
		}
		else
		{
			// With a definite length, a type that ends at or past the limit leaves no room for a
			// body.
			if (end >= limit)
				body.setPresent(false);
		}
		if (body.isPresent())
		{
			// Each known identifier picks its body parser; any other identifier throws
			// Pkcs12Exception with code 224.
			if (header.value.equals("1.2.840.113549.1.7.3"))
			{
				EnvelopedDataParser enveloped = new EnvelopedDataParser(input); 	
				pos = body.decode(data, pos, enveloped);
			}
			else if (header.value.equals("1.2.840.113549.1.7.2"))
			{
				SignedDataParser signed = new SignedDataParser(input);
				pos = body.decode(data, pos, signed);
			}
			else if (header.value.equals("1.2.840.113549.1.7.1"))
			{
				DataParser plainData = new DataParser(input);
				pos = body.decode(data, pos, plainData);
			}
			else if (header.value.equals("1.2.840.113549.1.9.16.1.9"))
			{
				AsnSequenceCodec compressed = new AsnSequenceCodec(input);
				pos = body.decode(data, pos, compressed);
			}
			else if (header.value.equals("1.2.840.113549.1.7.6"))
			{
				EncryptedDataParser enc = new EncryptedDataParser(); 
				pos = body.decode(data, pos, enc);
			}
			else 
				throw new Pkcs12Exception(224, "Unrecognized Content-Type object identifier " + header.value);
		}
		// While the body is present but not yet fully decoded, the record is left open and the
		// position reached is returned.
		if (!body.isPresent() || body.decoded)
			pos = finishDecode(data, pos);
		return pos;
	}
}
