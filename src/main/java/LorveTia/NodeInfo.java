package LorveTia;

/**
 * The name of an XmlNode, which path steps are matched against.
 */
class NodeInfo {
	String name = "";

	NodeInfo() {
	}

	NodeInfo(String name) {
		this.name = name;
	}

	boolean matches(String token) {
		// Exact and case-sensitive, unlike NameMatcher.
		return name.equals(token);
	}
}
