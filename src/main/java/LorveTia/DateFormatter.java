package LorveTia;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A date, or a date and time with its offset from UTC, read from text and written with a
 * pattern. Patterns use the letters of SimpleDateFormat (y year, M month, d day, H hour, h hour of
 * AM/PM, m minute, s second, S fraction, a AM/PM, z zone), where Y and D stand for y and d, quoted
 * text and any other letter are written as they are, and the zone is written as RFC 3339 wants
 * it: "Z" for UTC, else "+01:00".
 */
public class DateFormatter {
	/**
	 * Accepts a 1 or 2 digit month, day and hour; a T or a space before the time; optional
	 * seconds; a fraction of up to 9 digits after . or ,; and a zone of Z, UTC, GMT, ±hh, ±hhmm or
	 * ±hh:mm.
	 */
	private static final Pattern ISO = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d{1,9}))?)?)?\\s*(Z|UTC|GMT|[+-]\\d{2}(?::?\\d{2})?)?", Pattern.CASE_INSENSITIVE);
	/**
	 * Has no zone group; an AM or PM makes the hour a 12-hour one.
	 */
	private static final Pattern SLASHED = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})(?:\\s+(\\d{1,2}):(\\d{2})(?::(\\d{2}))?\\s*(AM|PM)?)?", Pattern.CASE_INSENSITIVE);

	private OffsetDateTime value;
	private boolean hasTime;

	/**
	 * The current date and time, in UTC.
	 */
	public DateFormatter() {
		this(OffsetDateTime.now(ZoneOffset.UTC), true);
	}

	/**
	 * A date and time in UTC; a part out of its range fails with a DateTimeException.
	 */
	public DateFormatter(int year, int month, int day, int hour, int minute, int second) {
		this(OffsetDateTime.of(year, month, day, hour, minute, second, 0, ZoneOffset.UTC), true);
	}

	private DateFormatter(OffsetDateTime value, boolean hasTime) {
		this.value = value;
		this.hasTime = hasTime;
	}

	/**
	 * Reads a date or date and time such as 2020-05-01, 2020-05-01 10:30:00,
	 * 2020-05-01T10:30:00.000+01:00 or 05/01/2020 10:30 AM; a time without a zone is in UTC.
	 */
	public static DateFormatter parse(String text) throws OperationException {
		return parseWithOptions(text, false, true);
	}

	/**
	 * Reads the text as parse does. With dayFirst, a slashed date is day/month/year, else
	 * month/day/year; a time without a zone is in UTC when utc is set, else in this machine's
	 * time zone.
	 */
	public static DateFormatter parseWithOptions(String text, boolean dayFirst, boolean utc) throws OperationException {
		// A null reads as empty text, which matches neither pattern and so fails.
		String s = text == null ? "" : text.trim();
		try {
			int year, month, day, hour = 0, minute = 0, second = 0, nano = 0;
			String zone = null;
			boolean time;
			Matcher m = ISO.matcher(s);
			if (m.matches()) {
				year = Integer.parseInt(m.group(1));
				month = Integer.parseInt(m.group(2));
				day = Integer.parseInt(m.group(3));
				// Only the ISO form can carry a zone.
				zone = m.group(8);
			} else if ((m = SLASHED.matcher(s)).matches()) {
				year = Integer.parseInt(m.group(3));
				month = Integer.parseInt(m.group(dayFirst ? 2 : 1));
				day = Integer.parseInt(m.group(dayFirst ? 1 : 2));
			} else {
				throw ErrorMessages.createException("DateFormatException", "The value {0} is not a valid date.", text);
			}
			// Group 4 is the hour in both patterns.
			time = m.group(4) != null;
			if (time) {
				hour = Integer.parseInt(m.group(4));
				minute = Integer.parseInt(m.group(5));
				second = m.group(6) == null ? 0 : Integer.parseInt(m.group(6));
				// The fraction is padded on the right to 9 digits, so .5 gives 500000000 ns and
				// .123 gives 123000000 ns.
				if (m.pattern() == ISO && m.group(7) != null) nano = Integer.parseInt((m.group(7) + "00000000").substring(0, 9));
				if (m.pattern() == SLASHED && m.group(7) != null) {
					// With AM or PM the hour must be 1 to 12. 12 AM gives 0, 12 PM gives 12 and 1
					// PM gives 13; without either, the hour is read as a 24-hour one.
					if (hour < 1 || hour > 12) throw ErrorMessages.createException("DateFormatException", "The value {0} is not a valid date.", text);
					hour = hour % 12 + (m.group(7).equalsIgnoreCase("PM") ? 12 : 0);
				}
			}
			// A part out of range, such as a month of 13, throws DateTimeException, which becomes
			// the same invalid-date error.
			LocalDateTime local = LocalDateTime.of(year, month, day, hour, minute, second, nano);
			ZoneOffset offset;
			if (zone == null) {
				// The local offset is the one in force on that date, so daylight saving time is
				// taken into account.
				offset = utc ? ZoneOffset.UTC : ZoneId.systemDefault().getRules().getOffset(local);
			} else if (zone.equalsIgnoreCase("Z") || zone.equalsIgnoreCase("UTC") || zone.equalsIgnoreCase("GMT")) {
				offset = ZoneOffset.UTC;
			} else {
				String digits = zone.replace(":", "");
				// +0530 gives 5 * 60 + 30 = 330 minutes; -08 gives 480 minutes, which becomes
				// negative below.
				int minutes = Integer.parseInt(digits.substring(1, 3)) * 60 + (digits.length() > 3 ? Integer.parseInt(digits.substring(3, 5)) : 0);
				// An offset beyond ±18 hours, such as +19:00, throws DateTimeException and is
				// caught below.
				offset = ZoneOffset.ofTotalSeconds((zone.charAt(0) == '-' ? -60 : 60) * minutes);
			}
			return new DateFormatter(OffsetDateTime.of(local, offset), time);
		} catch (java.time.DateTimeException ex) {
			throw ErrorMessages.createException("DateFormatException", "The value {0} is not a valid date.", text);
		}
	}

	/**
	 * The format that reads a date as parse does, whatever its form.
	 */
	public static String defaultFormat() {
		return "";
	}

	/**
	 * Reads the text in a format with the letters of SimpleDateFormat, a time without a zone in
	 * UTC; the default format reads it as parse does.
	 */
	public static DateFormatter parse(String text, String format) throws OperationException {
		// The default format is handled before SimpleDateFormat sees it.
		if (format.equals(defaultFormat())) return parse(text);
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(format);
		f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		// Strict reading, so 02/30 fails instead of rolling into March.
		f.setLenient(false);
		try {
			// The result always counts as having a time, even with a date-only format.
			return new DateFormatter(f.parse(text).toInstant().atOffset(ZoneOffset.UTC), true);
		} catch (Exception ex) {
			throw ErrorMessages.createException("DateFormatException", "The value {0} is not a valid date.", text);
		}
	}

	/**
	 * The day of the week, from Sunday, 0, to Saturday, 6.
	 */
	public int getDayOfWeek() {
		// getValue runs from Monday, 1, to Sunday, 7; taking % 7 makes Sunday 0.
		return value.getDayOfWeek().getValue() % 7;
	}

	/**
	 * Writes the date with the pattern.
	 */
	public String format(String pattern) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < pattern.length()) {
			char c = pattern.charAt(i);
			if (c == '\'') {
				int end = pattern.indexOf('\'', i + 1);
				if (end < 0) end = pattern.length();
				// '' writes one quote, and a quote that is never closed runs to the end of the
				// pattern.
				sb.append(end == i + 1 ? "'" : pattern.substring(i + 1, end));
				i = end + 1;
				continue;
			}
			int n = 1;
			while (i + n < pattern.length() && pattern.charAt(i + n) == c) n++;
			switch (c) {
			// yy gives the last two digits, so 2024 gives 24. Any other count pads the year to n
			// digits and never cuts it.
			case 'y': case 'Y': sb.append(n == 2 ? pad(value.getYear() % 100, 2) : pad(value.getYear(), n)); break;
			case 'M': sb.append(pad(value.getMonthValue(), n)); break;
			case 'd': case 'D': sb.append(pad(value.getDayOfMonth(), n)); break;
			case 'H': sb.append(pad(value.getHour(), n)); break;
			// Hours 0 and 12 are both written as 12.
			case 'h': sb.append(pad(value.getHour() % 12 == 0 ? 12 : value.getHour() % 12, n)); break;
			case 'm': sb.append(pad(value.getMinute(), n)); break;
			case 's': sb.append(pad(value.getSecond(), n)); break;
			// The nanoseconds are padded to 9 digits and cut to n: 500000000 with SSS gives 500.
			case 'S': sb.append(pad(value.getNano(), 9).substring(0, Math.min(n, 9))); break;
			// A run of a letters writes a single AM or PM.
			case 'a': sb.append(value.getHour() < 12 ? "AM" : "PM"); break;
			// An offset of zero is written Z, any other as its id, such as +01:00.
			case 'z': case 'Z': sb.append(value.getOffset().getTotalSeconds() == 0 ? "Z" : value.getOffset().getId()); break;
			// Other characters are copied with their whole run.
			default: sb.append(pattern, i, i + n);
			}
			i += n;
		}
		return sb.toString();
	}

	private static String pad(int number, int width) {
		String s = Integer.toString(number);
		while (s.length() < width) s = "0" + s;
		return s;
	}

	/**
	 * The RFC 3339 text: 2020-05-01 for a date, 2020-05-01T10:30:00+01:00 for a date and time.
	 */
	public String toString() {
		// zzz writes Z or +hh:mm, as RFC 3339 requires.
		return format(hasTime ? "yyyy-MM-dd'T'HH:mm:sszzz" : "yyyy-MM-dd");
	}
}
