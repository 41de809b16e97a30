package LorveTia;

/**
 * Base of the Google Tasks operations: the API's endpoint and scope, and the reading of its JSON
 * replies.
 */
public abstract class TasksOperationBase extends BaseOperation {
	/**
	 * Ends in a slash, so request paths are added without one.
	 */
	protected static String baseUrl = "https://www.googleapis.com/tasks/v1/";
	protected static String tasksScope = "https://www.googleapis.com/auth/tasks";

	/**
	 * The text at the path of the reply that jsonReader holds, or "" when there is none.
	 */
	protected String getJsonValue(String path) {
		return jsonReader.getValue(path);
	}
}
