package LorveTia;

/**
 * Receives an engine's notices: a code (0 for information) and a message.
 */
public interface EngineListener {
	/**
	 * Called for each notice; code 0 marks an informational notice.
	 */
	void notifyListener(int code, String message);
}
