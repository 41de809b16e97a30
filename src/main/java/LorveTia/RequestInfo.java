package LorveTia;

/**
 * A request a script makes to another feed: its HTTP method.
 */
class RequestInfo {
	/**
	 * The HTTP method exactly as passed, with no case change.
	 */
	String method;

	RequestInfo(String method) {
		this.method = method;
	}
}
