package LorveTia;

/**
 * Changes the role or the additional role of a permission on a resource on a user's Google Drive.
 */
public class DriveUpdatePermissionOperation extends GoogleDriveConnector implements Operation
{
	public String describe()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info desc='Updates a permission of a resource on a user&apos;s Google Drive.' >");
		sb.append(connectorDescription);
		sb.append("<input  name=ResourceId      desc='The Id of the resource.' required='true' />");
		sb.append("<input  name=PermissionId    desc='The Id of the permission.' required='true' />");
		sb.append("<input  name=Role            desc='The new role of the permission.' values='READER,WRITER,OWNER' />");
		sb.append("<input  name=AdditionalRoles desc='The new additional role of the permission. Currently, only COMMENTER is available.' values='COMMENTER' />");
		sb.append("<output name=Success         desc='Whether the operation was successful or not.' />");
		sb.append("<output name=PermissionId    desc='The Id of the permission.' />");
		return sb.toString();
	}

	public void execute(ExecutionContext context) throws OperationException
	{
		configure(context);

		connection.setResourceId(context.getInput("ResourceId"));
		connection.setPermissionId(context.getInput("PermissionId"));

		String role = context.getInput("Role");
		String additionalRole = context.getInput("AdditionalRoles");
		// At least one of the two must be non-empty. The check runs before any request is sent.
		if (StringUtils.isEmpty(role) && StringUtils.isEmpty(additionalRole))
		{
			throw ErrorMessages.createException("Google Drive Exception", "You must specify the Role or the AdditionalRoles to update.");
		}

		// Role codes 0..2 follow READER, WRITER, OWNER, as for a new permission.
		if (!StringUtils.isEmpty(role))
		{
			// Matching ignores case and surrounding spaces: " writer " becomes WRITER, which is
			// code 1. Any other name gives -1.
			int code = java.util.Arrays.asList("READER", "WRITER", "OWNER").indexOf(role.trim().toUpperCase());
			if (code < 0)
			{
				throw ErrorMessages.createException("Google Drive Exception", "The Role must be READER, WRITER or OWNER, not {0}.", role);
			}
			// When Role is empty this is skipped, and the connection's role is left unset.
			connection.setRole(code);
		}
		// Always set. An absent AdditionalRoles is sent as an empty string.
		connection.setAdditionalRole(StringUtils.valueOrDefault(additionalRole, ""));

		try
		{
			logRequest("UpdatePermission");
			connection.updatePermission();
		}
		finally
		{
			logResponse();
		}

		// Reached only when updatePermission returns, so Success is always TRUE. A failure leaves
		// as an exception.
		context.setOutput("Success", "TRUE");
		context.setOutput("PermissionId", connection.getPermissionId());
		context.finish();
	}
}
