package LorveTia;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stage of SmimeEncoder's message, passed on as it is and copied, after its headers, to the
 * store's file of the stage's suffix.
 */
class StoreStream extends ByteArrayInputStream
{
	StoreStream(InputStream in, SignerStore store, String suffix, String headers)
	{
		// The whole input is read into buf first, so the file copy and the bytes passed on are the
		// same.
		super(EncodingStream.readAll(in, ""));
		try (FileOutputStream out = new FileOutputStream(store.path + suffix))
		{
			// The headers go first, then the stage; an existing file of that name is overwritten.
			out.write(Encoding.toBytes(headers));
			out.write(buf);
		}
		catch (IOException e)
		{
			// A write failure is rethrown unchecked, and the stream is not built.
			throw new CodedException(e);
		}
	}
}
