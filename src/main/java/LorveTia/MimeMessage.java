package LorveTia;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.Vector;

/**
 * A multipart/mixed MIME message. encode writes its headers (bit 1 of what) and its body of
 * encoded parts (bit 2) to memory, or the body to the output file where one is set.
 */
class MimeMessage
{
	private final Vector parts = new Vector();
	/**
	 * The boundary is random for each message, so part data is unlikely to contain it.
	 */
	private final String boundary = "----=_Part_" + Long.toHexString(new SecureRandom().nextLong());
	private int maxLineLength = 76;
	private String outputPath = "";
	private String headers = "";
	private byte[] encodedData = new byte[0];

	/** The owner and lock are not used. */
	MimeMessage(Object owner, Object lock)
	{
	}

	void setMaxLineLength(int maxLineLength)
	{
		this.maxLineLength = maxLineLength;
	}

	Vector getParts()
	{
		return parts;
	}

	/** Keeps the first count parts, adding empty ones where there are fewer. */
	void setPartCount(int count)
	{
		// Parts are removed from the end, so the first count parts keep their data and settings.
		while (parts.size() > count)
			parts.removeElementAt(parts.size() - 1);
		while (parts.size() < count)
			parts.addElement(new MimeBodyPart());
	}

	private MimeBodyPart part(int index)
	{
		return (MimeBodyPart) parts.elementAt(index);
	}

	byte[] getPartData(int index) throws CodedException
	{
		return part(index).getData();
	}

	void setPartData(int index, byte[] data)
	{
		part(index).data = data;
	}

	void setPartEncoding(int index, int encoding)
	{
		part(index).encoding = encoding;
	}

	void setPartAttributes(int index, String attributes)
	{
		part(index).attributes = attributes;
	}

	void setPartContentType(int index, String contentType)
	{
		part(index).contentType = contentType;
	}

	void setOutputPath(String outputPath)
	{
		this.outputPath = outputPath;
	}

	String getHeaders()
	{
		return headers;
	}

	byte[] getEncodedData()
	{
		return encodedData;
	}

	void encode() throws CodedException
	{
		encode(3);
	}

	void encode(int what) throws CodedException
	{
		if ((what & 1) != 0)
			headers = "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"" + boundary + "\"\r\n";
		// Without bit 2, the previous encodedData and any output file are left as they were.
		if ((what & 2) == 0)
			return;
		ByteBuilder body = new ByteBuilder();
		for (int i = 0; i < parts.size(); i++)
		{
			body.appendText("--" + boundary + "\r\n" + part(i).getHeaders(maxLineLength) + "\r\n");
			byte[] data = getPartData(i);
			int encoding = part(i).encoding;
			// Quoted-printable (format 2) and base64 (format 1) both go through Base64Encoder;
			// 7bit and 8bit data is written unchanged.
			if (encoding == 1 || encoding == 2)
			{
				Base64Encoder coder = new Base64Encoder(null, this);
				coder.setFormat(encoding == 1 ? 2 : 1);
				coder.setDecodedData(data);
				coder.encode();
				data = coder.getEncodedData();
			}
			// The CRLF ends the data so that the next boundary starts on its own line.
			body.append(data).appendText("\r\n");
		}
		body.appendText("--" + boundary + "--\r\n");
		encodedData = body.toBytes();
		if (outputPath.length() == 0)
			return;
		try (RandomAccessFile file = TempFileFactory.openRandomAccess(outputPath, 0))
		{
			file.write(encodedData);
		}
		catch (IOException e)
		{
			throw new CodedException(e, 304, "Cannot write \"" + outputPath + "\".");
		}
		// Once the body is on disk it is no longer held in memory, so getEncodedData then returns
		// nothing.
		encodedData = new byte[0];
	}

	void dispose()
	{
		// The boundary and the output path are kept, so the message can be filled and encoded
		// again.
		parts.removeAllElements();
		headers = "";
		encodedData = new byte[0];
	}
}
