package LorveTia;

/**
 * Work that a TaskRunner runs in the background. A task calls finish once it is done; a task
 * that is not repeating is done after one run.
 */
abstract class Task {
	/**
	 * A task repeats unless a subclass sets this to false.
	 */
	protected boolean repeating = true;
	private boolean finished = false;

	/**
	 * A task with no work of its own is done at once.
	 */
	protected void execute() throws Exception {
		finish();
	}

	protected void finish() {
		finished = true;
	}

	boolean isFinished() {
		return finished;
	}
}
