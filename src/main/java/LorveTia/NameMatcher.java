package LorveTia;

/**
 * Compares names as SQL does: without regard to case.
 */
class NameMatcher {
	static boolean matches(String name, String other) {
		// A null name never matches, not even a null other; a null other gives false.
		return name != null && name.equalsIgnoreCase(other);
	}
}
