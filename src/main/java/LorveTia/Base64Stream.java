package LorveTia;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * What the source gives, in Base64 lines of 76 characters (Base64Encoder).
 */
class Base64Stream extends ByteArrayInputStream
{
	Base64Stream(InputStream in)
	{
		// The whole source is read and encoded here, at construction; the stream then only serves
		// the encoded bytes.
		super(encode(EncodingStream.readAll(in, "")));
	}

	private static byte[] encode(byte[] data)
	{
		Base64Encoder base64 = new Base64Encoder(null, new Object());
		base64.setDecodedData(data);
		base64.encode();
		return base64.getEncodedData();
	}
}
