package LorveTia;

import java.io.FileWriter;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

/**
 * Text helpers shared by the operations: empty checks, number and boolean parsing, URL encoding,
 * and the log of an operation's inputs.
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * The pattern with each {n} replaced by the n-th value.
	 */
	public static String substitute(String pattern, String[] values) {
		String s = pattern;
		// Values are put in one after another, so a value that holds {n} for a later n is replaced
		// as well.
		for (int i = 0; i < values.length; i++) s = s.replace("{" + i + "}", values[i]);
		return s;
	}

	/**
	 * Whether the text is null or holds only white space.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static String formatInt(int i) {
		return Integer.toString(i);
	}

	/**
	 * A number's text: 9 for 9.0, 0.5 for 0.5.
	 */
	public static String formatDouble(double d) {
		// BigDecimal cannot hold NaN or infinity, hence the check. valueOf takes the double's
		// shortest text, so 0.1 stays 0.1, and toPlainString writes 100.0 as 100 rather than 1E+2.
		return Double.isNaN(d) || Double.isInfinite(d) ? Double.toString(d) : java.math.BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
	}

	/**
	 * The number in the text, or the default when there is none.
	 */
	public static double toDouble(String s, double def) {
		try {
			// A null text also gives the default, since trim throws and the error is caught.
			return Double.parseDouble(s.trim());
		} catch (Exception ex) {
			return def;
		}
	}

	/**
	 * The name that SQL or a script calls a function or formatter by, as FunctionResolver lists
	 * it.
	 */
	public static String nameOf(Object function) {
		Object[][][] tables = { FunctionResolver.FUNCTIONS, FunctionResolver.FORMATTERS };
		for (Object[][] table : tables) {
			for (int i = 0; i < table.length; i++) {
				// Column 0 holds the name and column 1 an instance; the match is by class, so the
				// first entry of that class wins.
				if (table[i][1].getClass() == function.getClass()) return ((String) table[i][0]).toLowerCase();
			}
		}
		// A class that is not listed gives its simple name, with its case kept.
		return function.getClass().getSimpleName();
	}

	/**
	 * A date read in the input format, else in the default format (see DateFormatter.parse).
	 */
	public static DateFormatter parseDate(String value, String defaultFormat, String inputFormat) throws OperationException {
		return DateFormatter.parse(value, isEmpty(inputFormat) ? defaultFormat : inputFormat);
	}

	public static String getMessage(Exception ex) {
		// Some exceptions carry no message; toString then gives at least the class name.
		return ex.getMessage() == null ? ex.toString() : ex.getMessage();
	}

	public static String replace(String s, String from, String to) {
		return s == null ? null : s.replace(from, to);
	}

	/**
	 * A resource id, such as document:abc, as it stands in a URL path: with its ':' encoded.
	 */
	public static String normalizeId(String id) {
		return id == null ? null : id.replace(":", "%3A");
	}

	/**
	 * The URL without its query.
	 */
	public static String removeQuery(String url) {
		int q = url.indexOf('?');
		return q < 0 ? url : url.substring(0, q);
	}

	/**
	 * Escapes the characters that XML text and attributes cannot hold as they are.
	 */
	public static String escapeXml(String s) {
		if (s == null) return null;
		// & is replaced first, so the & of each entity added after it is not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Copies each name of the source into the target; names the target holds already are kept
	 * unless overwrite is set.
	 */
	public static void copyValues(SettingsStore source, SettingsStore target, boolean overwrite) throws OperationException {
		if (source == target) return;
		String[] names = source.getNames();
		for (int i = 0; i < names.length; i++) {
			if (overwrite || target.getCount(names[i]) == 0) {
				// The values go into a new Vector, so the target does not share the array that
				// getValues returned.
				target.setValues(names[i], new Vector<String>(java.util.Arrays.asList(source.getValues(names[i]))));
			}
		}
	}

	/**
	 * The integer in the text, or 0 when there is none.
	 */
	public static int parseInt(String s) {
		return toInt(s, 0);
	}

	public static int toInt(String s, int def) {
		try {
			// Text such as 1.5 or 2147483648 does not parse and gives the default, as does null.
			return Integer.parseInt(s.trim());
		} catch (Exception ex) {
			return def;
		}
	}

	/**
	 * The integer value of the input, 0 when it is empty; other text raises an error under the
	 * operation's name.
	 */
	public static int getInt(ExecutionContext ctx, String name, String op) throws OperationException {
		String s = ctx.getInput(name);
		// Text of white space alone also counts as empty.
		if (isBlank(s)) return 0;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException ex) {
			throw new OperationException(op, "The " + name + " must be an integer: " + s);
		}
	}

	/**
	 * The text of a file, read as UTF-8.
	 */
	public static String readFile(String path) throws OperationException {
		try {
			return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), "UTF-8");
		} catch (java.io.IOException ex) {
			throw new OperationException("File", "Could not read the file " + path + ": " + ex);
		}
	}

	/**
	 * True for "true", "yes", "on" and "1", false for "false", "no", "off" and "0", in any case;
	 * anything else gives the default.
	 */
	public static boolean toBoolean(String s, boolean def) {
		if (s == null) return def;
		String v = s.trim().toLowerCase();
		if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) return true;
		if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) return false;
		return def;
	}

	public static String booleanToString(boolean b) {
		return b ? "True" : "False";
	}

	public static String toText(long n) { return Long.toString(n); }

	public static String valueOrDefault(String s, String def) {
		return s == null ? def : s;
	}

	/**
	 * The bytes that the Base64 text stands for; white space in the text is skipped.
	 */
	public static byte[] decodeBase64(String s) {
		try {
			// Line breaks are removed first, since the basic decoder rejects them.
			return java.util.Base64.getDecoder().decode(s.replaceAll("\\s", ""));
		} catch (IllegalArgumentException ex) {
			throw new ConnectorRuntimeException("The data is not valid Base64: " + ex.getMessage());
		}
	}

	public static String lineSeparator() {
		return System.lineSeparator();
	}

	/**
	 * The text as UTF-8 bytes.
	 */
	public static byte[] toBytes(String s) {
		return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * Percent-encodes the text as UTF-8, a space as %20.
	 */
	public static String urlEncode(String s) {
		try {
			// A + in URLEncoder's output only ever stands for a space, because a literal + is
			// encoded as %2B, so this replacement alters nothing else.
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (Exception ex) {
			throw new CodedException(ex);
		}
	}

	/**
	 * Splits at each separator, trimming the parts when asked; an empty text gives no parts.
	 */
	public static String[] split(String s, boolean trim, String sep) {
		Vector<String> parts = new Vector<String>();
		if (!isEmpty(s)) {
			int start = 0;
			// Unlike String.split, a closing separator and two separators in a row give empty
			// parts: "a,,b," gives a, "", b and "".
			for (int end = s.indexOf(sep); ; end = s.indexOf(sep, start)) {
				String part = end < 0 ? s.substring(start) : s.substring(start, end);
				parts.add(trim ? part.trim() : part);
				if (end < 0) break;
				start = end + sep.length();
			}
		}
		return parts.toArray(new String[0]);
	}

	/**
	 * Inputs are logged whenever the connection names a Logfile.
	 */
	public static boolean isLogEnabled() {
		return true;
	}

	/**
	 * Appends the named inputs, or all of them when names is null, to the connection's Logfile.
	 * Values of names that hold a password, secret or token are masked.
	 */
	public static void logInputs(ExecutionContext ctx, String[] names) throws OperationException {
		String logFile = ctx.getConfig().get("Logfile");
		// Without a Logfile in the configuration nothing is written.
		if (isEmpty(logFile)) return;
		if (names == null) names = ctx.getInputs().getNames();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.length; i++) {
			String n = names[i].toLowerCase();
			String[] vals = ctx.getInputs().getValues(names[i]);
			for (int j = 0; j < vals.length; j++) {
				// The match is on the lowered name, so names such as AuthToken or ClientSecret are
				// masked as well. An empty value stays empty, which shows that it was not given.
				boolean secret = n.contains("password") || n.contains("secret") || n.contains("token");
				// Each value gets its own line, so an input with several values is logged several
				// times.
				sb.append(new Date()).append(" input ").append(names[i]).append("=").append(secret && !isEmpty(vals[j]) ? "****" : vals[j]).append("\r\n");
			}
		}
		try {
			// Opened to append; the file is created if it does not exist.
			FileWriter w = new FileWriter(logFile, true);
			w.write(sb.toString());
			w.close();
		} catch (Exception ex) {
			throw new OperationException("Logfile", "Could not write to the log file " + logFile + ": " + ex.getMessage());
		}
	}

	/**
	 * A date and time as RFC 3339 text, such as 2020-05-01T10:30:00Z, as Google's queries take
	 * it; an empty text gives "".
	 */
	public static String formatTimestamp(String s) throws OperationException {
		return isEmpty(s) ? "" : DateFormatter.parse(s).format("yyyy-MM-dd'T'HH:mm:sszzz");
	}
}
