package LorveTia;

/**
 * The connection of a request, as the program that hosts the provider hands it in: the status
 * code its response goes out with.
 */
public interface Connection {
	int getStatusCode();

	void setStatusCode(int statusCode);
}
