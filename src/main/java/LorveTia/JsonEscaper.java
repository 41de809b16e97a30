package LorveTia;

/**
 * Values as JSON text: strings escaped, dates as \/Date(milliseconds)\/, booleans as true or
 * false.
 */
class JsonEscaper {
	static String escape(String value) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			int k = "\"\\\b\f\n\r\t".indexOf(c);
			if (k >= 0) sb.append('\\').append("\"\\bfnrt".charAt(k));
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * A date that cannot be read stays as its escaped text.
	 */
	static String escapeDate(String value) {
		try {
			// The date goes through ISO text with an offset, which gives the epoch milliseconds.
			String iso = DateFormatter.parse(value).format("yyyy-MM-dd'T'HH:mm:ss.SSSzzz");
			return "\\/Date(" + java.time.OffsetDateTime.parse(iso).toInstant().toEpochMilli() + ")\\/";
		} catch (Exception ex) {
			return escape(value);
		}
	}

	static String escapeBoolean(String value) {
		return "" + StringUtils.toBoolean(value, false);
	}
}
