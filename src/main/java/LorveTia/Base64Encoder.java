package LorveTia;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * Encodes and decodes bytes as Base64 (format 1) or quoted-printable (format 2), in lines of 76
 * characters unless line breaks are off.
 */
class Base64Encoder extends ProtocolBase
{
	private int format = 1;
	private boolean lineBreaks = true;
	private byte[] decodedData = EMPTY_BYTES;
	private byte[] encodedData = EMPTY_BYTES;

	Base64Encoder(Object owner, Object lock)
	{
		super(lock);
	}

	void setFormat(int format)
	{
		this.format = format;
	}

	void setLineBreaks(boolean lineBreaks)
	{
		this.lineBreaks = lineBreaks;
	}

	void setDecodedData(byte[] data)
	{
		decodedData = data;
	}

	byte[] getDecodedData()
	{
		return decodedData;
	}

	void setEncodedData(byte[] data)
	{
		encodedData = data;
	}

	byte[] getEncodedData()
	{
		return encodedData;
	}

	void encode()
	{
		// The MIME encoder breaks lines at 76 characters with CRLF. The plain encoder writes a
		// single line.
		if (format == 2)
			encodedData = encodeQuotedPrintable(decodedData);
		else
			encodedData = (lineBreaks ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(decodedData);
	}

	/**
	 * Decodes the encoded data. With lenient 1, Base64 skips the characters outside its alphabet;
	 * quoted-printable keeps an '=' that starts no escape as it is.
	 */
	void decode(int lenient)
	{
		if (format != 2)
		{
			// The strict decoder throws IllegalArgumentException on any character outside the
			// alphabet, line breaks included.
			decodedData = (lenient == 1 ? Base64.getMimeDecoder() : Base64.getDecoder()).decode(encodedData);
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] in = encodedData;
		for (int i = 0; i < in.length; i++)
		{
			// A soft line break, "=" before LF or CRLF, is dropped along with its line end.
			if (in[i] != '=')
				out.write(in[i]);
			else if (i + 1 < in.length && in[i + 1] == '\n')
				i++;
			else if (i + 2 < in.length && in[i + 1] == '\r' && in[i + 2] == '\n')
				i += 2;
			else if (i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0)
			{
				out.write(EncodingUtil.decodeHexByte(in, i + 1));
				i += 2;
			}
			else if (lenient == 1)
				out.write(in[i]);
			else
				throw new ExtensionException(CODE_202, "Bad quoted-printable data at " + i + ".");
		}
		decodedData = out.toByteArray();
	}

	/**
	 * Line breaks become CRLF. A '.' that starts a line is escaped too, so that no line of the
	 * result starts with one in an SMTP message.
	 */
	private byte[] encodeQuotedPrintable(byte[] in)
	{
		StringBuilder out = new StringBuilder();
		int column = 0;
		for (int i = 0; i < in.length; i++)
		{
			int b = in[i] & 0xFF;
			if (b == '\n' || (b == '\r' && i + 1 < in.length && in[i + 1] == '\n'))
			{
				if (b == '\r')
					i++;
				out.append(CRLF_STRING);
				column = 0;
				continue;
			}
			boolean lineEnds = i + 1 == in.length || in[i + 1] == '\r' || in[i + 1] == '\n';
			String token = quotedToken(b, column, lineEnds);
			// Keeps each line at 76 characters at most: up to 75 plus the "=" of the soft break.
			if (lineBreaks && column + token.length() > 75)
			{
				out.append("=" + CRLF_STRING);
				column = 0;
				// Quoted again at column 0, because a "." that now starts the line must be
				// escaped.
				token = quotedToken(b, column, lineEnds);
			}
			out.append(token);
			column += token.length();
		}
		return TextCodecBase.stringToRawBytes(out.toString());
	}

	private static String quotedToken(int b, int column, boolean lineEnds)
	{
		// Space and tab stay plain except right before a line end. There they are escaped so they
		// are not lost as trailing whitespace.
		boolean plain = (b > 32 && b < 127 && b != '=' && !(b == '.' && column == 0))
				|| ((b == ' ' || b == '\t') && !lineEnds);
		return plain ? String.valueOf((char) b) : String.format("=%02X", b);
	}
}
