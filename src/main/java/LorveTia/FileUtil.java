package LorveTia;

/**
 * File name helpers.
 */
class FileUtil {
	/**
	 * Whether a file name matches a wildcard pattern, where * stands for any run of characters
	 * and ? for one, without regard to case.
	 */
	static boolean matchesWildcard(String name, String pattern) {
		return matchesWildcard(name, pattern, '*', '?');
	}

	/**
	 * Whether the text matches a pattern where any stands for any run of characters and one for
	 * one, without regard to case; SQL's LIKE takes % and _.
	 */
	static boolean matchesWildcard(String name, String pattern, char any, char one) {
		StringBuffer re = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			// Every other character is quoted, so regex characters such as . or + in a name match
			// only themselves.
			re.append(c == any ? ".*" : c == one ? "." : java.util.regex.Pattern.quote("" + c));
		}
		// DOTALL lets the wildcards match line breaks too; matches needs the whole name to match,
		// not a part.
		return java.util.regex.Pattern.compile(re.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL).matcher(name).matches();
	}
}
