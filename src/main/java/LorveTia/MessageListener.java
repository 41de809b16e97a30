package LorveTia;

/**
 * Receives a mail component's events: each reply (status), errors, the progress and data of the
 * message's transfer, its end, and the command lines sent (info).
 */
public interface MessageListener
{
	/**
	 * Called once for each reply, with the command it answers.
	 */
	void onStatus(String command, int replyCode, String replyText);

	void onErrorMessage(int code, String message);

	void onProgress(int percentDone);

	void onData(int direction, long bytesTransferred, byte[] data);

	void onEnd(int direction);

	void onInfo(int direction, String line);
}
