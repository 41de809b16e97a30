package LorveTia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.Deflater;

/**
 * The DER of a ContentInfo holding a CompressedData (RFC 3274): the entity, its headers and what
 * the source gives, in zlib form.
 */
class CompressedStream extends ByteArrayInputStream
{
	CompressedStream(InputStream in, String headers)
	{
		super(compress(EncodingStream.readAll(in, headers)));
	}

	private static byte[] compress(byte[] data)
	{
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// Deflates until finished, so output larger than the 8 KB buffer comes out over several
		// passes.
		while (!deflater.finished())
			out.write(b, 0, deflater.deflate(b));
		// end frees the deflater's native memory at once instead of waiting for collection.
		deflater.end();

		AsnSequenceCodec compressed = new AsnSequenceCodec();
		compressed.firstComponent.value = 0;
		compressed.secondComponent.header.value = "1.2.840.113549.1.9.16.3.8";
		compressed.secondComponent.trailer.setPresent(false);
		compressed.thirdComponent.header.value = EncodingStream.DATA;
		compressed.thirdComponent.body.element = EncodingStream.element(4, out.toByteArray());
		return EncodingStream.contentInfo("1.2.840.113549.1.9.16.1.9", compressed);
	}
}
