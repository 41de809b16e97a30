package LorveTia;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the SQL function that a call names, and the formatter that a script's [attr | name(args)]
 * names, without regard to case. StringUtils.nameOf gives each its name from here.
 */
class FunctionResolver {
	/**
	 * Three forms: text in single quotes, text in double quotes, or a bare run up to the next
	 * comma; only the bare form is trimmed.
	 */
	private static final Pattern ARGUMENT = Pattern.compile("'([^']*)'|\"([^\"]*)\"|([^,'\"\\s][^,'\"]*)");
	/** The SQL functions, with the fewest and the most arguments of each. */
	static final Object[][] FUNCTIONS = {
		{ "NCHAR", new NcharFunction(), 1, 1 },
		{ "UNICODE", new UnicodeCodeFunction(), 1, 1 },
		{ "UPPER", new UpperFunction(), 1, 1 },
		{ "REPLACE", new ReplaceFunction(), 3, 3 },
		{ "ROUND", new RoundFunction(), 2, 3 },
		{ "SMALLDATETIMEFROMPARTS", new SmallDateTimeFunction(), 5, 5 },
		{ "SERVERPROPERTY", new EditionProperty(), 1, 1 } };
	/** The script formatters. */
	static final Object[][] FORMATTERS = {
		{ "dayofweek", new DayOfWeekFunction() },
		{ "pow", new PowerFunction() },
		{ "count", new SubstringCountFunction() },
		{ "filesize", new FileSizeFormatter() } };

	public FunctionInfo resolve(FunctionCall formula) {
		for (int i = 0; i < FUNCTIONS.length; i++) {
			if (!((String) FUNCTIONS[i][0]).equalsIgnoreCase(formula.name)) continue;
			// A row whose object is already a FunctionInfo is used as is; any other object must be
			// a CommandInvoker and is wrapped.
			FunctionInfo fi = FUNCTIONS[i][1] instanceof FunctionInfo ? (FunctionInfo) FUNCTIONS[i][1] : new FunctionInfo((CommandInvoker) FUNCTIONS[i][1]);
			// The counts are set on every resolve, so a shared FunctionInfo always carries the
			// counts of its own row.
			fi.minArgs = (Integer) FUNCTIONS[i][2];
			fi.maxArgs = (Integer) FUNCTIONS[i][3];
			return fi;
		}
		return null;
	}

	/**
	 * The formatter that a call such as pow(3) or filesize names, or null.
	 */
	static ScalarFunction formatter(String call) {
		int open = call.indexOf('(');
		// Example: " pow (3)" gives the name pow; a call without parentheses is all name.
		String name = (open < 0 ? call : call.substring(0, open)).trim();
		for (int i = 0; i < FORMATTERS.length; i++) {
			if (((String) FORMATTERS[i][0]).equalsIgnoreCase(name)) return (ScalarFunction) FORMATTERS[i][1];
		}
		return null;
	}

	/**
	 * The arguments of a call such as count('a'), without their quotes.
	 */
	static String[] arguments(String call) {
		int open = call.indexOf('('), close = call.lastIndexOf(')');
		Vector<String> args = new Vector<String>();
		// With no open parenthesis there are no arguments; with no close after it, they run to the
		// end. Example: count('a', b) gives {a, b}.
		Matcher m = ARGUMENT.matcher(open < 0 ? "" : call.substring(open + 1, close > open ? close : call.length()));
		while (m.find()) args.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3).trim());
		return args.toArray(new String[0]);
	}
}
