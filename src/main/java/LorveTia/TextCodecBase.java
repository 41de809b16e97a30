package LorveTia;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Conversions between text and bytes for the MIME codecs: raw (each char's low byte), in a named
 * charset, or in the platform's default one.
 */
abstract class TextCodecBase
{
	static final byte[] SPACE_BYTES = { ' ' };
	static final byte[] TAB_BYTES = { '\t' };
	/**
	 * Taken from ProtocolBase so both write the same line ending.
	 */
	static final byte[] CRLF_BYTES = ProtocolBase.CRLF_BYTES;

	static byte[] stringToRawBytes(String text)
	{
		// A char above U+00FF has no ISO-8859-1 byte and becomes '?'.
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	static String rawBytesToString(byte[] bytes)
	{
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	static byte[] stringToCharsetBytes(String text, String charset)
	{
		// Charset.forName throws on an unknown or illegal name. Unmappable chars are replaced, not
		// rejected.
		return text.getBytes(Charset.forName(charset));
	}

	static String charsetBytesToString(byte[] bytes, String charset)
	{
		return charsetRangeToString(bytes, 0, bytes.length, charset);
	}

	static String charsetRangeToString(byte[] bytes, int offset, int length, String charset)
	{
		return new String(bytes, offset, length, Charset.forName(charset));
	}

	static byte[] stringToDefaultBytes(String text)
	{
		// The result depends on the platform default, so it can differ between machines.
		return text.getBytes(Charset.defaultCharset());
	}

	static String defaultBytesToString(byte[] bytes)
	{
		return defaultRangeToString(bytes, 0, bytes.length);
	}

	static String defaultRangeToString(byte[] bytes, int offset, int length)
	{
		// The range must lie inside bytes, or the constructor throws.
		return new String(bytes, offset, length, Charset.defaultCharset());
	}
}
