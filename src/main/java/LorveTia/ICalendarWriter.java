package LorveTia;

/**
 * Writes iCalendar content lines, "NAME;PARAMS:value" ended by CRLF and folded after 75
 * characters. A property with an empty value, or an integer property of 0, is left out.
 */
class ICalendarWriter {
	static void writeProperty(TextBuffer out, String name, String value) {
		writePropertyWithParams(out, name, value, "");
	}

	static void writeIntProperty(TextBuffer out, String name, int value) {
		if (value != 0) writeProperty(out, name, "" + value);
	}

	static void writePropertyWithParams(TextBuffer out, String name, String value, String params) {
		if (value == null || value.length() == 0) return;
		String line = name + (params.length() > 0 ? ";" + params : "") + ":" + value;
		while (line.length() > 75) {
			out.append(line.substring(0, 75) + "\r\n");
			line = " " + line.substring(75);
		}
		out.append(line + "\r\n");
	}
}
