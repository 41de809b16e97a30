package LorveTia;

import java.util.Hashtable;

/**
 * The "language.service" of a statement: the records it names, such as "_where", which holds the
 * statement's WHERE conditions by column.
 */
public class WhereService implements LanguageService {
	/**
	 * Hashtable rejects null keys and values, so a null name or a null record throws.
	 */
	private Hashtable<String, SettingsStore> records = new Hashtable<String, SettingsStore>();

	public SettingsStore getRecord(String name) throws OperationException {
		// An unknown name gives null.
		return records.get(name);
	}

	public void putRecord(String name, SettingsStore record) throws OperationException {
		records.put(name, record);
	}

	/**
	 * This returns the exception rather than throwing it, so callers write "throw
	 * unsupported(...)".
	 */
	private OperationException unsupported(String what) {
		return new OperationException("language.service", "The statement's language service does not offer " + what + ".");
	}

	public void writeFile(String content) throws java.io.IOException {
		// This throws IOException, not OperationException, because that is what the signature
		// declares.
		throw new java.io.IOException("The statement's language service does not offer writeFile.");
	}

	public void updateCalendar(String color, String sourceValueType, String valueY) throws OperationException {
		throw unsupported("updateCalendar");
	}

	public String invokeMethod(String methodName, String[] arguments, String[] argumentTypes) throws OperationException {
		// The message names the requested method.
		throw unsupported(methodName);
	}

	public String invokeWithRecord(String methodName, SettingsStore record, String[] arguments) throws OperationException {
		throw unsupported(methodName);
	}

	public String invokeWithText(String methodName, String text, String[] arguments) throws OperationException {
		throw unsupported(methodName);
	}
}
