package LorveTia;

/**
 * Removes a permission from a resource on a user's Google Drive.
 */
public class DriveDeletePermissionOperation extends GoogleDriveConnector implements Operation
{
	public String describe()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info desc='Deletes a permission of a resource on a user&apos;s Google Drive.' >");
		sb.append(connectorDescription);
		sb.append("<input  name=ResourceId    desc='The Id of the resource.' required='true' />");
		sb.append("<input  name=PermissionId  desc='The Id of the permission to be deleted.' required='true' />");
		sb.append("<output name=Success       desc='Whether the operation was successful or not.' />");
		return sb.toString();
	}

	public void execute(ExecutionContext context) throws OperationException
	{
		// The Ids are passed on without a check here. The description marks them as required.
		configure(context);

		connection.setResourceId(context.getInput("ResourceId"));
		connection.setPermissionId(context.getInput("PermissionId"));

		try
		{
			logRequest("DeletePermission");
			connection.deletePermission();
		}
		finally
		{
			// The response is logged even when deletePermission throws.
			logResponse();
		}

		// Success is set only after deletePermission returns. A failure leaves no output.
		context.setOutput("Success", "TRUE");
		context.finish();
	}
}
