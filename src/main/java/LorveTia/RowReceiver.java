package LorveTia;

/**
 * Receives each row that an operation dispatched through the context pushes.
 */
public interface RowReceiver {
	/**
	 * Called once per row, in the order the operation pushes them.
	 */
	void processResult(SettingsStore row) throws OperationException;
}
