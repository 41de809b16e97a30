/*
 * A one-shot task whose execution immediately calls finish.
 */
package LorveTia;

class ReadyTask
		extends Task {
	public ReadyTask() {
		repeating = false;
	}

	@Override
	protected void execute() {
		finish();
	}
}
