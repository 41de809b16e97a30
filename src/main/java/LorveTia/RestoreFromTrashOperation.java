/*
 * Operation that restores a Drive resource from trash. describe returns its input and output
 * description; execute configures the connection from the context, sets the resource Id and calls
 * restoreFromTrash.
 */
package LorveTia;

public class RestoreFromTrashOperation extends GoogleDriveConnector implements Operation {
	public String describe() {
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info desc='Restores a file or folder on the user&apos;s Google Drive to their trash folder.' >");
		sb.append(connectorDescription);
		sb.append("<input  name=Id            desc='The Id of the resource to be restored from trash. required='true' />");
		sb.append("<output name=Success       desc='Whether the operation was successful or not.' />");
		return sb.toString();
	}
	public void execute(ExecutionContext c) throws OperationException {
		configure(c);
		connection.setResourceId(c.getInput("Id"));
		try
		{
			logRequest("RestoreFromTrash");
			connection.restoreFromTrash();
		}
		finally
		{
			// The response is logged in finally, even when the restore throws; Success is set to
			// TRUE only when the restore returns.
			logResponse();
		}
		c.setOutput("Success", "TRUE");
		c.finish();
	}
}
