package LorveTia;

/**
 * Receives each row that an operation dispatched through the context pushes.
 */
public interface Describable {
	void processResult(SettingsStore row) throws ConnectorException2;
}
