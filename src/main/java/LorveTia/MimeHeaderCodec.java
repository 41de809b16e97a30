package LorveTia;

import java.util.Locale;
import java.util.Vector;

/**
 * <p>Encode/decode mime message headers, handling folding and RFC2047 conversion.</p>
 */
class MimeHeaderCodec extends TextCodecBase
{
	/** <p>Default character sets (inc. ASCII mode).</p> */
	private static Vector charsetNames = new Vector();

	/** <p>Character sets for the current mode.</p> */
	private Vector modeCharsets = new Vector();

	/**
	 * The empty name stands for text with no charset; this list holds the same two entries that
	 * mode 0 builds in setMode.
	 */
	static
	{
		charsetNames.addElement("");
		charsetNames.addElement("US-ASCII");
	}

	/**
	 * <p>Constructs a <code>MimeHeaderCodec</code> instance.</p>
	 *
	 * @param useLocale	if true, choose the mode from the default locale.
	 */
	public MimeHeaderCodec(boolean useLocale)
	{
		if (useLocale)
		{
			Locale locale = Locale.getDefault();

			if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE))
				setMode(1);
			else
				setMode(0);
		}
	}

	/**
	 * <p>Constructs a <code>MimeHeaderCodec</code> instance, choosing the mode from the default locale.</p>
	 */
	public MimeHeaderCodec()
	{
		this(true);
	}

	/**
	 * <p>Set JIS MODE, sets different character set ordering.</p>
	 *
	 * @param 	mode	0 for ASCII mode, 1 for ISO-2022-JP mode; other values fall back to 0.
	 */
	void setMode(int mode)
	{
		// Out-of-range modes fall back to 0, so getMode only ever returns 0 or 1; for example,
		// setMode(5) behaves like setMode(0).
		this.mode = mode >= 0 && mode < 2 ? mode : 0;
		// The list is rebuilt on every call, so calling reset never leaves duplicate entries.
		modeCharsets = new Vector();

		switch (this.mode)
		{
			// No charset - ASCII and UTF-8 fold.
			case 0:
				// A null charset makes decodeBytes and bytesToString use the default conversion,
				// and makes parseCharsetFromContentType ignore Content-Type.
				charset = null;
				encoding = null;
				modeCharsets.addElement("");
				modeCharsets.addElement("US-ASCII");
				break;

			// ISO-2022-JP fold.
			case 1:
				encoding = "ISO-2022-JP";
				// An empty but non-null charset lets parseCharsetFromContentType fill it in later.
				charset = "";
				modeCharsets.addElement("");
				modeCharsets.addElement("US-ASCII");
				modeCharsets.addElement("ISO-2022-JP");
				break;
		}
	}

	/** <p>Return JIS mode.</p> */
	int getMode()
	{
		return mode;
	}

	/** <p>Reset object to initial settings.</p> */
	void reset()
	{
		// Re-applying the mode discards any charset or encoding set through the setters or parsed
		// from Content-Type.
		setMode(mode);
	}

	/** <p>Return character set and encoding in "charset/encoding" format.</p> */
	String getCharsetAndEncoding()
	{
		String cs = (charset == null ? "" : charset);

		// An encoding equal to the charset appears once. For example, "" and "ISO-2022-JP" give
		// "ISO-2022-JP", while "ISO-8859-1" and "ISO-2022-JP" give "ISO-8859-1/ISO-2022-JP".
		if (encoding != null && encoding.length() > 0 && !cs.equals(encoding))
		{
			if (cs.length() > 0)
				cs += "/";

			cs += encoding;
		}

		return cs;
	}

	/** <p>Set character set and encoding from "charset/encoding" format.</p> */
	void setCharsetAndEncoding(String charsetAndEncoding)
	{
		if (charsetAndEncoding == null)
			charsetAndEncoding = "";

		// Only the first slash splits the string. Without a slash, both fields take the whole
		// value, so "UTF-8" sets charset and encoding to "UTF-8".
		int slash = charsetAndEncoding.indexOf("/");
		charset  = (slash == -1 ? charsetAndEncoding : charsetAndEncoding.substring(0, slash));
		encoding = (slash == -1 ? charsetAndEncoding : charsetAndEncoding.substring(slash+1));
	}

	/** <p>Return text character set.</p> */
	String getCharset()
	{
		return charset == null ? "" : charset;
	}

	/** <p>Set text character set.</p> */
	void setCharset(String charset)
	{
		this.charset = charset;
	}

	/** <p>Set encoding to use for MIME encoding.</p> */
	void setEncoding(String encoding)
	{
		this.encoding = encoding == null ? "" : encoding;
	}

	/** <p>Return current RFC2047 encoding.</p> */
	String getEncoding()
	{
		return encoding == null ? "" : encoding;
	}

	/** <p>Return character set needed for character c.</p> */
	private static String charsetFor(char c)
	{
		// The mask is non-zero for any char above 0x7F. For example, 'A' (0x41) gives "", and 0xE9
		// gives "UTF-8".
		return (c & 0xFF80) != 0 ? "UTF-8" : "";
	}

	/** <p>Encode a message header value using RFC2047, folding it at the given line length.</p> */
	String encodeHeader(String value, int lineLength)
	{
		return encodeHeaderValue("", value, lineLength, "");
	}

	/** <p>Encode a message header value using RFC2047 and the current encoding, folding it at the given line length.</p> */
	String encodeHeaderWithCharset(String header, String value, int lineLength)
	{
		return encodeHeaderValue(header, value, lineLength, (encoding == null ? "" : encoding));
	}

	/** <p>Fold and append the specified segment to the supplied bytebuilder.</p> */
	private static int foldAndAppend(ByteBuilder buf, byte[] segment, int used, int maxOut)
	{
		buf.append(segment);
		used += segment.length;

		// The fold goes at the later of the last space or tab. That whitespace byte stays at the
		// head of the tail, so the continuation line starts with whitespace.
		if (used > maxOut)
		{
			// Fold just before the last space or tab
			int foldAt = Math.max(buf.lastIndexOf(SPACE_BYTES), buf.lastIndexOf(TAB_BYTES));
			// With no space or tab past the start, the long word stays unfolded on its line.
			if (foldAt <= 0)
				return used;

			// Skip back just to make sure there isn't a CRLF
			for (int i=foldAt-1; i>0; i--)
			{
				// If only whitespace lies between the fold point and an existing line break, the
				// buffer is left unfolded rather than producing a blank line.
				byte b = buf.byteAt(i);
				if (b == '\n' || b == '\r')
					return used;

				if (b != '\t' && b != ' ')
					break;
			}

			// Fold it
			byte[] tail = buf.bytesFrom(foldAt);
			buf.truncate(foldAt).append(CRLF_BYTES).append(tail);
			// After folding, the line length counts only the tail moved to the new line.
			used = tail.length;
		}

		return used;
	}

	/** <p>Append a string to a byte buffer using RFC2047 encoding using the specified string as input.</p> */
	private static void appendEncodedWord(ByteBuilder buf, String input, String charset, String encoding, int maxOut)
	{
		// First, work out how much space we've used up on this line
		int used = buf.lastIndexOf(CRLF_BYTES) + 2;
		// With no CRLF in the buffer the index is -1, giving 1, so the whole buffer counts as the
		// current line.
		if (used == 1)
			used = 0;

		used = buf.length() - used;

		// Plain or ASCII text is copied as is, split at whitespace
		if (charset.equals("") || charset.equals("US-ASCII"))
		{
			StringBuffer asciiStr = new StringBuffer();
			for (int offset=0; offset<input.length(); offset++)
			{
				char c = input.charAt(offset);
				// Each whitespace char closes the current segment and starts the next one, so
				// folds fall just before whitespace. CR and LF count as whitespace here.
				if (c == ' ' || c == '\t' || c == '\r' || c == '\n')
				{
					used = foldAndAppend(buf, stringToRawBytes(asciiStr.toString()), used, maxOut);
					asciiStr = new StringBuffer(c+"");
				}
				else
				{
					asciiStr.append(c);
				}
			}

 			foldAndAppend(buf, stringToRawBytes(asciiStr.toString()), used, maxOut);
		}
		else
		{
			ByteBuilder str = new ByteBuilder();

			// Encode using Base64Encoder.
			Base64Encoder base64 = new Base64Encoder(null, new Object());
			// Format 1 is Base64, as in decodeHeaderValue. Line breaks are off so each encoded
			// word stays on one line.
			base64.setFormat(1);
			base64.setLineBreaks(false);


			// If the first character to encode is a space or tab, write it out unencoded.
			int offset = 0;
			// Callers pass the previous run's charset here. If it is empty, a leading space or tab
			// is written literally. Otherwise the word starts with a space that separates it from
			// the previous encoded word.
			if (encoding.equals(""))
			{
				char c = input.charAt(offset);
				if (c == ' ' || c == '\t')
				{
					offset++;
					used = foldAndAppend(buf, new byte[] { (byte)c }, used, maxOut);
				}
			}
			else
			{
				// Follows an encoded word - start with a separator.
				str.setBytes(SPACE_BYTES);
			}

			// Create word header, e.g. "=?US-ASCII?B?".
			byte[] header = stringToRawBytes("=?" + charset + "?B?");
			byte[] footer = stringToRawBytes("?=");
			// This is the raw byte budget per line after the word's framing and 4 bytes of slack,
			// scaled by 3/4 for Base64 growth. For example, maxOut 76 with "UTF-8" gives
			// (76-4-12)*3/4 = 45.
			int maxBuf = (maxOut - 4 - (header.length + footer.length)) * 3 / 4;

			// Encode the string in chunks sized to the space left on the line
			while (offset < input.length())
			{
				try
				{
					int space = maxBuf - used;

					// If we don't have room for another word, measure from the last fold point.
					if (space < 16)
					{
						int foldAt = Math.max(buf.lastIndexOf(SPACE_BYTES), buf.lastIndexOf(TAB_BYTES));
						space = maxBuf - (buf.length() - foldAt);
					}

					// If we still don't have room, use nearly a whole line.
					if (space < 16)
						space = maxBuf - 1;


					// For example, space 45 gives 45*3/4/2 = 16 chars. Chunks that do not reach
					// the end of input lose 2 more, giving 14.
					int halfSpace = space * 3 / 4 / 2;
					int blockLen = offset + halfSpace;

					if (blockLen > input.length())
						blockLen = input.length();
					else
						blockLen -= 2;

					base64.setDecodedData(stringToCharsetBytes(input.substring(offset, blockLen), charset));
					base64.encode();

					// Add the encoded word to the output and fold it if needed.
					byte[] b64str = base64.getEncodedData();
					str.appendRange(header, 0, header.length);
					str.appendRange(b64str, 0, b64str.length);
					str.appendRange(footer, 0, footer.length);

					// Every chunk but the last ends in CRLF. The next chunk starts with a space,
					// which makes it a folded continuation.
					if (blockLen < input.length())
						str.appendRange(CRLF_BYTES, 0, CRLF_BYTES.length);

					// This fold is checked against maxBuf, not maxOut.
					used = foldAndAppend(buf, str.toBytes(), used, maxBuf);

					// Start the next chunk
					offset = blockLen;
					str.setBytes(SPACE_BYTES);
				}
				catch(Exception e)
				{
					// A charset that cannot encode the chunk ends the encoding; retrying it would never advance.
					throw new Pkcs12Exception("Unsupported charset: " + charset + ".");
				}
			}
		}
	}

	/** <p>Encode the supplied header value using RFC2047 encoding and folding.</p> */
	public static String encodeHeaderValue(String header, String value, int lineLen, String encoding)
	{
		ByteBuilder buf = new ByteBuilder();
		buf.appendText(header);

		String pendingSText = "";
		String pendingDText = "";
		String prevCharset = "";
		String currCharset = "";
		String pendingCharset = "";
		String nextCharset = "";

		for (int offset=0; offset<value.length(); offset++)
		{
			char currChar = value.charAt(offset);

			// Input line breaks become spaces. Any CRLF in the output comes only from folding.
			if (currChar == '\r' || currChar == '\n')
				currChar = ' ';

			// Whitespace starts a new word.
			if (currChar == ' ' || currChar == '\t')
			{
				// Whitespace moves the finished word into the run and starts a new word with that
				// whitespace. A later charset switch therefore flushes whole words.
				pendingSText += pendingDText;
				pendingDText = currChar + "";
				pendingCharset = "";
			}
			// Double quote - flush the pending text and write the quote.
			else if (currChar == '\"')
			{
				// A quote preceded by a backslash stays inside the word. Any other quote flushes
				// the run, is written as plain text, and resets all charset state.
				if (!pendingDText.endsWith("\\"))
				{
					pendingSText += pendingDText;
					if (pendingSText.length() > 0)
						appendEncodedWord(buf, pendingSText, currCharset, prevCharset, lineLen);

					pendingSText = "";
					appendEncodedWord(buf, "\"", "", currCharset, lineLen);

					prevCharset = "";
					currCharset = "";
					pendingCharset = "";
					pendingDText = "";
				}
				else
				{
					pendingDText += currChar;
				}
			}
			else
			{
				// If we hit a character set change, RFC2047 encode the previous stuff, and start again.
				// We have to be a bit wary that our ASCII character sets don't get encoded with the current one.
				nextCharset = charsetFor(currChar);
				// A char in the current run's charset never splits the run. With a fixed encoding,
				// the first word outside it switches the run to that encoding. Without one, only a
				// non-ASCII char starts a new UTF-8 run, and later ASCII text stays in it.
				if (!nextCharset.equals(pendingCharset))
				{
					// ASCII character do not break up words.
					if (nextCharset.equals(currCharset))
						pendingCharset = nextCharset;

					// Any other character sets cause words to be broken up.
					else if (!currCharset.equals(encoding) && encoding.length() > 0)
					{
						if (pendingSText.length() > 0)
							appendEncodedWord(buf, pendingSText, currCharset, prevCharset, lineLen);

						pendingSText = "";
						prevCharset = currCharset;
						pendingCharset = encoding;
						currCharset = encoding;
					}
					else if (!nextCharset.equals("") && encoding.length() == 0)
					{
						if (pendingSText.length() > 0)
							appendEncodedWord(buf, pendingSText, currCharset, prevCharset, lineLen);

						pendingSText = "";
						prevCharset = currCharset;
						pendingCharset = nextCharset;
						currCharset = nextCharset;
					}
				}

				// The char is added after any flush, so it belongs to the new run.
				pendingDText += currChar;
			}
		}

		pendingSText += pendingDText;
		appendEncodedWord(buf, pendingSText, currCharset, prevCharset, lineLen);


		return rawBytesToString(buf.toBytes());
	}

	/** <p>Decode an RFC2047 encoded message header value.</p> */
	public static String decodeHeaderValue(String value)
	{
		String decoded = "";
		int offset = 0;
		Base64Encoder base64 = new Base64Encoder(null, new Object());

		// Loop through the string looking for encoded words (=?charset?encoding?text?=).
		// Anything outside these is passed through unscathed.
		int wordStart;
		while ((wordStart = value.indexOf("=?", offset)) != -1)
		{
			wordStart += 2;

			// Break out if there isn't a matching terminator
			if (value.indexOf("?=", wordStart) == -1)
				break;

			// Copy incoming stuff up to =?
			String preString = value.substring(offset, wordStart-2);
			// Whitespace alone between adjacent encoded words disappears; any other text, and the
			// text before the first word, is kept as is with its spaces.
			decoded += (decoded.length() > 0 && preString.trim().length() == 0 ? "" : preString);

			// Encoded word found - grab character set and encoding.
			int split = value.indexOf("?", wordStart);
			if (split == -1)
				break;

			String charset = value.substring(wordStart, split);

			int encodingStart;

			if ((encodingStart = value.indexOf("?", ++split)) == -1)
				break;

			String encoding = value.substring(split, encodingStart);

			// Grab the encoded text up to the terminator
			split = encodingStart + 1;

			if ((offset = value.indexOf("?=", split)) == -1)
			{
				// Without a terminator, offset goes back to the "=?" so the rest is appended raw.
				offset = wordStart-2;
				break;
			}

			String encodedWord = value.substring(split, offset);
			try
			{
				// Decode text, using either Base-64 (1) or quoted printable (2).
				int codec = encoding.equalsIgnoreCase("b") ? 1 : 2;
				if (codec == 2)
					encodedWord = encodedWord.replace('_', ' ');

				byte[] b = stringToRawBytes(encodedWord);

				base64.setEncodedData(b);
				base64.setFormat(codec);
				base64.decode(1);

				b = base64.getDecodedData();

				decoded += charsetBytesToString(b, charset);
			}
			catch (Exception e) {};


			// Back for more... skip past space so we don't strip it.
			offset += 2;
			// One space after "?=" is skipped here only when the next encoded word follows it.
			if (value.startsWith(" =?", offset))
				offset++;
		}

		// Append final part in its raw format.
		decoded += value.substring(offset);


		// ISO-2022-JP decoding of escape-delimited segments.
		String jis = "";

		offset = 0;
		while (true)
		{
			// Find one of the start tags
			int startPos = decoded.indexOf("" + (char)0x1B + (char)0x24 + (char)0x40, offset);
			if (startPos == -1)
				startPos = decoded.indexOf("" + (char)0x1B + (char)0x24 + (char)0x42, offset);

			if (startPos == -1)
				break;

			// Keep the plain text before the segment.
			jis += decoded.substring(offset, startPos);

			// Find an end tag
			offset = decoded.indexOf("" + (char)0x1B + (char)0x28 + (char)0x42, startPos);
			if (offset == -1)
				offset = decoded.indexOf("" + (char)0x1B + (char)0x28 + (char)0x4A, startPos);

			if (offset == -1)
				break;

			// Moving past the 3-byte end escape keeps it inside the converted slice.
			offset += 3;

			// Convert between ISO-2022-JP
			try
			{
				jis += charsetBytesToString(stringToRawBytes(decoded.substring(startPos, offset)), "ISO-2022-JP");
			}
			catch (Exception e)
			{
			}
		}

		// When no escape is found, offset is still 0, so the whole decoded text passes through.
		if (offset >= 0 && offset < decoded.length())
			jis += decoded.substring(offset);

		return jis.trim();
	}

	/** <p>Convert the supplied byte array into a string using the user's chosen character set.</p> */
	String decodeBytes(byte[] buf, int offset, int len)
	{
		return charset != null && charset.length() > 0 ? charsetRangeToString(buf, offset, len, charset) : defaultRangeToString(buf, offset, len);
	}

	/** <p>Return a string representation of the supplied binary data using the user's chosen character set.</p> */
	String bytesToString(byte[] input)
	{
		return charset != null && charset.length() > 0 ? charsetBytesToString(input, charset) : defaultBytesToString(input);
	}

	/** <p>Encode a string to bytes.</p> */
	byte[] encodeToBytes(String input) throws Pkcs12Exception
	{
		// Bytes are produced in the MIME encoding, not in charset.
		return encoding != null && encoding.length() > 0 ? stringToCharsetBytes(input, encoding) : stringToDefaultBytes(input);
	}

	/** <p>Parses out the text character set from the Content-Type header.</p> */
	void parseCharsetFromContentType(String contentType)
	{
		// We aren't using a native character set at all- ignore
		if (charset == null)
			return;

		// The keyword is matched case-insensitively, but the name is cut from the original string.
		// For example, "text/plain; charset=\"utf-8\"; format=flowed" gives utf-8.
		int csPos = contentType.toLowerCase().indexOf("charset");
		if (csPos == -1)
			return;

		// Found a character set keyword - grab charset name
		int equalsPos = contentType.indexOf("=", csPos);
		if (equalsPos == -1)
			return;

		int startPos = equalsPos + 1;
		int endPos;
		if ((endPos = contentType.indexOf(";", startPos)) == -1)
			charset = contentType.substring(startPos);
		else
			charset = contentType.substring(startPos, endPos);

		// Strip whitespace and quotes.
		charset = charset.trim();

		// At most one quote is removed from each end.
		if (charset.startsWith("\"") || charset.startsWith("'"))
			charset = charset.substring(1);
		if (charset.endsWith("\"") || charset.endsWith("'"))
			charset = charset.substring(0, charset.length()-1);
	}

	/**
	 * <p>Perform SMTP dot-stuffing on the supplied ByteBuilder containing out
	 * going text.</p>
	 *
	 * @param  buf  Buffer containing text to perform dot stuffing on
	 * @return	result of dot stuffing operation
	 */
	static ByteBuilder dotStuff(ByteBuilder buf)
	{
		int offset = 0;
		byte[] dot = stringToRawBytes(".");
		byte[] search = stringToRawBytes("\n.");

		// Start by stuffing any dot at the start
		ByteBuilder dotStuffedString = new ByteBuilder();

		// A dot at the very start is doubled.
		if (buf.indexOf(dot) == 0)
		{
			dotStuffedString.append(dot).append(dot);
			offset = 1;
		}

		// And dot stuff anything in between
		int nextBlock;
		while ((nextBlock = buf.indexOfFrom(search, offset)) > 0)
		{
			dotStuffedString.append(buf.subBytes(offset, nextBlock)).append(search).append(dot);
			// This skips the original dot, which was already copied as part of the search bytes.
			// For example, "a\n.b" becomes "a\n..b".
			offset = nextBlock + 2;
		}

		dotStuffedString.append(buf.subBytes(offset, buf.length()));

		return dotStuffedString;
	}

	/** <p>Current mime header encoding.</p> */
	private String encoding;

	/** <p>Current text character set.</p> */
	private String charset;

	/** <p>Current JIS mode</p> */
	private int mode;
}
