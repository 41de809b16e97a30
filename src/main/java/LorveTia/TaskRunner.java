package LorveTia;

/** Internal class for running a task in the background. */
class TaskRunner extends Thread {

	/** The task to run. */
	private Task task;
	
	/**
	Constructor.
	@param newTask - the task to run.
	*/
	public TaskRunner(Task newTask) {
		task = newTask;
	}

	@Override
	public void run() {
		try {
			// Any exception from the task is discarded and the thread simply ends.
			if (task != null) task.execute();
		} catch (Exception e) {
			;
		}
	}
}
