package LorveTia;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What an operation runs with: its inputs, the connection's settings, the services it may look
 * up, and the outputs it sets. Each push hands the outputs on as one row to the receiver and
 * starts a new set.
 */
public class ExecutionContext {
	/**
	 * Takes the name after "<input name=", with or without quotes, so "<input name=calendarid"
	 * gives calendarid.
	 */
	private static final Pattern INPUT = Pattern.compile("<input\\s+name\\s*=\\s*['\"]?([\\w#:-]+)");
	private SettingsStore inputs;
	private SettingsStore config;
	private Hashtable services;
	private RowReceiver receiver;
	/**
	 * Starts empty and is replaced by a new Record at each push.
	 */
	private SettingsStore outputs = new Record();

	public ExecutionContext(SettingsStore inputs, SettingsStore config, Hashtable services, RowReceiver receiver) {
		this.inputs = inputs;
		this.config = config;
		this.services = services;
		this.receiver = receiver;
	}

	public SettingsStore getInputs() {
		return inputs;
	}

	public SettingsStore getConfig() {
		return config;
	}

	public SettingsStore getOutputs() {
		return outputs;
	}

	public Object getService(String name) {
		// Gives null for a name with no service.
		return services.get(name);
	}

	public SettingsStore newRecord() {
		return new Record();
	}

	public String getInput(String name) throws OperationException {
		return inputs.get(name);
	}

	public String getInputAt(String name, int index) throws OperationException {
		return inputs.getValue(name, index);
	}

	public int getInputCount(String name) throws OperationException {
		return inputs.getCount(name);
	}

	/**
	 * A name ending in "#" adds one more value under the name without it.
	 */
	public void setOutput(String name, String value) throws OperationException {
		// Calling setOutput("tag#", "a") and then setOutput("tag#", "b") leaves two values under
		// "tag".
		if (name.endsWith("#")) {
			outputs.add(name.substring(0, name.length() - 1), value);
		} else {
			outputs.set(name, value);
		}
	}

	/**
	 * Hands the outputs on as a row; the label names the row for a log.
	 */
	public void pushItem(String label, String detail) throws OperationException {
		SettingsStore row = outputs;
		// Replaced before the row is handed on, so later setOutput calls never change a row
		// already given.
		outputs = new Record();
		receiver.processResult(row);
	}

	/**
	 * Hands on the current row: the outputs set so far, or the row a dispatched operation pushed.
	 */
	public void finish() throws OperationException {
		// With no outputs set, this still pushes an empty row.
		pushItem(null, null);
	}

	/**
	 * Runs an operation over the given inputs. Each row it pushes becomes this context's current
	 * row and goes to the receiver, which may hand it on with finish().
	 */
	public void dispatch(Operation operation, SettingsStore settings, final RowReceiver rowReceiver) throws OperationException {
		// Declared before the operation runs, so its inputs are listed while it runs.
		declare(services, operation);
		// The nested context shares config and services but has its own inputs.
		operation.execute(new ExecutionContext(settings, config, services, new RowReceiver() {
			public void processResult(SettingsStore row) throws OperationException {
				// The pushed row becomes this context's outputs, so finish() hands it on again.
				outputs = row;
				rowReceiver.processResult(row);
			}
		}));
	}

	/**
	 * Adds the inputs that the operation declares, in lower case, to the "declared.inputs"
	 * service, where the statement that runs it keeps one.
	 */
	static void declare(Hashtable services, Operation operation) {
		Vector<String> declared = (Vector<String>) services.get("declared.inputs");
		// Nothing is recorded when no statement has put that service.
		if (declared == null) return;
		for (Matcher m = INPUT.matcher(operation.describe()); m.find(); ) declared.add(m.group(1).toLowerCase());
	}

}
