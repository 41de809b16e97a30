package LorveTia;

/**
 * An operation that a script calls: it reads its inputs from the context and pushes its results.
 */
public interface Operation {
	/**
	 * Results go back through the context; a failure is thrown as OperationException.
	 */
	void execute(ExecutionContext context) throws OperationException;

	/**
	 * The operation's rsb:info: its inputs and outputs.
	 */
	String describe();
}
