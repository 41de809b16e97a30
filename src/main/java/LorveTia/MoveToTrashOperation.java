package LorveTia;

public class MoveToTrashOperation extends GoogleDriveConnector implements Operation {
	public String describe() {
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info desc='Moves a file or folder on the user&apos;s Google Drive to their trash folder.' >");
		sb.append(connectorDescription);
		sb.append("<input  name=Id            desc='The Id of the resource to be moved to trash.' required='true' />");
		sb.append("<output name=Success       desc='Whether the operation was successful or not.' />");
		return sb.toString();
	}
	/**
	 * Success is set only when moveToTrash returns; a failure surfaces as the thrown exception.
	 */
	public void execute(ExecutionContext c) throws OperationException {
		// The connection must be configured from the context before the resource id is set on it.
		configure(c);
		connection.setResourceId(c.getInput("Id"));
		try
		{
			logRequest("MoveToTrash");
			connection.moveToTrash();
		}
		finally
		{
			// The response is logged even when moveToTrash throws.
			logResponse();
		}
		c.setOutput("Success", "TRUE");
		c.finish();
	}
}
