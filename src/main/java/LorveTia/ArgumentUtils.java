package LorveTia;

import java.util.List;

public class ArgumentUtils {
	/**
	 * The argument with the name, or null.
	 */
	public static Argument findByName(List<Argument> arguments, String name) {
		for (Argument a : arguments) {
			// Names match ignoring case, and among duplicates the first one wins.
			if (a.name.equalsIgnoreCase(name)) return a;
		}
		return null;
	}
}
