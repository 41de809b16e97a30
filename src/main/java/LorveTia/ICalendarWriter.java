package LorveTia;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes iCalendar content lines, "NAME;PARAMS:value" ended by CRLF and folded after 75
 * characters. A property with an empty value, or an integer property of 0, is left out. A TEXT
 * value is escaped as RFC 5545 section 3.3.11 says.
 */
class ICalendarWriter {
	/** The properties written and read whose values are TEXT. */
	static final List<String> TEXT_PROPERTIES = Arrays.asList("DESCRIPTION", "SUMMARY");

	/** A backslash, semicolon and comma are escaped with a backslash, a line break as \n. */
	static String escapeText(String value) {
		// The backslash goes first, so the backslashes added after it are not doubled. CRLF goes
		// before LF so a CRLF becomes a single \n.
		return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r\n", "\\n").replace("\n", "\\n");
	}

	static String unescapeText(String value) {
		// \N is also read as a line break. Other backslash pairs are left as they are. For
		// example, a\,b gives a,b.
		return Pattern.compile("\\\\([\\\\;,nN])").matcher(value).replaceAll(m -> m.group(1).equalsIgnoreCase("n") ? "\n" : Matcher.quoteReplacement(m.group(1)));
	}

	static void writeProperty(TextBuffer out, String name, String value) {
		writePropertyWithParams(out, name, value, "");
	}

	static void writeIntProperty(TextBuffer out, String name, int value) {
		if (value != 0) writeProperty(out, name, "" + value);
	}

	static void writePropertyWithParams(TextBuffer out, String name, String value, String params) {
		if (value == null || value.length() == 0) return;
		if (TEXT_PROPERTIES.contains(name)) value = escapeText(value);
		String line = name + (params.length() > 0 ? ";" + params : "") + ":" + value;
		// Every line holds at most 75 characters before its CRLF, and the leading space counts
		// among them. For example, 160 characters give lines of 75, 1+74 and 1+11.
		while (line.length() > 75) {
			out.append(line.substring(0, 75) + "\r\n");
			line = " " + line.substring(75);
		}
		out.append(line + "\r\n");
	}
}
