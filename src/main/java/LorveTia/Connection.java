package LorveTia;

/**
 * The connection of a request, as the program that hosts the provider hands it in: the status
 * code its response goes out with.
 */
public interface Connection {
	int getStatusCode();

	void setStatusCode(int statusCode);

	void setStatusDescription(String description);

	/**
	 * This is the only setter here that can fail with an OperationException.
	 */
	void setHeader(String name, String value) throws OperationException;

	String getRedirect();

	void redirect(String url) throws java.io.IOException;

	void setBuffer(boolean buffer);

	int getBufferSize();

	/**
	 * Sends the file as the response's content.
	 */
	void writeFile(String path) throws java.io.IOException;
}
