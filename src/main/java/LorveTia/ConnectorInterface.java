package LorveTia;

/**
 * Listener of an HttpConnection: hears of each reply and of the data sent and received.
 */
public interface ConnectorInterface
{
	/**
	 * A reply came: the request's method and URL and the reply's HTTP status.
	 */
	void onStatus(String method, int statusCode, String url);

	/**
	 * Data went out (type 0) or came in (type 1); value is the count of bytes so far.
	 */
	void onTransfer(int type, long value, int length, byte[] data);
}
