package LorveTia;

import java.io.ByteArrayOutputStream;

/**
 * The content of a PKCS #7 Data: an OCTET STRING, whole or in pieces; its bytes go to the
 * content handler, when there is one.
 */
class DataContentParser extends OctetStringElement
{
	private ContentHandler input;

	public DataContentParser(ContentHandler input)
	{
		this.input = input;
	}

	protected void decodeValue()
	{
		// 0x24 is a constructed OCTET STRING; its pieces are joined, and the tag becomes the
		// primitive 4.
		if (tag == 0x24)
		{
			ByteArrayOutputStream pieces = new ByteArrayOutputStream();
			ExtensionBuffer in = new ExtensionBuffer(data);
			while (!in.atEnd())
			{
				byte[] piece = in.readBytes();
				pieces.write(piece, 0, piece.length);
			}
			data = pieces.toByteArray();
			tag = 4;
		}
		// The handler is given the whole joined content, not the separate pieces.
		if (input != null)
			input.data = data;
	}
}
