package LorveTia;

import java.util.Hashtable;

/**
 * Reads a connection string of Name=Value pairs separated by ';'. A value may be quoted with '
 * or ", so that it can hold a ';'; a doubled quote inside stands for one.
 */
public class ConnectionStringParser {
	public static Hashtable parse(String s) throws OperationException {
		Hashtable ht = new Hashtable();
		int i = 0;
		while (i < s.length()) {
			int eq = s.indexOf('=', i);
			int semi = s.indexOf(';', i);
			// With no '=' before the next ';' the piece must be blank. "a=1;;b=2" skips the empty
			// piece; "a=1;x;b=2" fails on x.
			if (eq < 0 || (semi >= 0 && semi < eq)) {
				if (s.substring(i, semi < 0 ? s.length() : semi).trim().length() > 0) {
					throw new OperationException("ConnectionString", "The setting " + s.substring(i, semi < 0 ? s.length() : semi).trim() + " has no value.");
				}
				i = semi < 0 ? s.length() : semi + 1;
				continue;
			}
			String name = s.substring(i, eq).trim();
			i = eq + 1;
			while (i < s.length() && s.charAt(i) == ' ') i++;
			StringBuffer value = new StringBuffer();
			if (i < s.length() && (s.charAt(i) == '\'' || s.charAt(i) == '"')) {
				char q = s.charAt(i++);
				for (; i < s.length(); i++) {
					if (s.charAt(i) == q) {
						// A doubled quote skips the first and appends the second: 'it''s' gives
						// it's.
						if (i + 1 < s.length() && s.charAt(i + 1) == q) i++;
						else break;
					}
					value.append(s.charAt(i));
				}
				if (i >= s.length()) throw new OperationException("ConnectionString", "The value of " + name + " has no closing quote.");
				// Text after the closing quote up to the next ';' is dropped: a='x' y; gives x.
				semi = s.indexOf(';', i);
			} else {
				semi = s.indexOf(';', i);
				// An unquoted value keeps its trailing spaces; leading spaces were skipped above.
				value.append(s.substring(i, semi < 0 ? s.length() : semi));
			}
			// A name given twice keeps its last value; names are matched with case.
			ht.put(name, value.toString());
			i = semi < 0 ? s.length() : semi + 1;
		}
		return ht;
	}
}
