package LorveTia;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text for the fields of a record: a format code as the letter it is (98 is b), a time in a date
 * pattern, data as text or as hex.
 */
class FieldFormatter
{
	static String formatName(int format)
	{
		// The code is a character code, so 98 gives "b".
		return String.valueOf((char) format);
	}

	static void formatDate(long time, String pattern, TextBuffer out)
	{
		// Locale.US keeps month and day names in English whatever the default locale is.
		out.append(new SimpleDateFormat(pattern, Locale.US).format(new Date(time)));
	}

	static void appendText(TextBuffer out, byte[] data, int offset, int length)
	{
		out.append(new String(data, offset, length, StandardCharsets.UTF_8));
	}

	static void appendHex(byte[] data, int length, TextBuffer out)
	{
		// Two upper-case digits per byte; the mask keeps negative bytes from sign-extending.
		for (int i = 0; i < length; i++)
			out.append(String.format("%02X", data[i] & 0xFF));
	}
}
