package LorveTia;

/**
 * Maps the action input to an operation on the permissions of the resource ResourceId and pushes
 * each returned permission.
 */
public class DriveAclCommand implements Operation, RowReceiver
{
	protected ExecutionContext context;
	protected String operationName;
	protected Operation operation;

	public String describe()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info                     desc='Perform an operation on the permissions of Google Drive resources.'>");
		sb.append("<input name='*'               desc='Inputs may vary for various operations.' />");
		sb.append("<output name='permissionid'   desc='Id of the returned permission.' />");
		sb.append("<output name='*'              desc='Entities may be returned with many values.' />");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	/**
	 * Action names are matched with case: "Get" works and "get" is rejected as unsupported.
	 */
	public void execute(ExecutionContext ctx) throws OperationException
	{
		this.operationName = "";
		this.context = ctx;

		SettingsStore globals = ctx.getInputs();
		String action = ctx.getInput("action");

		ConnectionHelper.configure(ctx, globals);
		ParameterValidator.validate(ctx, globals, "GDriveACL", new String[0]);

		// ResourceId is required for every action and is checked before the action is looked at.
		if (StringUtils.isEmpty(ctx.getInput("ResourceId")))
		{
			throw ErrorMessages.createException("GDriveException", "You must specify the ResourceId of the file or folder.");
		}

		if (action.equals("Get"))
		{
			this.operationName = "googledriveListPermissions";
			this.operation = new DriveListPermissionsOperation();
		}
		else if (action.equals("Post"))
		{
			// The new permission takes the defaults that AddPermissionTool describes, and the
			// table's AdditionalRoles column is its AdditionalRole input.
			if (StringUtils.isEmpty(globals.get("Role")))
				globals.set("Role", "READER");
			// Defaults fill only empty inputs, so a Role or Type given by the caller is kept.
			if (StringUtils.isEmpty(globals.get("Type")))
				globals.set("Type", "USER");
			// AdditionalRoles is copied only when AdditionalRole is empty, so an explicit
			// AdditionalRole wins.
			if (StringUtils.isEmpty(globals.get("AdditionalRole")) && !StringUtils.isEmpty(globals.get("AdditionalRoles")))
				globals.set("AdditionalRole", globals.get("AdditionalRoles"));
			this.operationName = "googledriveAddPermission";
			this.operation = new AddPermissionTool();
		}
		else if (action.equals("Merge") || action.equals("Delete"))
		{
			// Merge and Delete both need the PermissionId of an existing permission, while Get and
			// Post do not.
			if (StringUtils.isEmpty(ctx.getInput("PermissionId")))
			{
				throw ErrorMessages.createException("GDriveException", "You must specify the PermissionId of the permission you wish to change or delete.");
			}
			this.operationName = action.equals("Merge") ? "googledriveUpdatePermission" : "googledriveDeletePermission";
			this.operation = action.equals("Merge") ? new DriveUpdatePermissionOperation() : new DriveDeletePermissionOperation();
		}
		else
		{
			throw ErrorMessages.createException("GDriveException", "The action {0} is not supported.", action);
		}

		// The settings store is passed on, so the defaults set above reach the operation.
		ctx.dispatch(this.operation, globals, this);
	}

	//Each row names the resource it belongs to.
	public void processResult(SettingsStore row) throws OperationException
	{
		if (StringUtils.isEmpty(row.get("ResourceId")))
		{
			row.set("ResourceId", context.getInput("ResourceId"));
		}
		context.finish();
	}
}
