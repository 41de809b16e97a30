package LorveTia;

/**
 * Lists the permissions of a resource on a user's Google Drive, or the one that PermissionId names.
 */
public class DriveListPermissionsOperation extends GoogleDriveConnector implements Operation
{
	public String describe()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info desc='Lists the permissions of a resource on a user&apos;s Google Drive.' >");
		sb.append(connectorDescription);
		sb.append("<input  name=ResourceId      desc='The Id of the resource.' required='true' />");
		sb.append("<input  name=PermissionId    desc='The Id of the permission to show. If empty, all permissions of the resource are returned.' />");
		sb.append("<output name=PermissionId    desc='The Id of the permission.' />");
		sb.append("<output name=ResourceId      desc='The Id of the resource.' />");
		sb.append("<output name=Role            desc='The role of the permission.' />");
		sb.append("<output name=Type            desc='The type of the entity the permission applies to.' />");
		sb.append("<output name=Value           desc='The email address or domain the permission applies to.' />");
		sb.append("<output name=AdditionalRoles desc='A comma separated list of additional roles.' />");
		sb.append("<output name=ETag            desc='The ETag of the permission.' />");
		return sb.toString();
	}

	public void execute(ExecutionContext ctx) throws OperationException
	{
		configure(ctx);

		connection.setResourceId(ctx.getInput("ResourceId"));

		try
		{
			logRequest("ListPermissions");
			// A null or empty PermissionId lists every permission of the resource. Otherwise only
			// the named one is fetched. Both paths fill the resource list that the loop below
			// walks.
			if (!StringUtils.isEmpty(ctx.getInput("PermissionId")))
			{
				connection.setPermissionId(ctx.getInput("PermissionId"));
				connection.getPermission();
			}
			else
			{
				connection.listPermissions();
			}
		}
		finally
		{
			// Runs even when the request throws, so the response is logged before the exception
			// leaves execute.
			logResponse();
		}

		// setResourceIndex picks the permission that the getters below read. With no permissions
		// there are no output rows.
		for (int i = 0; i < connection.getResourceCount(); i++)
		{
			connection.setResourceIndex(i);

			ctx.setOutput("PermissionId", connection.getPermissionId());
			// Taken from the input, so every row carries the ResourceId the caller passed.
			ctx.setOutput("ResourceId", ctx.getInput("ResourceId"));
			ctx.setOutput("Role", connection.getPermissionRole());
			ctx.setOutput("Type", connection.getPermissionType());
			ctx.setOutput("Value", connection.getPermissionValue());
			ctx.setOutput("AdditionalRoles", connection.getPermissionAdditionalRoles());
			ctx.setOutput("ETag", connection.getPermissionETag());
			// Called once per permission, so each permission becomes its own output row.
			ctx.finish();
		}
	}
}
